/*
 * Holds one row of the JUSTIFICATIVA table, mapped field by field through the hadi @Table and
 * @Column annotations, and also read from and written to JSON through Jackson. Each column has a
 * plain getter and setter, and nothing is validated or derived.
 */
package br.zaldetro.controlmobile.vos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

/**
 * Jackson skips JSON properties that have no matching field instead of failing. On output it
 * leaves out null or empty values, so a null Boolean or an empty descricao is simply absent from
 * the JSON.
 */
@Table(name = "JUSTIFICATIVA")
@JsonIgnoreProperties(ignoreUnknown = true) @JsonInclude(JsonInclude.Include.NON_EMPTY)
public class JustificativaVO implements Serializable {

	private static final long serialVersionUID = 1934753081740301511L;

	@Column(name = "ATIVA")
	private Boolean ativa;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "FOTO")
	private Boolean foto;

	@Column(name = "FOTO_OBRIGATORIA")
	private Boolean fotoObrigatoria;

	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;

	/**
	 * Primitive int primary key without autoincrement, so it reads 0 until a setter or a load
	 * assigns it.
	 */
	@Column(name = "ID_JUSTIFICATIVA", primary=true)
	private int idJustificativa;

	public int getIdJustificativa() {
		return idJustificativa;
	}

	public void setIdJustificativa(int idJustificativa) {
		this.idJustificativa = idJustificativa;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public Boolean getAtiva() {
		return ativa;
	}

	public void setAtiva(Boolean ativa) {
		this.ativa = ativa;
	}

	public Boolean getFoto() {
		return foto;
	}

	public void setFoto(Boolean foto) {
		this.foto = foto;
	}

	public Boolean getFotoObrigatoria() {
		return fotoObrigatoria;
	}

	public void setFotoObrigatoria(Boolean fotoObrigatoria) {
		this.fotoObrigatoria = fotoObrigatoria;
	}

	@Override
	public String toString() {
		return "JustificativaVO [idJustificativa=" + idJustificativa + ", idEmpresa=" + idEmpresa + ", descricao="
				+ descricao + ", ativa=" + ativa + ", foto=" + foto + ", fotoObrigatoria=" + fotoObrigatoria + "]";
	}
}
