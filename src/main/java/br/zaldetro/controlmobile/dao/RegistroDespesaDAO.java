package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.RegistroDespesaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

/**
 * Expense records are kept locally until they are synchronized.
 */
public class RegistroDespesaDAO {
	private static final String TAG = "REGISTRO DESPESAS [DAO]";
    private final DefaultDAO dao;

    public RegistroDespesaDAO(Context context){
        this.dao = new DefaultDAO(context);
    }

    /**
     * Removes only this user's synchronized records. Returns true when at least one row was
     * deleted.
     */
    public boolean limparSincronizados(Integer idPromotorUsuario){
    	return (dao.delete(RegistroDespesaVO.class, "ID_USUARIO = ? AND SINCRONIZADO = 1", new String[]{idPromotorUsuario.toString()})) > 0;
    }
    
    public boolean cadastraRegistro(RegistroDespesaVO vo){
    	return (dao.insert(vo)) > 0;
    }
    
    /**
     * Lists records still pending upload (SINCRONIZADO = 0).
     */
    public List<RegistroDespesaVO> listaEnvio(){
    	List<RegistroDespesaVO> lAux = (List<RegistroDespesaVO>) dao.select(RegistroDespesaVO.class, false, "SINCRONIZADO = 0", new String[]{}, null, null, null, null);
    	Log.i(TAG, "Qtd. Registro Despesas para envio:"+lAux.size());
    	return lAux;
    }
     
   /**
    * The flag is set on the object before the update so that SINCRONIZADO is written as true, on
    * this record's row alone. Returns true when a row changed.
    */
   public boolean marcaSincronizado(RegistroDespesaVO vo) {
    	vo.setSincronizado(true);
    	return (dao.update(vo, new String[]{"SINCRONIZADO"}, "ID_LOCAL = ?", new String[]{vo.getIdLocal().toString()})) > 0;
    }
}
