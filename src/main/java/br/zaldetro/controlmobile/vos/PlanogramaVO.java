/*
 * Maps one PLANOGRAMA row with a caller-supplied key, company id, title and description, plus a
 * list of PlanogramaItemVO items that has no @Column and so stays outside the row mapping.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "PLANOGRAMA")
public class PlanogramaVO implements Serializable {

	private static final long serialVersionUID = 1903787259509997798L;

	/**
	 * No autoincrement: the key comes from whoever sets it, and saving a second object with an
	 * existing id clashes with the first row's primary key.
	 */
	@Column(primary = true, name = "ID_PLANOGRAMA")
	private Integer idPlanograma;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	@Column(name = "TITULO")
	private String titulo;
	@Column(name = "DESCRICAO")
	private String descricao;
	/**
	 * Held by reference: setItens keeps the given list and getItens returns that same list.
	 */
	private List<PlanogramaItemVO> itens;

	public Integer getIdPlanograma() {
		return idPlanograma;
	}
	public void setIdPlanograma(Integer idPlanograma) {
		this.idPlanograma = idPlanograma;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public String getTitulo() {
		return titulo;
	}
	public void setTitulo(String titulo) {
		this.titulo = titulo;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
	public List<PlanogramaItemVO> getItens() {
		return itens;
	}
	public void setItens(List<PlanogramaItemVO> itens) {
		this.itens = itens;
	}
}
