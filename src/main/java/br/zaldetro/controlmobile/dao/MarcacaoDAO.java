package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.MarcacaoVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

public class MarcacaoDAO {
	
	private final DefaultDAO dao;
	
	public MarcacaoDAO(Context ctx) {
		this.dao = new DefaultDAO(ctx);
	}

	/**
	 * Salva a marcacao no banco de dados, caso ainda nao exista
	 * @return o resultado da insercao ou o identificador da marcacao ja existente
	 */
	public Integer cadastrar(MarcacaoVO marcacao) {
		Long idSalvo = 0L;
		// An existing marking is never updated. Its ID_MARCACAO is returned, while a new one
		// returns the insert result.
		MarcacaoVO marcacaoExist = buscaPorIdRemoto(marcacao.getIdMarcacao());
		idSalvo = (marcacaoExist == null ? dao.insert(marcacao) : marcacaoExist.getIdMarcacao());
		return idSalvo.intValue();
	}
	
	/**
	 * Busca uma marcacao pelo identificador de controle
	 */
	public MarcacaoVO buscaPorIdRemoto(Integer idRemoto) {
		List<MarcacaoVO> marcacoes = (List<MarcacaoVO>) this.dao.select(MarcacaoVO.class, false, "ID_MARCACAO = ? ", new String[] { idRemoto.toString() }, null, null, null, "1");
		if (marcacoes == null || marcacoes.size() != 1) {
			return null;
		} else {
			return marcacoes.get(0);
		}
	}


	public List<MarcacaoVO> consultarMarcacao(String query) {
		// The query text goes verbatim into the IN list, so it must be a comma-separated id list
		// such as "4,9". Results are ordered by NOME.
		return (List<MarcacaoVO>) this.dao.select(MarcacaoVO.class, false, "ID_MARCACAO in (" + query + ") ", new String[] {}, null, null, "NOME", null);
	}
	
	public void removeMarcacoesEmpresa(Integer idEmpresa){
		Long delete = this.dao.delete(MarcacaoVO.class, "ID_EMPRESA = ?", new String[] { idEmpresa.toString() });
		Log.i(this.getClass().getName(), "MARCACOES REMOVIDAS PARA ATUALIZACAO QTD:"+delete);
	}
}
