/*
 * Holds one answer given to a question during a visit, which Hadi maps onto the VISITA_PERGUNTA
 * table. Each row names the questionnaire and the question, an optional parent question with its
 * condition, the answer text, a value, an observation and whether the question is required. The
 * answer's date and its time are kept in two separate Date columns, and a Boolean flag records the
 * sync state. Unlike the photo and marking classes, it has no Jackson annotations.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "VISITA_PERGUNTA")
public class VisitaPerguntaVO implements Serializable{
	
	private static final long serialVersionUID = 4050306546358326247L;

	@Column(autoincrement = true, primary = true, name = "ID_VISITA_PERGUNTA")
	private Integer idVisitaPergunta;
	@Column(name = "ID_VISITA")
	private Integer idVisita;
	@Column(name = "ID_VISITA_REMOTO")
	private Integer idVisitaRemoto;
	@Column(name = "ID_QUESTIONARIO")
	private Integer idQuestionario;
	@Column(name = "ID_PERGUNTA")
	private Integer idPergunta;
	/**
	 * idPerguntaPai and condicaoPerguntaPai are stored exactly as given; this class checks nothing
	 * between them, so either one can be null on its own.
	 */
	@Column(name = "ID_PERGUNTA_PAI")
	private Integer idPerguntaPai;
	@Column(name = "CONDICAO_PERGUNTA_PAI")
	private String condicaoPerguntaPai;
	@Column(name = "DATA_RESPOSTA")
	private Date dataResposta;
	/**
	 * A java.util.Date holds a full timestamp, so horaResposta and dataResposta each carry both
	 * date and time; this class does not split them, and the code that fills them decides which
	 * part counts.
	 */
	@Column(name = "HORA_RESPOSTA")
	private Date horaResposta;
	@Column(name = "RESPOSTA")
	private String resposta;
	@Column(name = "VALOR")
	private String valor;
	@Column(name = "OBSERVACAO")
	private String observacao;
	/**
	 * Wrapper Boolean, so an unset obrigatorio reads as null; a caller that unboxes it must handle
	 * that case.
	 */
	@Column(name = "OBRIGATORIO")
	private Boolean obrigatorio;
	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado;
	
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
	public Integer getIdVisitaPergunta() {
		return idVisitaPergunta;
	}
	public void setIdVisitaPergunta(Integer idVisitaPergunta) {
		this.idVisitaPergunta = idVisitaPergunta;
	}
	public Integer getIdQuestionario() {
		return idQuestionario;
	}
	public void setIdQuestionario(Integer idQuestionario) {
		this.idQuestionario = idQuestionario;
	}
	public Integer getIdPergunta() {
		return idPergunta;
	}
	public void setIdPergunta(Integer idPergunta) {
		this.idPergunta = idPergunta;
	}
	public Integer getIdPerguntaPai() {
		return idPerguntaPai;
	}
	public void setIdPerguntaPai(Integer idPerguntaPai) {
		this.idPerguntaPai = idPerguntaPai;
	}
	public String getCondicaoPerguntaPai() {
		return condicaoPerguntaPai;
	}
	public void setCondicaoPerguntaPai(String condicaoPerguntaPai) {
		this.condicaoPerguntaPai = condicaoPerguntaPai;
	}
	public Date getDataResposta() {
		return dataResposta;
	}
	public void setDataResposta(Date dataResposta) {
		this.dataResposta = dataResposta;
	}
	public Date getHoraResposta() {
		return horaResposta;
	}
	public void setHoraResposta(Date horaResposta) {
		this.horaResposta = horaResposta;
	}
	public String getResposta() {
		return resposta;
	}
	public void setResposta(String resposta) {
		this.resposta = resposta;
	}
	public String getValor() {
		return valor;
	}
	public void setValor(String valor) {
		this.valor = valor;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public Boolean getObrigatorio() {
		return obrigatorio;
	}
	public void setObrigatorio(Boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}
	public Boolean getSincronizado() {
		return sincronizado;
	}
	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
	
}
