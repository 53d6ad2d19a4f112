/*
 * Maps CLASSIFICACAO_PDV rows, each a description scoped to a company by ID_EMPRESA.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "CLASSIFICACAO_PDV")
public class ClassificacaoPdvVO implements Serializable {

	private static final long serialVersionUID = 327634612236512465L;

	/**
	 * Primary key with no autoincrement, so its value is whatever was set before saving.
	 */
	@Column(primary = true, name = "ID_CLASSIFICACAO_PDV")
	private Integer idClassificacaoPdv;
	/**
	 * Uses the same ID_EMPRESA column name as OcorrenciaVO, MarcacaoVO and EmpresaVO to link to
	 * the owning company.
	 */
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	@Column(name = "DESCRICAO")
	private String descricao;

	public Integer getIdClassificacaoPdv() {
		return idClassificacaoPdv;
	}
	public void setIdClassificacaoPdv(Integer idClassificacaoPdv) {
		this.idClassificacaoPdv = idClassificacaoPdv;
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
