/*
 * Holds one pairing of a visit with an idOcorrencia value, which Hadi maps onto the
 * VISITA_OCORRENCIA table through plain getters and setters. Unlike the photo and marking classes,
 * it has no Jackson annotations.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "VISITA_OCORRENCIA")
public class VisitaOcorrenciaVO implements Serializable {

	private static final long serialVersionUID = 8076240489187256633L;

	/**
	 * Local row key from the autoincrement column ID; sincronizado below is a String here, not a
	 * Boolean.
	 */
	@Column(autoincrement = true, primary = true, name = "ID")
	private Integer id;
	@Column(name = "ID_VISITA")
	private Integer idVisita;
	@Column(name = "ID_VISITA_REMOTO")
	private Integer idVisitaRemoto;
	@Column(name = "ID_OCORRENCIA")
	private Integer idOcorrencia;
	@Column(name = "SINCRONIZADO")
	private String sincronizado;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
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

	public Integer getIdOcorrencia() {
		return idOcorrencia;
	}

	public void setIdOcorrencia(Integer idOcorrencia) {
		this.idOcorrencia = idOcorrencia;
	}

	public String getSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(String sincronizado) {
		this.sincronizado = sincronizado;
	}

}
