/*
 * Carries the aplicativos strings, an update date and a promoter id in one plain holder with no
 * persistence annotations.
 */
package br.zaldetro.controlmobile.vos;

import java.util.Date;
import java.util.List;

public class ListaAplicativos{

	private List<String> 	aplicativos;
	private Date			dataAtualizacao;
	private Integer 		idPromotor;

	public Integer getIdPromotor() {
		return idPromotor;
	}

	public void setIdPromotor(Integer idPromotor) {
		this.idPromotor = idPromotor;
	}

	/**
	 * Returns the stored list itself, not a copy, so changes made by the caller show up in this
	 * object.
	 */
	public List<String> getAplicativos() {
		return aplicativos;
	}

	public void setAplicativos(List<String> aplicativos) {
		this.aplicativos = aplicativos;
	}

	public Date getDataAtualizacao() {
		return dataAtualizacao;
	}

	public void setDataAtualizacao(Date dataAtualizacao) {
		this.dataAtualizacao = dataAtualizacao;
	}

}
