/*
 * Holds one link between a visit and an idMarcacao value, which Hadi maps onto VISITA_MARCACAO and
 * Jackson reads and writes as JSON. Jackson skips unknown properties when reading and leaves out
 * null or empty values when writing. Each row carries the local visit key, a second visit id, a
 * VISITA_FOTO row key and a counter.
 */
package br.zaldetro.controlmobile.vos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Table(name = "VISITA_MARCACAO")
public class VisitaMarcacaoVO implements Serializable {

	private static final long serialVersionUID = 2004774041796139269L;

	@Column(autoincrement = true, primary = true, name = "ID_VISITA_MARCACAO")
	private Integer idVisitaMarcacao;
	@Column(name = "ID_VISITA")
	private Integer idVisita;
	/**
	 * Holds a VISITA_FOTO row key, which ties this record to one photo row of that table.
	 */
	@Column(name = "ID_VISITA_FOTO")
	private Integer idVisitaFoto;
	@Column(name = "ID_VISITA_REMOTO")
	private Integer idVisitaRemoto;
	@Column(name = "CONTADOR")
	private Integer contador;
	@Column(name = "ID_MARCACAO")
	private Integer idMarcacao;
	/**
	 * Unlike VisitaFotoVO, sincronizado here is a String, so under NON_EMPTY an empty string is
	 * left out of JSON just like null.
	 */
	@Column(name = "SINCRONIZADO")
	private String sincronizado;

	public Integer getIdVisita() {
		return idVisita;
	}

	public void setIdVisita(Integer idVisita) {
		this.idVisita = idVisita;
	}

	public Integer getIdVisitaMarcacao() {
		return idVisitaMarcacao;
	}

	public void setIdVisitaMarcacao(Integer idVisitaMarcacao) {
		this.idVisitaMarcacao = idVisitaMarcacao;
	}

	public Integer getIdVisitaFoto() {
		return idVisitaFoto;
	}

	public void setIdVisitaFoto(Integer idVisitaFoto) {
		this.idVisitaFoto = idVisitaFoto;
	}

	public Integer getIdVisitaRemoto() {
		return idVisitaRemoto;
	}

	public void setIdVisitaRemoto(Integer idVisitaRemoto) {
		this.idVisitaRemoto = idVisitaRemoto;
	}

	public Integer getContador() {
		return contador;
	}

	public void setContador(Integer contador) {
		this.contador = contador;
	}

	public Integer getIdMarcacao() {
		return idMarcacao;
	}

	public void setIdMarcacao(Integer idMarcacao) {
		this.idMarcacao = idMarcacao;
	}

	public String getSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(String sincronizado) {
		this.sincronizado = sincronizado;
	}

}
