/*
 * Maps the MOTIVO_EM_ESPERA table, whose only mapped column is its primary key
 * ID_MOTIVO_EM_ESPERA.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "MOTIVO_EM_ESPERA")
public class MotivoEmEsperaVO implements Serializable {

	private static final long serialVersionUID = 7828919978123068189L;

	/**
	 * No autoincrement, so the stored id is whatever was set.
	 */
	@Column(primary = true, name = "ID_MOTIVO_EM_ESPERA")
	private Integer idMotivoEmEspera;

	public Integer getIdMotivoEmEspera() {
		return idMotivoEmEspera;
	}
	public void setIdMotivoEmEspera(Integer idMotivoEmEspera) {
		this.idMotivoEmEspera = idMotivoEmEspera;
	}
}
