/*
 * Saves sales records locally and tracks whether each one has been sent. `cadastrar` always stores
 * a record as unsent, `marcaComoSincronizado` flips the flag, and `removeSincronizados` deletes
 * every sent record.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.vos.RegistroVendaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class RegistroDeVendaDAO {
	private final DefaultDAO dao;
	
	public RegistroDeVendaDAO(Context context){
		this.dao = new DefaultDAO(context);
	}
	
	public Integer cadastrar(RegistroVendaVO vo){
		Integer retorno = 0;
		vo.setSincronizado(false);
		// A null or zero `idLocal` means a new record and leads to an insert; any other value,
		// such as 5, leads to an update by primary key.
		if (!(vo.getIdLocal() != null && vo.getIdLocal().intValue() != 0)){
			// The Long result goes through its string form into Integer, which throws
			// NumberFormatException for values beyond the int range.
			retorno = Integer.valueOf(dao.insert(vo) + "");
		}else{
			retorno = Integer.valueOf(dao.update_by_primary(vo) + "");
		}
		
		return retorno;
	}
	
	public void marcaComoSincronizado(RegistroVendaVO vo){
		vo.setSincronizado(true);
		dao.update_by_primary(vo);
	}
	
	public List<RegistroVendaVO> listaRegistrosNaoSincronizados(Integer idUsuario){
		return (List<RegistroVendaVO>) dao.select(RegistroVendaVO.class, false, "SINCRONIZADO = 0 AND ID_USUARIO = ? ", new String[]{idUsuario.toString()}, null, null, null, null);
	}
	
	/**
	 * Deletes sent records for all users at once and returns the number of rows removed.
	 */
	public long removeSincronizados(){
		return dao.delete(RegistroVendaVO.class, "SINCRONIZADO = 1 ", new String[]{});
	}
	
	public long excluir(RegistroVendaVO rv){
		return dao.delete_by_primary(rv);
	}
}
