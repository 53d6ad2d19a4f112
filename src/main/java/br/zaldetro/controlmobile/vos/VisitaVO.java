/*
 * Maps one VISITA row to an object through the hadi annotations and carries its data with plain
 * getters and setters and no checks. Besides the generated local key it holds a remote id and ids
 * of related rows, separate Date fields for the date and the hour of several events, sync and
 * delete flags, password and justification text, objective data, text columns for lists, answer
 * counts, two independent sets of position data and an address. The objetivoVisita object has no
 * @Column and sits beside the idObjetivoVisita and nomeObjetivoVisita columns, which nothing here
 * keeps in step with it.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "VISITA")
public class VisitaVO implements Serializable {

	/**
	 * Explicit serial version, so instances written with Java serialization still read back after
	 * compatible field changes; changing it makes older serialized data fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 859588918951860226L;

	/**
	 * Local key the database generates; idVisitaRemoto beside it is a plain column, so the local
	 * and the remote id are two different numbers.
	 */
	@Column(autoincrement = true, primary = true, name = "ID_VISITA")
	private Integer idVisita;
	/**
	 * Not primary or unique here; VisitaAssinaturaVO uses this same value as its primary key,
	 * which allows at most one signature row per remote id.
	 */
	@Column(name = "ID_VISITA_REMOTO")
	private Integer idVisitaRemoto;
	@Column(name = "ID_PROMOTOR")
	private Integer idPromotor;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	@Column(name = "ID_PDV")
	private Integer idPdv;
	/**
	 * Integer situation id; the class defines no list of allowed values.
	 */
	@Column(name = "ID_SITUACAO")
	private Integer idSituacao;
	@Column(name = "TIPO_VISITA")
	private String tipoVisita;
	/**
	 * Date and hour are two separate java.util.Date fields for each event; each Date holds a full
	 * instant and the class never merges them, so the caller decides which part of each it reads.
	 */
	@Column(name = "DATA_AGENDAMENTO")
	private Date dataAgendamento;
	@Column(name = "HORA_AGENDAMENTO")
	private Date horaAgendamento;
	@Column(name = "DATA_CHEGADA")
	private Date dataChegada;
	@Column(name = "HORA_CHEGADA")
	private Date horaChegada;
	@Column(name = "DATA_SAIDA")
	private Date dataSaida;
	@Column(name = "HORA_SAIDA")
	private Date horaSaida;
	/**
	 * DATA_JUSTIFICATIVA and HORA_JUSTIFICATIVA follow the same split as the agendamento, chegada
	 * and saida pairs.
	 */
	@Column(name = "DATA_JUSTIFICATIVA")
	private Date dataJustificativa;
	@Column(name = "HORA_JUSTIFICATIVA")
	private Date horaJustificativa;
	@Column(name = "DATA_CADASTRO")
	private Date dataCadastro;
	/**
	 * Nullable like every Date here; setting it only stores the value and removes nothing.
	 */
	@Column(name = "DATA_EXCLUSAO")
	private Date dataExclusao;
	@Column(name = "ID_USUARIO_CADASTRO")
	private Integer idUsuarioCadastro;
	/**
	 * Boxed Boolean with no initial value, so null until set; unlike envioEntradaVisita below,
	 * unboxing it on a new object throws NullPointerException.
	 */
	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado;
	/**
	 * Also null by default; Boolean.TRUE.equals(getPodeExcluir()) treats null as false without
	 * unboxing.
	 */
	@Column(name = "PODE_EXCLUIR")
	private Boolean podeExcluir;
	/**
	 * The only field here with an initializer: each new object starts with false, so it is null
	 * only if setEnvioEntradaVisita(null) is called.
	 */
	@Column(name = "ENVIO_ENTRADA_VISITA")
	private Boolean envioEntradaVisita = false;
	/**
	 * Two separate text columns; this class does not compare SENHA_DIGITADA with SENHA_LIBERACAO.
	 */
	@Column(name = "SENHA_LIBERACAO")
	private String senhaLiberacao;
	@Column(name = "SENHA_DIGITADA")
	private String senhaDigitada;
	/**
	 * The justification is stored both as an id and as text in JUSTIFICATIVA; each setter changes
	 * one without touching the other.
	 */
	@Column(name = "ID_JUSTIFICATIVA")
	private Integer idJustificativa;
	@Column(name = "JUSTIFICATIVA")
	private String justificativa;
	@Column(name = "OBSERVACAO_VISITA")
	private String observacaoVisita;
	/**
	 * Objective id and name are copies in columns of their own; setting objetivoVisita does not
	 * update them, nor the other way round.
	 */
	@Column(name = "ID_OBJETIVO_VISITA")
	private Integer idObjetivoVisita;
	@Column(name = "NOME_OBJETIVO_VISITA")
	private String nomeObjetivoVisita;
	private ObjetivoVisitaVO objetivoVisita;
	/**
	 * ORIGEM_QUESTIONARIO, QUESTIONARIOS, ORIGEM_PESQUISA, PESQUISAS, MARCACAO and PRODUTOS each
	 * hold one string; nothing here splits or parses them.
	 */
	@Column(name = "ORIGEM_QUESTIONARIO")
	private String origemQuestionario;
	@Column(name = "QUESTIONARIOS")
	private String questionarios;
	@Column(name = "ORIGEM_PESQUISA")
	private String origemPesquisa;
	@Column(name = "PESQUISAS")
	private String pesquisas;
	@Column(name = "MARCACAO")
	private String marcacao;
	@Column(name = "PRODUTOS")
	private String produtos;
	/**
	 * Photo count as a boxed Integer; null and zero are different values, and nothing here keeps
	 * it from going negative.
	 */
	@Column(name = "QTD_FOTO")
	private Integer qtdFoto;
	/**
	 * Nothing here keeps the answered count at or below QTD_PERGUNTA_TOTAL; with 3 answered of 10,
	 * int arithmetic gives 30 for 3 * 100 / 10 but 0 for 3 / 10 * 100.
	 */
	@Column(name = "QTD_PERGUNTA_RESPONDIDA")
	private Integer qtdPerguntaRespondida;
	@Column(name = "QTD_PERGUNTA_TOTAL")
	private Integer qtdPerguntaTotal;
	/**
	 * Coordinates are Double, about fifteen significant digits; the distance next to them is
	 * Float, about seven, so a distance taken from a double value may lose precision.
	 */
	@Column(name = "LATITUDE")
	private Double latitude;
	@Column(name = "LONGITUDE")
	private Double longitude;
	@Column(name = "DISTANCIA")
	private Float distancia;
	/**
	 * GPS situation is free text; no allowed values are defined here.
	 */
	@Column(name = "SITUACAO_GPS")
	private String situacaoGps;
	/**
	 * The _SAIDA fields repeat latitude, longitude, distance and GPS situation as a second,
	 * independent set; setting one set leaves the other unchanged.
	 */
	@Column(name = "LATITUDE_SAIDA")
	private Double latitudeSaida;
	@Column(name = "LONGITUDE_SAIDA")
	private Double longitudeSaida;
	@Column(name = "DISTANCIA_SAIDA")
	private Float distanciaSaida;
	@Column(name = "SITUACAO_GPS_SAIDA")
	private String situacaoGpsSaida;
	/**
	 * The address is stored on the visit row itself, in text columns of its own, not read through
	 * ID_PDV.
	 */
	@Column(name = "ENDERECO")
	private String endereco;
	@Column(name = "NUMERO")
	private String numero;
	@Column(name = "BAIRRO")
	private String bairro;
	@Column(name = "CIDADE")
	private String cidade;
	/**
	 * UF and PAIS are plain text; no length or code check is made.
	 */
	@Column(name = "UF")
	private String uf;
	@Column(name = "PAIS")
	private String pais;
	/**
	 * CEP is text, so leading zeros stay as given.
	 */
	@Column(name = "CEP")
	private String cep;

	public Integer getIdVisita() {
		return idVisita;
	}
	public void setIdVisita(Integer idVisita) {
		this.idVisita = idVisita;
	}
	public Integer getIdVisitaRemoto() {
		return idVisitaRemoto;
	}
	public void setIdVisitaRemoto(Integer idVisitaRemoto) {
		this.idVisitaRemoto = idVisitaRemoto;
	}
	public Integer getIdPromotor() {
		return idPromotor;
	}
	public void setIdPromotor(Integer idPromotor) {
		this.idPromotor = idPromotor;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public Integer getIdPdv() {
		return idPdv;
	}
	public void setIdPdv(Integer idPdv) {
		this.idPdv = idPdv;
	}
	public Integer getIdSituacao() {
		return idSituacao;
	}
	public void setIdSituacao(Integer idSituacao) {
		this.idSituacao = idSituacao;
	}
	public String getTipoVisita() {
		return tipoVisita;
	}
	public void setTipoVisita(String tipoVisita) {
		this.tipoVisita = tipoVisita;
	}
	public Date getDataAgendamento() {
		return dataAgendamento;
	}
	public void setDataAgendamento(Date dataAgendamento) {
		this.dataAgendamento = dataAgendamento;
	}
	public Date getHoraAgendamento() {
		return horaAgendamento;
	}
	public void setHoraAgendamento(Date horaAgendamento) {
		this.horaAgendamento = horaAgendamento;
	}
	public Date getDataChegada() {
		return dataChegada;
	}
	public void setDataChegada(Date dataChegada) {
		this.dataChegada = dataChegada;
	}
	public Date getHoraChegada() {
		return horaChegada;
	}
	public void setHoraChegada(Date horaChegada) {
		this.horaChegada = horaChegada;
	}
	public Date getDataSaida() {
		return dataSaida;
	}
	public void setDataSaida(Date dataSaida) {
		this.dataSaida = dataSaida;
	}
	public Date getHoraSaida() {
		return horaSaida;
	}
	public void setHoraSaida(Date horaSaida) {
		this.horaSaida = horaSaida;
	}
	public Date getDataJustificativa() {
		return dataJustificativa;
	}
	public void setDataJustificativa(Date dataJustificativa) {
		this.dataJustificativa = dataJustificativa;
	}
	public Date getHoraJustificativa() {
		return horaJustificativa;
	}
	public void setHoraJustificativa(Date horaJustificativa) {
		this.horaJustificativa = horaJustificativa;
	}
	public Date getDataCadastro() {
		return dataCadastro;
	}
	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}
	public Date getDataExclusao() {
		return dataExclusao;
	}
	public void setDataExclusao(Date dataExclusao) {
		this.dataExclusao = dataExclusao;
	}
	public Integer getIdUsuarioCadastro() {
		return idUsuarioCadastro;
	}
	public void setIdUsuarioCadastro(Integer idUsuarioCadastro) {
		this.idUsuarioCadastro = idUsuarioCadastro;
	}
	/**
	 * Returns the boxed value as is, null included.
	 */
	public Boolean getSincronizado() {
		return sincronizado;
	}
	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
	public Boolean getPodeExcluir() {
		return podeExcluir;
	}
	public void setPodeExcluir(Boolean podeExcluir) {
		this.podeExcluir = podeExcluir;
	}
	public Boolean getEnvioEntradaVisita() {
		return envioEntradaVisita;
	}
	public void setEnvioEntradaVisita(Boolean envioEntradaVisita) {
		this.envioEntradaVisita = envioEntradaVisita;
	}
	public String getSenhaLiberacao() {
		return senhaLiberacao;
	}
	public void setSenhaLiberacao(String senhaLiberacao) {
		this.senhaLiberacao = senhaLiberacao;
	}
	public String getSenhaDigitada() {
		return senhaDigitada;
	}
	public void setSenhaDigitada(String senhaDigitada) {
		this.senhaDigitada = senhaDigitada;
	}
	public Integer getIdJustificativa() {
		return idJustificativa;
	}
	public void setIdJustificativa(Integer idJustificativa) {
		this.idJustificativa = idJustificativa;
	}
	public String getJustificativa() {
		return justificativa;
	}
	public void setJustificativa(String justificativa) {
		this.justificativa = justificativa;
	}
	public String getObservacaoVisita() {
		return observacaoVisita;
	}
	public void setObservacaoVisita(String observacaoVisita) {
		this.observacaoVisita = observacaoVisita;
	}
	public Integer getIdObjetivoVisita() {
		return idObjetivoVisita;
	}
	public void setIdObjetivoVisita(Integer idObjetivoVisita) {
		this.idObjetivoVisita = idObjetivoVisita;
	}
	public String getNomeObjetivoVisita() {
		return nomeObjetivoVisita;
	}
	public void setNomeObjetivoVisita(String nomeObjetivoVisita) {
		this.nomeObjetivoVisita = nomeObjetivoVisita;
	}
	/**
	 * Returns the same reference that setObjetivoVisita stored; no copy is made.
	 */
	public ObjetivoVisitaVO getObjetivoVisita() {
		return objetivoVisita;
	}
	public void setObjetivoVisita(ObjetivoVisitaVO objetivoVisita) {
		this.objetivoVisita = objetivoVisita;
	}
	public String getOrigemQuestionario() {
		return origemQuestionario;
	}
	public void setOrigemQuestionario(String origemQuestionario) {
		this.origemQuestionario = origemQuestionario;
	}
	public String getQuestionarios() {
		return questionarios;
	}
	public void setQuestionarios(String questionarios) {
		this.questionarios = questionarios;
	}
	public String getOrigemPesquisa() {
		return origemPesquisa;
	}
	public void setOrigemPesquisa(String origemPesquisa) {
		this.origemPesquisa = origemPesquisa;
	}
	public String getPesquisas() {
		return pesquisas;
	}
	public void setPesquisas(String pesquisas) {
		this.pesquisas = pesquisas;
	}
	public String getMarcacao() {
		return marcacao;
	}
	public void setMarcacao(String marcacao) {
		this.marcacao = marcacao;
	}
	public String getProdutos() {
		return produtos;
	}
	public void setProdutos(String produtos) {
		this.produtos = produtos;
	}
	public Integer getQtdFoto() {
		return qtdFoto;
	}
	public void setQtdFoto(Integer qtdFoto) {
		this.qtdFoto = qtdFoto;
	}
	public Integer getQtdPerguntaRespondida() {
		return qtdPerguntaRespondida;
	}
	public void setQtdPerguntaRespondida(Integer qtdPerguntaRespondida) {
		this.qtdPerguntaRespondida = qtdPerguntaRespondida;
	}
	public Integer getQtdPerguntaTotal() {
		return qtdPerguntaTotal;
	}
	public void setQtdPerguntaTotal(Integer qtdPerguntaTotal) {
		this.qtdPerguntaTotal = qtdPerguntaTotal;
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
	public Float getDistancia() {
		return distancia;
	}
	public void setDistancia(Float distancia) {
		this.distancia = distancia;
	}
	public String getSituacaoGps() {
		return situacaoGps;
	}
	public void setSituacaoGps(String situacaoGps) {
		this.situacaoGps = situacaoGps;
	}
	public Double getLatitudeSaida() {
		return latitudeSaida;
	}
	public void setLatitudeSaida(Double latitudeSaida) {
		this.latitudeSaida = latitudeSaida;
	}
	public Double getLongitudeSaida() {
		return longitudeSaida;
	}
	public void setLongitudeSaida(Double longitudeSaida) {
		this.longitudeSaida = longitudeSaida;
	}
	public Float getDistanciaSaida() {
		return distanciaSaida;
	}
	public void setDistanciaSaida(Float distanciaSaida) {
		this.distanciaSaida = distanciaSaida;
	}
	public String getSituacaoGpsSaida() {
		return situacaoGpsSaida;
	}
	public void setSituacaoGpsSaida(String situacaoGpsSaida) {
		this.situacaoGpsSaida = situacaoGpsSaida;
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
	public String getBairro() {
		return bairro;
	}
	public void setBairro(String bairro) {
		this.bairro = bairro;
	}
	public String getCidade() {
		return cidade;
	}
	public void setCidade(String cidade) {
		this.cidade = cidade;
	}
	public String getUf() {
		return uf;
	}
	public void setUf(String uf) {
		this.uf = uf;
	}
	public String getPais() {
		return pais;
	}
	public void setPais(String pais) {
		this.pais = pais;
	}
	public String getCep() {
		return cep;
	}
	public void setCep(String cep) {
		this.cep = cep;
	}
}
