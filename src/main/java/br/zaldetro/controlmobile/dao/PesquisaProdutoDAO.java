/*
 * Upserts and reads the links between a survey and its products, keyed by product id and survey
 * id.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.vos.PesquisaProdutoVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

/**
 *  Permite gravar, editar, excluir em armazenamento local 
 */
public class PesquisaProdutoDAO {
	private final DefaultDAO dao;
	
	public PesquisaProdutoDAO(Context context) {
		dao = new DefaultDAO(context);
	}	
	
	/**
	 * Solicita salvar a entidade; retorna true apenas quando houve insercao
	 */
	public boolean salvarPesquisaProduto(PesquisaProdutoVO obj){

		long result = 0;
		// The product id is copied from the nested ProdutoVO before the lookup, so both the lookup
		// and the inserted row use it; getProduto must be non-null.
		obj.setIdProduto(obj.getProduto().getIdProduto());
		PesquisaProdutoVO persisted = existeAssociacao(obj.getIdProduto(),obj.getIdPesquisa());
		if(persisted == null){
			result = dao.insert(obj);
		}else{
			// The stored row is written back unchanged, and result stays 0, so this path returns
			// false.
			dao.update_by_primary(persisted);
		}
		if(result>0) return true;
		
		return false;
	}		
	
	
	private PesquisaProdutoVO existeAssociacao(Integer idProduto, Integer idPesquisa) {
		PesquisaProdutoVO pp = null;
		// The query is limited to one row, and the size check turns no match into null.
		List<PesquisaProdutoVO> list = dao.select(PesquisaProdutoVO.class,false,"ID_PRODUTO = ? AND ID_PESQUISA= ? ",new String[]{ idProduto.toString(),idPesquisa.toString() }, null, null, null,"1");
		if(list!=null && list.size()==1) pp = list.get(0);
		return pp;
	}


	/**
	 * Busca as associacoes de produtos de uma pesquisa
	 * @param idPesquisa
	 */
	public List<PesquisaProdutoVO> buscarPorPesquisa(Integer idPesquisa) {
		
		List<PesquisaProdutoVO> list = dao.select(PesquisaProdutoVO.class,false,"ID_PESQUISA= ? ",new String[]{ idPesquisa.toString() },null,null,null,null) ;
		if(list!=null)
			return list;
		else 
			return null;
	}	
	
}
