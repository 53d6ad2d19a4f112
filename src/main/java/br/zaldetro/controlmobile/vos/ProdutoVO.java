/*
 * Maps one PRODUTO row: a key taken from idProduto, name, internal code, company-group id and
 * situation text, with no logic beyond getters and setters.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "PRODUTO")
public class ProdutoVO implements Serializable {

	private static final long serialVersionUID = -1048663378853898396L;

	/**
	 * The server id, stored as ID_PRODUTO_REMOTO (ProdutoDAO looks products up by it).
	 */
	@Column(primary = true, name = "ID_PRODUTO_REMOTO")
	private Integer idProduto;
	@Column(name = "NOME")
	private String nome;
	/**
	 * Internal code is text, so a code like "007" keeps its leading zeros.
	 */
	@Column(name = "CODIGO_INTERNO")
	private String codigoInterno;
	@Column(name = "ID_GRUPO_EMPRESA")
	private Integer idGrupoEmpresa;
	/**
	 * Free text with no allowed values defined here, as in PesquisaVO.
	 */
	@Column(name = "SITUACAO")
	private String situacao;

	public Integer getIdProduto() {
		return idProduto;
	}
	/**
	 * Sets the primary key; since it is not autoincrement, a new product must get its id here
	 * before it is saved.
	 */
	public void setIdProduto(Integer idProduto) {
		this.idProduto = idProduto;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getCodigoInterno() {
		return codigoInterno;
	}
	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}
	public Integer getIdGrupoEmpresa() {
		return idGrupoEmpresa;
	}
	public void setIdGrupoEmpresa(Integer idGrupoEmpresa) {
		this.idGrupoEmpresa = idGrupoEmpresa;
	}
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
}
