/*
 * Carries one pre-scheduling record as a serializable bean, holding references to a service order,
 * a promoter and a PDV classification object alongside plain ids, registration and scheduling
 * dates and an acceptance flag. Accessors store and return values unchanged, and toString builds a
 * bracketed summary of part of the state.
 */
package br.zaldetro.controlmobile.vos;

import java.io.Serializable;
import java.util.Date;

public class PreAgendamentoVO implements Serializable {
	
	private Integer idPreAgendamento;
	
	private Integer idMontadora;
	
	private OrdemServicoVO ordemServico;
	
	private PromotorVO promotor;
	
	private Date dataCadastro;
	
	private Date dataAgendamento;
	
	/**
	 * Kept alongside classificacaoPdv; the setters do not keep the id and the object in step, so
	 * callers must set both.
	 */
	private Integer idClassificacaoPdv;
	
	/**
	 * Boolean wrapper, so it has three states: null until set, then true or false.
	 */
	private Boolean aceitou;
	
	private ClassificacaoPdvVO classificacaoPdv;
	
	public OrdemServicoVO getOrdemServico() {
		return ordemServico;
	}
	public void setOrdemServico(OrdemServicoVO ordemServico) {
		this.ordemServico = ordemServico;
	}
	public Integer getIdPreAgendamento() {
		return idPreAgendamento;
	}
	public void setIdPreAgendamento(Integer idPreAgendamento) {
		this.idPreAgendamento = idPreAgendamento;
	}
	public Integer getIdMontadora() {
		return idMontadora;
	}
	public void setIdMontadora(Integer idMontadora) {
		this.idMontadora = idMontadora;
	}
	public PromotorVO getPromotor() {
		return promotor;
	}
	public void setPromotor(PromotorVO promotor) {
		this.promotor = promotor;
	}
	public Date getDataCadastro() {
		return dataCadastro;
	}
	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}
	public Date getDataAgendamento() {
		return dataAgendamento;
	}
	public void setDataAgendamento(Date dataAgendamento) {
		this.dataAgendamento = dataAgendamento;
	}
	public Integer getIdClassificacaoPdv() {
		return idClassificacaoPdv;
	}
	public void setIdClassificacaoPdv(Integer idClassificacaoPdv) {
		this.idClassificacaoPdv = idClassificacaoPdv;
	}
	public Boolean getAceitou() {
		return aceitou;
	}
	public void setAceitou(Boolean aceitou) {
		this.aceitou = aceitou;
	}
	public ClassificacaoPdvVO getClassificacaoPdv() {
		return classificacaoPdv;
	}
	public void setClassificacaoPdv(ClassificacaoPdvVO classificacaoPdv) {
		this.classificacaoPdv = classificacaoPdv;
	}
	
	@Override
	public String toString() {
		
		// Only ordemServico, idPreAgendamento, idMontadora, promotor and dataCadastro appear;
		// string concatenation prints unset fields as null and calls toString on the nested
		// objects.
		return "[ordemServico = " + ordemServico + ", idPreAgendamento = " + idPreAgendamento +
				", idMontadora = " + idMontadora + ", promotor = " + promotor + ", dataCadastro = "+ dataCadastro +
				"]";
		
	}

	
}
