/*
 * Maps one row of the PDV table to an object through the hadi @Table and @Column annotations, with
 * plain getters and setters and no checks. It keeps a local autoincrement key next to a separate
 * remote id, ids of related rows, address and contact text, coordinates and several text columns.
 * The cidade field has no @Column and sits beside the numeric idCidade, and nothing here keeps the
 * two in step.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "PDV")
public class PdvVO implements Serializable {

	/**
	 * Explicit serial version, so objects written with Java serialization still read back after
	 * compatible field changes; changing it makes older streams fail with InvalidClassException.
	 */
	private static final long serialVersionUID = 778032760931951326L;

	/**
	 * Local key the database assigns on insert, so it differs from idPdvRemoto, which is an
	 * ordinary column with no primary or autoincrement flag.
	 */
	@Column(autoincrement = true, primary = true, name = "ID_PDV")
	private Integer idPdv;
	@Column(name = "ID_PDV_REMOTO")
	private Integer idPdvRemoto;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	@Column(name = "ID_CIDADE")
	private Integer idCidade;
	@Column(name = "ID_CLASSIFICACAO_PDV")
	private Integer idClassificacaoPdv;
	@Column(name = "RAZAO_SOCIAL")
	private String razaoSocial;
	@Column(name = "NOME_FANTASIA")
	private String nomeFantasia;
	/**
	 * Kept as text, so leading zeros and any punctuation survive as given; no format check is made
	 * here, nor for CEP.
	 */
	@Column(name = "CNPJ")
	private String cnpj;
	@Column(name = "ENDERECO")
	private String endereco;
	@Column(name = "NUMERO")
	private String numero;
	@Column(name = "COMPLEMENTO")
	private String complemento;
	@Column(name = "BAIRRO")
	private String bairro;
	@Column(name = "CEP")
	private String cep;
	/**
	 * Boxed Double, so a PDV with no coordinates can hold null; assigning it to a primitive double
	 * unboxes and throws NullPointerException on null.
	 */
	@Column(name = "LATITUDE")
	private Double latitude;
	@Column(name = "LONGITUDE")
	private Double longitude;
	@Column(name = "TELEFONE")
	private String telefone;
	@Column(name = "TELEFONE_EXTRA")
	private String telefoneExtra;
	@Column(name = "NOME_GERENTE")
	private String nomeGerente;
	/**
	 * QUESTIONARIOS, MARCACOES and PESQUISAS are each one text column; this class stores whatever
	 * string it is given and does not split or parse it.
	 */
	@Column(name = "QUESTIONARIOS")
	private String questionarios;
	@Column(name = "MARCACOES")
	private String marcacoes;
	@Column(name = "PESQUISAS")
	private String pesquisas;
	@Column(name = "OBSERVACAO_CLIENTE")
	private String observacaoCliente;
	@Column(name = "STATUS")
	private String status;
	private CidadeVO cidade;

	public Integer getIdPdv() {
		return idPdv;
	}
	public void setIdPdv(Integer idPdv) {
		this.idPdv = idPdv;
	}
	public Integer getIdPdvRemoto() {
		return idPdvRemoto;
	}
	public void setIdPdvRemoto(Integer idPdvRemoto) {
		this.idPdvRemoto = idPdvRemoto;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public Integer getIdCidade() {
		return idCidade;
	}
	public void setIdCidade(Integer idCidade) {
		this.idCidade = idCidade;
	}
	public Integer getIdClassificacaoPdv() {
		return idClassificacaoPdv;
	}
	public void setIdClassificacaoPdv(Integer idClassificacaoPdv) {
		this.idClassificacaoPdv = idClassificacaoPdv;
	}
	public String getRazaoSocial() {
		return razaoSocial;
	}
	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}
	public String getNomeFantasia() {
		return nomeFantasia;
	}
	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}
	public String getCnpj() {
		return cnpj;
	}
	public void setCnpj(String cnpj) {
		this.cnpj = cnpj;
	}
	public String getEndereco() {
		return endereco;
	}
	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}
	public String getNumero() {
		return numero;
	}
	public void setNumero(String numero) {
		this.numero = numero;
	}
	public String getComplemento() {
		return complemento;
	}
	public void setComplemento(String complemento) {
		this.complemento = complemento;
	}
	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}
	public Double getLatitude() {
		return latitude;
	}
	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}
	public Double getLongitude() {
		return longitude;
	}
	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}
	public String getTelefone() {
		return telefone;
	}
	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}
	public String getTelefoneExtra() {
		return telefoneExtra;
	}
	public void setTelefoneExtra(String telefoneExtra) {
		this.telefoneExtra = telefoneExtra;
	}
	public String getNomeGerente() {
		return nomeGerente;
	}
	public void setNomeGerente(String nomeGerente) {
		this.nomeGerente = nomeGerente;
	}
	public String getQuestionarios() {
		return questionarios;
	}
	public void setQuestionarios(String questionarios) {
		this.questionarios = questionarios;
	}
	public String getMarcacoes() {
		return marcacoes;
	}
	public void setMarcacoes(String marcacoes) {
		this.marcacoes = marcacoes;
	}
	public String getPesquisas() {
		return pesquisas;
	}
	public void setPesquisas(String pesquisas) {
		this.pesquisas = pesquisas;
	}
	public String getObservacaoCliente() {
		return observacaoCliente;
	}
	public void setObservacaoCliente(String observacaoCliente) {
		this.observacaoCliente = observacaoCliente;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public CidadeVO getCidade() {
		return cidade;
	}
	public void setCidade(CidadeVO cidade) {
		this.cidade = cidade;
	}
}
