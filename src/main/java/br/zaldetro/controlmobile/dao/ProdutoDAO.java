/*
 * Upserts products by their remote id and reads a product's photos.
 */
package br.zaldetro.controlmobile.dao;

import android.content.Context;

import br.zaldetro.controlmobile.vos.ProdutoFotoVO;
import br.zaldetro.controlmobile.vos.ProdutoVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.List;

/**
 *  Permite gravar, editar, excluir em armazenamento local 
 */
public class ProdutoDAO {
	private final DefaultDAO dao;
	
	public ProdutoDAO(Context context) {
		dao = new DefaultDAO(context);
	}
	
	/**
	 * Solicita salvar a entidade
	 */
	public boolean salvarProduto(ProdutoVO obj){

		long result = 0;
		// The incoming getIdProduto is matched against ID_PRODUTO_REMOTO. When a row is found,
		// only name, internal code, company group and status are copied onto it, keeping its local
		// key for the update.
		ProdutoVO persisted = buscarPorIdRemoto(obj.getIdProduto());
		if(persisted == null){
			result = dao.insert(obj); 
		}else{
			persisted.setNome(obj.getNome());
			persisted.setCodigoInterno(obj.getCodigoInterno());
			persisted.setIdGrupoEmpresa(obj.getIdGrupoEmpresa());
			persisted.setSituacao(obj.getSituacao());
			result = dao.update_by_primary(persisted);
		}
		if(result>0) return true;
		
		// devolve erro na gravação
		return false;
	}	
	
	/**
	 * Solicita um produto atraves do idRemoto
	 * @param idRemoto
	 */
	public ProdutoVO buscarPorIdRemoto(Integer idRemoto){
		ProdutoVO p = null;
		List<ProdutoVO> list = dao.select(ProdutoVO.class,false,"ID_PRODUTO_REMOTO = ? ",new String[]{ idRemoto.toString() },null,null,null,"1");
		if(list!=null && list.size()==1) p = list.get(0);
		return p;
	}
	
	public List<ProdutoFotoVO> buscaFotos(Integer intProduto){
		if(intProduto!=null && intProduto > 0){
			// The true flag asks select for distinct rows; a null or non-positive id returns null
			// without querying.
			List<ProdutoFotoVO> list = dao.select(ProdutoFotoVO.class,true,"ID_PRODUTO = ?",new String[]{intProduto.toString()}, null, null, null, null);
			return list;
		}else
			return null;
	}	
	
}
