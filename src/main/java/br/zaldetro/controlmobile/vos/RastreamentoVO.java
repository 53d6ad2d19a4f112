/*
 * Maps one RASTREAMENTO row: a generated key, a user id, a day number and a start and end time
 * held as text, so each row pairs one user and one day with a time window.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "RASTREAMENTO")
public class RastreamentoVO implements Serializable {

	private static final long serialVersionUID = -2902676177301837564L;

	@Column(autoincrement = true, primary = true, name = "ID_RASTREAMENTO")
	private Integer idRastreamento;
	@Column(name = "ID_USUARIO")
	private Integer idUsuario;
	/**
	 * Integer day value; the class sets no range and does not say which numbering it follows.
	 */
	@Column(name = "DIA")
	private Integer dia;
	/**
	 * Kept as "HH:mm:ss" text, not as a Date, because RastreamentoDAO compares the window with
	 * SQLite time(hora_inicio) and time(hora_fim).
	 */
	@Column(name = "HORA_INICIO")
	private String horaInicio;
	/**
	 * Same text form as horaInicio; a window of "08:00:00" to "18:00:00" is two separate strings,
	 * and nothing here checks that the end comes after the start.
	 */
	@Column(name = "HORA_FIM")
	private String horaFim;

	public Integer getIdRastreamento() {
		return idRastreamento;
	}
	public void setIdRastreamento(Integer idRastreamento) {
		this.idRastreamento = idRastreamento;
	}
	public Integer getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}
	public Integer getDia() {
		return dia;
	}
	public void setDia(Integer dia) {
		this.dia = dia;
	}
	public String getHoraInicio() {
		return horaInicio;
	}
	public void setHoraInicio(String horaInicio) {
		this.horaInicio = horaInicio;
	}
	public String getHoraFim() {
		return horaFim;
	}
	public void setHoraFim(String horaFim) {
		this.horaFim = horaFim;
	}
}
