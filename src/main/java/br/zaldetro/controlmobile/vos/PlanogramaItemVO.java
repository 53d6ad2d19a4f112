/*
 * Holds one photo entry of a planogram as a plain serializable bean. The hadi annotations map its
 * fields onto the PLANOGRAMA_ITEM table, keyed by ID_PLANOGRAMA_ITEM, and the accessors only store
 * and return values, with no checks.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "PLANOGRAMA_ITEM")
public class PlanogramaItemVO implements Serializable {

	private static final long serialVersionUID = -8272433625611376146L;

	/**
	 * Links the item to its parent planogram; nothing here checks that the referenced row exists.
	 */
	@Column(name = "ID_PLANOGRAMA")
	private Integer idPlanograma;
	@Column(name = "ID_PLANOGRAMA_ITEM", primary=true)
	private Integer idPlanogramaItem;
	@Column(name = "URL_FOTO")
	private String urlFoto;
	
	
	public Integer getIdPlanograma() {
		return idPlanograma;
	}
	public void setIdPlanograma(Integer idPlanograma) {
		this.idPlanograma = idPlanograma;
	}
	public Integer getIdPlanogramaItem() {
		return idPlanogramaItem;
	}
	public void setIdPlanogramaItem(Integer idPlanogramaItem) {
		this.idPlanogramaItem = idPlanogramaItem;
	}
	public String getUrlFoto() {
		return urlFoto;
	}
	public void setUrlFoto(String urlFoto) {
		this.urlFoto = urlFoto;
	}

}
