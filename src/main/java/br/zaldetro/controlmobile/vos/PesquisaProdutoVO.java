/*
 * Maps a PESQUISA_PRODUTO row that links idProduto to idPesquisa with an obrigatorio flag. It can
 * also carry the full ProdutoVO for that product.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "PESQUISA_PRODUTO")
public class PesquisaProdutoVO implements Serializable{
	private static final long serialVersionUID = 3834513515287033280L;

	/**
	 * Marked autoincrement without primary=true; it stays null until assigned.
	 */
	@Column(name = "ID_PESQUISA_PRODUTO", autoincrement = true)
	private Integer idPesquisaProduto;

	@Column(name = "ID_PRODUTO")
	private Integer idProduto;

	@Column(name = "ID_PESQUISA")
	private Integer idPesquisa;

	@Column(name = "OBRIGATORIO")
	private Boolean obrigatorio;
	
	private ProdutoVO produto;
	
	public Integer getIdPesquisaProduto() {
		return idPesquisaProduto;
	}

	public void setIdPesquisaProduto(Integer idPesquisaProduto) {
		this.idPesquisaProduto = idPesquisaProduto;
	}

	public Integer getIdProduto() {
		return idProduto;
	}

	public void setIdProduto(Integer idProduto) {
		this.idProduto = idProduto;
	}

	public Integer getIdPesquisa() {
		return idPesquisa;
	}

	public void setIdPesquisa(Integer idPesquisa) {
		this.idPesquisa = idPesquisa;
	}

	public Boolean getObrigatorio() {
		return obrigatorio;
	}

	public void setObrigatorio(Boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public ProdutoVO getProduto() {
		return produto;
	}

	public void setProduto(ProdutoVO produto) {
		this.produto = produto;
	}

}
