/*
 * Lists the transport types of a company together with those of its parent company, and saves a
 * transport type by inserting it or updating the row that has the same ID_TIPO_TRANSPORTE.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.TipoTransporteVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class TipoTransporteDAO {

	private final DefaultDAO dao;

	public TipoTransporteDAO(Context context) {
		this.dao = new DefaultDAO(context);
	}
	
	public List<TipoTransporteVO> consultarTipoTransporte(EmpresaVO empresaP) {
		// Builds the id list for the IN clause: company 10 with parent 2 gives "10,2", and with no
		// parent it gives just "10".
		String idEmpresaS = empresaP.getIdEmpresa().toString();
    	if (empresaP.getIdEmpresaPai() != null) {
			idEmpresaS += ","+ empresaP.getIdEmpresaPai();
		}
    	
		List<TipoTransporteVO> lTipo = (List<TipoTransporteVO>) dao.select(
				TipoTransporteVO.class, false, "ID_EMPRESA in("+idEmpresaS+")",
				new String[] {}, null, null, null, null);
		return lTipo;
	}

	public void cadastrarTipoTransporte(TipoTransporteVO tipoTransporteP) {
		TipoTransporteVO vAux = null;
		// A null argument is ignored without any database call.
		if (tipoTransporteP == null) {
			return;
		}
		vAux = buscaPorId(tipoTransporteP.getIdTipoTransporte());
		if (vAux == null) {
			dao.insert(tipoTransporteP);
		} else {
			dao.update_by_primary(tipoTransporteP);
		}
	}

	/**
	 * Returns null unless exactly one row is found; "1" is passed as the final select argument.
	 */
	public TipoTransporteVO buscaPorId(Integer idTipotransporte) {
		TipoTransporteVO tipoTransporte = null;
		List<TipoTransporteVO> lista = (List<TipoTransporteVO>) dao.select(TipoTransporteVO.class, false,
				"ID_TIPO_TRANSPORTE = ? ",
				new String[] { idTipotransporte.toString() }, null, null, null,
				"1");
		if (lista != null && lista.size() == 1) {
			tipoTransporte = lista.get(0);
		}
		return tipoTransporte;
	}

}
