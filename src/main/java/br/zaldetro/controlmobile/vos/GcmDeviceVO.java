/*
 * Holds a device registration made of idUsuario, tipoApk, regId and dataRegistro; it carries no
 * hadi annotations, so it is a plain Serializable value object rather than a declared table.
 */
package br.zaldetro.controlmobile.vos;

import java.io.Serializable;
import java.util.Date;

public class GcmDeviceVO implements Serializable {
	
	private static final long serialVersionUID = 7505831425646783451L;
	
	private Integer idUsuario;
	private String tipoApk;
	private String regId;
	private Date dataRegistro;

	public GcmDeviceVO(){

	}

	/**
	 * Assigns all four fields in one call, while the no-argument constructor leaves every field
	 * null for the setters to fill.
	 */
	public GcmDeviceVO(Integer idUsuario, String tipoApk, String regId, Date dataRegistro) {
		this.idUsuario = idUsuario;
		this.tipoApk = tipoApk;
		this.regId = regId;
		this.dataRegistro = dataRegistro;
	}

	public Integer getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}

	public String getTipoApk() {
		return tipoApk;
	}

	public void setTipoApk(String tipoApk) {
		this.tipoApk = tipoApk;
	}

	public String getRegId() {
		return regId;
	}

	public void setRegId(String regId) {
		this.regId = regId;
	}

	public Date getDataRegistro() {
		return dataRegistro;
	}

	public void setDataRegistro(Date dataRegistro) {
		this.dataRegistro = dataRegistro;
	}
}
