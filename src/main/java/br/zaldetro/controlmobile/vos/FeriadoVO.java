/*
 * Maps one FERIADO row: a named, dated holiday for a company, either national or tied to a city
 * and state, with an unmapped CidadeVO slot for the city itself.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "FERIADO")
public class FeriadoVO implements Serializable {

	private static final long serialVersionUID = 2512653316466566764L;

	/**
	 * Local autoincrement key kept apart from idFeriado; nothing in these annotations makes
	 * idFeriado unique.
	 */
	@Column(autoincrement = true, primary = true, name = "ID")
	private Integer id;
	@Column(name = "ID_FERIADO")
	private Integer idFeriado;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	@Column(name = "NOME")
	private String nome;
	@Column(name = "DESCRICAO")
	private String descricao;
	@Column(name = "DATA_FERIADO")
	private Date dataFeriado;
	/**
	 * Primitive, so a new object is not national until set; otherwise idCidade and uf carry the
	 * location.
	 */
	@Column(name = "NACIONAL")
	private boolean nacional;
	@Column(name = "ID_CIDADE")
	private Integer idCidade;
	@Column(name = "UF")
	private String uf;
	private CidadeVO cidade;

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getIdFeriado() {
		return idFeriado;
	}
	public void setIdFeriado(Integer idFeriado) {
		this.idFeriado = idFeriado;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public Date getDataFeriado() {
		return dataFeriado;
	}
	public void setDataFeriado(Date dataFeriado) {
		this.dataFeriado = dataFeriado;
	}
	/**
	 * Returns the primitive, never null, unlike the nullable Integer and String location fields.
	 */
	public boolean getNacional() {
		return nacional;
	}
	public void setNacional(boolean nacional) {
		this.nacional = nacional;
	}
	public Integer getIdCidade() {
		return idCidade;
	}
	public void setIdCidade(Integer idCidade) {
		this.idCidade = idCidade;
	}
	public String getUf() {
		return uf;
	}
	public void setUf(String uf) {
		this.uf = uf;
	}
	public CidadeVO getCidade() {
		return cidade;
	}
	public void setCidade(CidadeVO cidade) {
		this.cidade = cidade;
	}
}
