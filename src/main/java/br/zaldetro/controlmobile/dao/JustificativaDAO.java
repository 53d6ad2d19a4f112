package br.zaldetro.controlmobile.dao;

import android.content.Context;
import android.util.Log;

import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.JustificativaVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class JustificativaDAO {

	private final DefaultDAO dao;

	public JustificativaDAO(Context context) {
		this.dao = new DefaultDAO(context);
	}

	/**
	 * Insere ou atualiza a justificativa na base de dados
	 *
	 * @param justificativaVO objeto JustificativaVO com a justificativa a ser salva
	 * @return o resultado da inserção ou da atualização na base de dados local
	 */
	public int salvarJustificativa(JustificativaVO justificativaVO) {
		Long idSalvo = 0L;
		// This is an upsert keyed on ID_JUSTIFICATIVA. The value returned is whatever DefaultDAO's
		// insert or update_by_primary gives back.
		JustificativaVO justificativaExist = buscarJustificativaPorId(justificativaVO.getIdJustificativa());
		idSalvo = (justificativaExist == null ? dao.insert(justificativaVO) : dao.update_by_primary(justificativaVO));
		return idSalvo.intValue();
	}

	/**
	 * Busca a justificativa pelo identificador da justificativa
	 */
	public JustificativaVO buscarJustificativaPorId(Integer idLocal) {
		// The parameter is matched against ID_JUSTIFICATIVA.
		List<JustificativaVO> justificativas = (List<JustificativaVO>) this.dao.select(JustificativaVO.class, false, "ID_JUSTIFICATIVA = ? ", new String[]{idLocal.toString()}, null, null, null, "1");
		if (justificativas != null && justificativas.size() == 1) {
			return justificativas.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Lista as justificativas ativas de uma determinada empresa e da empresa pai
	 *
	 * @param empresaVO objeto EmpresaVO que representa a empresa
	 * @return lista das justificativas ativas da empresa
	 */
	public List<JustificativaVO> listaJustificativasPorEmpresa(EmpresaVO empresaVO) {
		// Builds the IN list from the company and its parent. For example, ids 12 and 3 give
		// "ID_EMPRESA in(12,3)". The ids are concatenated into the text, so the argument array is
		// empty.
		String idEmpresa = empresaVO.getIdEmpresa().toString();
		if (empresaVO.getIdEmpresaPai() != null) {
			idEmpresa += ","+empresaVO.getIdEmpresaPai();
		}
		return (List<JustificativaVO>) this.dao.select(JustificativaVO.class, false, "ID_EMPRESA in("+idEmpresa+") AND ATIVA = 1", new String[]{}, null, null, null, null);
	}

	/**
	 * Remove as justificativas de uma determinada empresa
	 *
	 * @param idEmpresa identificador da empresa
	 */
	public void limparJustificativasEmpresa(Integer idEmpresa){
		// Removes every justification of the company, active or not.
		Long excluidos = dao.delete(JustificativaVO.class, "ID_EMPRESA = ?" ,new String[] { idEmpresa.toString() });
		Log.i(this.getClass().getCanonicalName(),"LIMPEZA DE JUSTIFICATIVAS DA EMPRESA:"+ idEmpresa + " QTD:" + excluidos);
	}
}
