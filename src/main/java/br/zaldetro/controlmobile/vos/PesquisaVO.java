/*
 * Maps one PESQUISA row (id, name, situation text, company id) and also carries an in-memory list
 * of PesquisaProdutoVO that has no @Column.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "PESQUISA")
public class PesquisaVO implements Serializable {

	private static final long serialVersionUID = 5098050656381811361L;

	/**
	 * Primary key without autoincrement, so the id must be set before saving, and two objects with
	 * the same id refer to the same row.
	 */
	@Column(primary = true, name = "ID_PESQUISA")
	private Integer idPesquisa;
	@Column(name = "NOME")
	private String nome;
	@Column(name = "SITUACAO")
	private String situacao;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	/**
	 * Not a column; setProdutos and getProdutos store and return the list by reference with no
	 * copy, so a caller's later changes show through.
	 */
	private List<PesquisaProdutoVO> produtos;

	public Integer getIdPesquisa() {
		return idPesquisa;
	}
	public void setIdPesquisa(Integer idPesquisa) {
		this.idPesquisa = idPesquisa;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getSituacao() {
		return situacao;
	}
	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public List<PesquisaProdutoVO> getProdutos() {
		return produtos;
	}
	public void setProdutos(List<PesquisaProdutoVO> produtos) {
		this.produtos = produtos;
	}
}
