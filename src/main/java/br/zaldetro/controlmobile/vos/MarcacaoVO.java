/*
 * Maps one MARCACAO row: a named entry owned by a company through ID_EMPRESA.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "MARCACAO")
public class MarcacaoVO implements Serializable {

	private static final long serialVersionUID = 8379526999483813282L;

	/**
	 * Primary key set by the caller, since no autoincrement is requested.
	 */
	@Column(primary = true, name = "ID_MARCACAO")
	private Integer idMarcacao;
	@Column(name = "NOME")
	private String nome;
	/**
	 * Nullable Integer link to the owning company, under the same column name OcorrenciaVO and
	 * ClassificacaoPdvVO use.
	 */
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;

	public Integer getIdMarcacao() {
		return idMarcacao;
	}
	public void setIdMarcacao(Integer idMarcacao) {
		this.idMarcacao = idMarcacao;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
}
