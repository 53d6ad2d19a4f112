/*
 * Stores companies in the local database and queries them. Saving upserts by company id, and
 * listaEmpresasComVisita runs a raw SQL join to find which of a user's companies have visits.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.the9tcat.hadi.DatabaseManager;
import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.List;

public class EmpresaDAO {

    private final DefaultDAO dao;

    public EmpresaDAO(Context context) {
        dao = new DefaultDAO(context);
    }

    /**
     * The stored id is copied back onto vo before updating, so update_by_primary targets the
     * existing row.
     */
    public boolean salvarEmpresa(EmpresaVO vo){
        long valor = 0;

        EmpresaVO tmpEmpresa = this.buscarEmpresaPorId(vo.getIdEmpresa());

        if (tmpEmpresa == null){
            valor = dao.insert(vo);
        } else {
            vo.setIdEmpresa(tmpEmpresa.getIdEmpresa());
            valor = dao.update_by_primary(vo);
        }

        return valor > 0;
    }

    public EmpresaVO buscarEmpresaPorId(Integer id){
        EmpresaVO empresa = null;

        List<EmpresaVO> empresas = dao.select(EmpresaVO.class, false , "ID_EMPRESA = ? ",
                new String[]{id.toString()}, null, null, null, "1");

        if (empresas != null && empresas.size() == 1){
            empresa = empresas.get(0);
        }

        return empresa;
    }

    public List<EmpresaVO> buscarGrupoDeEmpresas(Integer idGrupoEmpresa) {

        // The limit is "1", so the list holds at most one company of the group.
        return (List<EmpresaVO>) dao.select(EmpresaVO.class, false,
                "ID_GRUPO_EMPRESA = ? ", new String[]{idGrupoEmpresa.toString()}, null,
                null, null, "1");

    }

    public List<EmpresaVO> listaEmpresasComVisita(UsuarioVO usuario){

        List<EmpresaVO> list = new ArrayList<>();

        // The list starts with 0 so the IN clause is never empty, even for a user with no
        // companies; e.g. ids 5 and 8 give "IN (0,5,8)".
        String strEmpresas = "0";

        for (EmpresaVO empresaVO: usuario.getlEmpresa()) {
            strEmpresas += ","+empresaVO.getIdEmpresa();
        }

        DatabaseManager databaseManager = dao.getmDatabaseManager();
        SQLiteDatabase database = databaseManager.open();
        // DISTINCT returns each company once however many visits it has. Only the id and both
        // names are filled in.
        Cursor cursor = database.rawQuery("SELECT DISTINCT EMPRESA.ID_EMPRESA, EMPRESA.RAZAO_SOCIAL, EMPRESA.NOME_FANTASIA FROM EMPRESA " +
                "INNER JOIN VISITA ON VISITA.ID_EMPRESA = EMPRESA.ID_EMPRESA " +
                "WHERE EMPRESA.ID_EMPRESA IN ("+strEmpresas+") ", new String[]{});

        while (cursor.moveToNext()) {
            EmpresaVO emp = new EmpresaVO();
            emp.setIdEmpresa(cursor.getInt(0));
            emp.setRazaoSocial(cursor.getString(1));
            emp.setNomeFantasia(cursor.getString(2));
            list.add(emp);
        }

        // The cursor, database and manager are closed in that order once all rows are read.
        cursor.close();
        database.close();
        databaseManager.close();


        return list;
    }


}
