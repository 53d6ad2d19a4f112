/*
 * Describes one product photo by company, product and URL as a serializable bean, mapped through
 * hadi annotations to the PRODUTO_FOTO table and keyed by ID_PRODUTO_FOTO.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "PRODUTO_FOTO")
public class ProdutoFotoVO  implements Serializable{

	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;

	@Column(name = "ID_PRODUTO")
	private Integer idProduto;

	/**
	 * Marked primary, so this id, not idProduto, identifies each row, and several rows may share
	 * one product.
	 */
	@Column(name = "ID_PRODUTO_FOTO", primary=true)
	private Integer idProdutoFoto;

	@Column(name = "URL_FOTO")
	private String urlFoto;

	public Integer getIdProdutoFoto() {
		return idProdutoFoto;
	}

	public void setIdProdutoFoto(Integer idProdutoFoto) {
		this.idProdutoFoto = idProdutoFoto;
	}

	public Integer getIdProduto() {
		return idProduto;
	}

	public void setIdProduto(Integer idProduto) {
		this.idProduto = idProduto;
	}

	public String getUrlFoto() {
		return urlFoto;
	}

	public void setUrlFoto(String urlFoto) {
		this.urlFoto = urlFoto;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	@Override
	public String toString() {

		// The text form is just the photo URL, so an object with no URL set yields null rather
		// than a string.
		return this.urlFoto;

	}

}
