/*
 * Stores and reads occurrence records through a DefaultDAO built on the given Context. cadastrar
 * inserts a record only when no row has the same ID_OCORRENCIA, and buscaPorId does that lookup.
 * todasOcorrencias lists the records of a company together with those of its parent company,
 * sorted by description. limparEmpresa deletes every record of one company.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.OcorrenciaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.List;

public class OcorrenciaDAO {

	private final DefaultDAO dao;
	
	public OcorrenciaDAO(Context ctx){
		dao = new DefaultDAO(ctx);
	}
	
	public Integer cadastrar(OcorrenciaVO ocorrencia) {
		OcorrenciaVO ocorrExistente = buscaPorId(ocorrencia.getIdOcorrencia());
		// A new record returns the insert result; an existing one is not updated and its own id is
		// returned instead.
		Long salvo = (ocorrExistente == null ? dao.insert(ocorrencia) : ocorrExistente.getIdOcorrencia());
		
		return salvo.intValue();
	}
	
	public OcorrenciaVO buscaPorId(Integer id){
		List<OcorrenciaVO> ocorrencias = (List<OcorrenciaVO>) dao.select(OcorrenciaVO.class, false, "ID_OCORRENCIA = ? ", new String[]{id.toString()}, null,null,null,"1");
		// Returns null unless exactly one row matches; the limit "1" keeps the result to at most
		// one row.
		if(ocorrencias == null || ocorrencias.size() != 1){
			return null;
		}else{
			return ocorrencias.get(0);
		}
	}

	public List<OcorrenciaVO> todasOcorrencias(EmpresaVO empresaVO) {
		if(empresaVO == null || empresaVO.getIdEmpresa() == null){
			// Returns an empty list without querying when there is no company or company id.
			return new ArrayList<OcorrenciaVO>(); 
		}
		// Example: company 5 with parent 2 builds "ID_EMPRESA in(5,2) ".
		String whereClause = "ID_EMPRESA in(" + empresaVO.getIdEmpresa().toString();
		if(empresaVO.getIdEmpresaPai()!=null){
			whereClause += ","+empresaVO.getIdEmpresaPai();
		}
		whereClause += ") ";
		return (List<OcorrenciaVO>) dao.select(OcorrenciaVO.class, false, whereClause, new String[]{},null,null,"descricao",null);
	}

	public void limparEmpresa(Integer idEmpresa){
		dao.delete(OcorrenciaVO.class, "ID_EMPRESA = ? ", new String[] {idEmpresa.toString()});
	}
}
