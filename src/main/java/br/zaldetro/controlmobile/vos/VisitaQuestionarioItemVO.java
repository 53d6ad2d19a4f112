/*
 * Maps one row of VISITA_QUESTIONARIO_ITEM to a Serializable object through hadi annotations,
 * keyed by an auto-incremented local id. It holds references to a visit and a questionnaire item,
 * an answer with its date and time, a free-text observation, four numbered answer and observation
 * slots, and a sync flag. Accessors only read and write fields; there is no validation, so every
 * column may be null. The static getSerialversionuid exposes the serialization constant and is not
 * part of a row.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "VISITA_QUESTIONARIO_ITEM")
public class VisitaQuestionarioItemVO implements Serializable {

	/**
	 * This fixed value keeps serialized instances readable after recompiling, as long as the field
	 * set stays compatible. Changing it makes previously serialized objects fail to deserialize.
	 */
	private static final long serialVersionUID = 4050888846358326247L;

	/**
	 * The only column marked both primary and autoincrement, so its value is meant to be generated
	 * on insert rather than chosen by the caller.
	 */
	@Column(name = "ID_LOCAL", autoincrement = true, primary = true)
	private Integer idLocal;
	/**
	 * idVisita and idVisitaRemoto are separate columns; setting one never fills in the other.
	 */
	@Column(name = "ID_VISITA")
	private Integer idVisita;
	@Column(name = "ID_VISITA_REMOTO")
	private Integer idVisitaRemoto;
	@Column(name = "ID_QUESTIONARIO")
	private Integer idQuestionario;
	@Column(name = "ID_QUESTIONARIO_ITEM")
	private Integer idQuestionarioItem;
	/**
	 * The answer's date and time sit in two Date columns, and each Date holds a full instant.
	 * Which part of each value matters depends on how callers fill them.
	 */
	@Column(name = "DATA_RESPOSTA")
	private Date dataResposta;
	@Column(name = "HORA_RESPOSTA")
	private Date horaResposta;
	@Column(name = "RESPOSTA")
	private String resposta;
	@Column(name = "OBSERVACAO")
	private String observacao;
	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado;

	/**
	 * The numbered observation and answer columns are independent, nullable slots 1 to 4. The
	 * unnumbered resposta and observacao are distinct columns, not aliases of slot 1.
	 */
	@Column(name = "OBSERVACAO1")
	private String observacao1;

	@Column(name = "OBSERVACAO2")
	private String observacao2;

	@Column(name = "OBSERVACAO3")
	private String observacao3;
	
	@Column(name = "OBSERVACAO4")
	private String observacao4;

	@Column(name = "RESPOSTA1")
	private String resposta1;
	
	@Column(name = "RESPOSTA2")
	private String resposta2;

	@Column(name = "RESPOSTA3")
	private String resposta3;

	@Column(name = "RESPOSTA4")
	private String resposta4;
	
	public Integer getIdLocal() {
		return idLocal;
	}

	public void setIdLocal(Integer idLocal) {
		this.idLocal = idLocal;
	}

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

	public Integer getIdQuestionario() {
		return idQuestionario;
	}

	public void setIdQuestionario(Integer idQuestionario) {
		this.idQuestionario = idQuestionario;
	}

	public Integer getIdQuestionarioItem() {
		return idQuestionarioItem;
	}

	public void setIdQuestionarioItem(Integer idQuestionarioItem) {
		this.idQuestionarioItem = idQuestionarioItem;
	}

	public Date getDataResposta() {
		return dataResposta;
	}

	public void setDataResposta(Date dataResposta) {
		this.dataResposta = dataResposta;
	}

	/**
	 * Returns the stored Date itself, so changing it alters this object's state.
	 */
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

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public String getResposta1() {
		return resposta1;
	}

	public void setResposta1(String resposta1) {
		this.resposta1 = resposta1;
	}

	public String getObservacao1() {
		return observacao1;
	}

	public void setObservacao1(String observacao1) {
		this.observacao1 = observacao1;
	}

	public String getResposta2() {
		return resposta2;
	}

	public void setResposta2(String resposta2) {
		this.resposta2 = resposta2;
	}

	public String getObservacao2() {
		return observacao2;
	}

	public void setObservacao2(String observacao2) {
		this.observacao2 = observacao2;
	}

	public String getResposta3() {
		return resposta3;
	}

	public void setResposta3(String resposta3) {
		this.resposta3 = resposta3;
	}

	public String getObservacao3() {
		return observacao3;
	}

	public void setObservacao3(String observacao3) {
		this.observacao3 = observacao3;
	}

	public String getResposta4() {
		return resposta4;
	}

	public void setResposta4(String resposta4) {
		this.resposta4 = resposta4;
	}

	public String getObservacao4() {
		return observacao4;
	}

	public void setObservacao4(String observacao4) {
		this.observacao4 = observacao4;
	}

	public Boolean getSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}

	/**
	 * This reads the serialization constant; it is static and maps to no column.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

}
