/*
 * Local user store. It authenticates against stored credentials and then attaches the company, its
 * group companies and the app record. When saving a user, it first saves the app and the companies
 * through `AplicativoDAO` and `EmpresaDAO`, then inserts or updates the user, and then replaces
 * the user's released days. It also checks whether today's day and month appear among those
 * released days.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.util.Log;

import br.zaldetro.controlmobile.vos.AplicativoVO;
import br.zaldetro.controlmobile.vos.DiasLiberadosPromotorVO;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.the9tcat.hadi.DefaultDAO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UsuarioDAO {

    private final DefaultDAO dao;
    private final EmpresaDAO empresaDAO;
    private final AplicativoDAO aplicativoDAO;

    public UsuarioDAO(Context context){
        this.dao = new DefaultDAO(context);
        this.empresaDAO = new EmpresaDAO(context);
        this.aplicativoDAO = new AplicativoDAO(context);
    }

    /**
     * `usuarioP.getUsuario()` is compared with CPF_CNPJ and the password with SENHA; null is
     * returned unless exactly one row matches.
     */
    public UsuarioVO autenticaUsuarioLocal(UsuarioVO usuarioP){
        UsuarioVO retorno = null;

        List<UsuarioVO> lAux = (List<UsuarioVO>) dao.select(UsuarioVO.class, 
        		false, 
        		"CPF_CNPJ = ? AND SENHA = ?",
                new String[]{usuarioP.getUsuario(), usuarioP.getSenha()}, 
                null, null, null, "1");
        
        if (lAux != null && lAux.size() == 1){
        	retorno = lAux.get(0);
        	Log.i("Usuario DAO", "Usuario: "+retorno.getIdUsuario() + " "+ retorno.getEmail());
        	Log.i("Usuario DAO", "Empresa: "+retorno.getIdEmpresa());
            EmpresaVO empresa = empresaDAO.buscarEmpresaPorId(retorno.getIdEmpresa());
            retorno.setEmpresa( empresa );
            if (empresa.getIdGrupoEmpresa() != null && empresa.getIdGrupoEmpresa() > 0){
            	// The group company list is set on the argument `usuarioP`, while the company
            	// itself is set on the returned row.
            	usuarioP.setlEmpresa((empresaDAO.buscarGrupoDeEmpresas(empresa.getIdGrupoEmpresa())));
            }
            
            retorno.setApk((AplicativoVO) dao.findFirst(AplicativoVO.class, "ID_APK = ?", new String[]{"" + retorno.getIdApk()}));
        }

        return retorno;
    }

    /**
     * `getApk()` must be non-null, since its id is copied and the app is saved before anything
     * else. Group companies are saved only when the list holds more than one entry, so a list of
     * one is skipped.
     */
    public boolean salvarUsuario(UsuarioVO usuarioP){
        long rEmp = 0;

        //CADASTRA APP
        usuarioP.setIdApk(usuarioP.getApk().getIdApk());
        aplicativoDAO.salvarAplicativo(usuarioP.getApk());

        if (usuarioP.getEmpresa() != null) {
        	usuarioP.setIdEmpresa(usuarioP.getEmpresa().getIdEmpresa());
            empresaDAO.salvarEmpresa(usuarioP.getEmpresa());
        }

        if (usuarioP.getlEmpresa() != null && usuarioP.getlEmpresa().size() > 1){
        	for(EmpresaVO e : usuarioP.getlEmpresa()) {
        		empresaDAO.salvarEmpresa(e);
        	}
        }

        UsuarioVO empDB = buscarUsuarioPorIdRemoto(usuarioP.getIdUsuario());
        if (empDB == null){
            rEmp = dao.insert(usuarioP);
        }else{
        	// The stored row's `idLocal` is copied onto `usuarioP` before `update_by_primary`. On
        	// update, `rEmp` takes the remote user id, so the result is true whenever that id is
        	// positive.
        	usuarioP.setIdLocal(empDB.getIdLocal());
            dao.update_by_primary(usuarioP);
            rEmp = usuarioP.getIdUsuario();
        }
        
        // The promoter's released days are always deleted, even when the new list is null or
        // empty, which leaves no released days stored.
        dao.delete(DiasLiberadosPromotorVO.class, "ID_PROMOTOR = ?", new String[]{usuarioP.getIdUsuario().toString()});
        if (usuarioP.getDiasLiberados() != null && usuarioP.getDiasLiberados().size() > 0){
        	dao.insert_list(usuarioP.getDiasLiberados());
            Log.i("Usuario DAO", "DIAS LIBERADOS: "+usuarioP.getDiasLiberados().size());
        }

        return rEmp > 0;
    }

    /**
     * Besides the row, it loads the user's company through `EmpresaDAO`; it returns null unless
     * exactly one row is found.
     */
    public UsuarioVO buscarUsuarioPorIdRemoto(Long idUsuario){
        UsuarioVO v = null;
        List<UsuarioVO> lAux = (List<UsuarioVO>) dao.select(UsuarioVO.class, false, "ID_USUARIO = ? ", new String[]{idUsuario.toString()}, null, null, null, "1");
        if (lAux != null && lAux.size() == 1){
            v = lAux.get(0);
            v.setEmpresa(empresaDAO.buscarEmpresaPorId(v.getIdEmpresa()));
        }
        return v;
    }

    public boolean semDados(){
    	List<UsuarioVO> lAux = (List<UsuarioVO>) dao.select(UsuarioVO.class, false, null, 
    			null, null, null, null, "1");
    	// Returns true when at least one user row exists.
    	return lAux.size() != 0;
    }
    
    public boolean verificaLiberacaoHoje(UsuarioVO usuario){
    	
    	// mesmo formato com zeros a esquerda de strftime('%d/%m')
    	SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM");
    	
    	// Takes the first 10 characters of DATA as Unix seconds, converts them to a local date and
    	// compares it as "dd/MM" with today. When DATA holds 13-digit epoch milliseconds, the
    	// first 10 digits are the seconds. The year is not compared.
    	List<DiasLiberadosPromotorVO> lDias = (List<DiasLiberadosPromotorVO>) dao.select(DiasLiberadosPromotorVO.class, false, "ID_PROMOTOR = ? AND strftime('%d/%m',datetime(substr(DATA,1,10), 'unixepoch','localtime')) = ? ", 
    			new String[]{usuario.getIdUsuario().toString(),dateFormat.format(new Date())}, null, null, null, null);
    	
    	return (lDias.size() > 0);
    }
}
