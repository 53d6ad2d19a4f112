/*
 * Holds one DIAS_LIBERADO_PROMOTOR row as an idPromotor value paired with a Date, each exposed
 * through a plain getter and setter; neither column carries a primary flag.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "DIAS_LIBERADO_PROMOTOR")
public class DiasLiberadosPromotorVO implements Serializable {
	
	private static final long serialVersionUID = -2964964196797331188L;

	@Column(name = "ID_PROMOTOR")
	private Integer idPromotor;
	
	@Column(name = "DATA")
	private Date data;

	public Integer getIdPromotor() {
		return idPromotor;
	}

	public void setIdPromotor(Integer idPromotor) {
		this.idPromotor = idPromotor;
	}

	public Date getData() {
		return data;
	}

	public void setData(Date data) {
		this.data = data;
	}
	
}
