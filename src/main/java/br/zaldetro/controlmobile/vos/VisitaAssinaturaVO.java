/*
 * Maps one VISITA_ASSINATURA row: signer name, document and note text, a Boolean for receiving QA,
 * a counter and a sync flag, keyed by the remote visit id rather than a generated local key.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "VISITA_ASSINATURA")
public class VisitaAssinaturaVO implements Serializable {

	private static final long serialVersionUID = -6190373755985375221L;

	/**
	 * One signature record per visit: the remote visit id is the key, so VisitaDAO updates the row
	 * it found by ID_VISITA_REMOTO.
	 */
	@Column(primary = true, name = "ID_VISITA_REMOTO")
	private Integer idVisitaRemoto;
	@Column(name = "NOME")
	private String nome;
	/**
	 * Document is text, so digits with leading zeros or punctuation are kept as given; no format
	 * check is made.
	 */
	@Column(name = "DOCUMENTO")
	private String documento;
	@Column(name = "OBSERVACAO")
	private String observacao;
	@Column(name = "RECEBER_QA")
	private Boolean receberQA;
	/**
	 * Boxed Integer with no default, so it is null until set; writing contador + 1 on a fresh
	 * object throws NullPointerException.
	 */
	@Column(name = "CONTADOR")
	private Integer contador;
	/**
	 * Boolean flag like the SINCRONIZADO of VisitaVO, with null as a possible third value.
	 */
	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado;

	public Integer getIdVisitaRemoto() {
		return idVisitaRemoto;
	}
	public void setIdVisitaRemoto(Integer idVisitaRemoto) {
		this.idVisitaRemoto = idVisitaRemoto;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getDocumento() {
		return documento;
	}
	public void setDocumento(String documento) {
		this.documento = documento;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public Boolean getReceberQA() {
		return receberQA;
	}
	public void setReceberQA(Boolean receberQA) {
		this.receberQA = receberQA;
	}
	public Integer getContador() {
		return contador;
	}
	public void setContador(Integer contador) {
		this.contador = contador;
	}
	public Boolean getSincronizado() {
		return sincronizado;
	}
	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
}
