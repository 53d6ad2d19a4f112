/*
 * Maps one OCORRENCIA row: a company's occurrence with a description, as OcorrenciasBox lists it.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "OCORRENCIA")
public class OcorrenciaVO implements Serializable {

	private static final long serialVersionUID = 5279879879476456913L;

	/**
	 * OcorrenciasBox compares this id with those already linked to the visit and passes the
	 * checked ones on when saving.
	 */
	@Column(primary = true, name = "ID_OCORRENCIA")
	private Integer idOcorrencia;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	/**
	 * Shown as the item text in the OcorrenciasBox dialog, in list order.
	 */
	@Column(name = "DESCRICAO")
	private String descricao;

	public Integer getIdOcorrencia() {
		return idOcorrencia;
	}
	public void setIdOcorrencia(Integer idOcorrencia) {
		this.idOcorrencia = idOcorrencia;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public String getDescricao() {
		return descricao;
	}
	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}
}
