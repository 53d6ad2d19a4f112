/*
 * Maps a PESQUISA_VISITA row that records, for one visit and product, qtdEstoque and qtdGondola
 * quantities, a valor, an obrigatorio flag, an observacao and a sincronizado flag. Local visit ids
 * sit beside their remote counterparts. The long constructor fills most columns at once, and
 * removeValores later clears the measured values but keeps the ids. toString sums the two
 * quantities when both are present.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "PESQUISA_VISITA")
public class PesquisaVisitaVO implements Serializable {

	/**
	 * Integer key marked primary and autoincrement; neither constructor sets it, so it stays null
	 * until assigned.
	 */
	@Column(name = "ID_PESQUISA_VISITA", primary=true, autoincrement=true)
	private Integer idPesquisaVisita;

	@Column(name = "ID_PESQUISA_PRODUTO")
	private Integer idPesquisaProduto;

	@Column(name = "ID_VISITA")
	private Integer idVisita;

	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;

	@Column(name = "ID_PRODUTO")
	private Integer idProduto;

	@Column(name = "DATA_HORA")
	private Date dataHora;

	@Column(name = "QTD_ESTOQUE")
	private Integer qtdEstoque;

	@Column(name = "QTD_GONDOLA")
	private Integer qtdGondola;
	
	@Column(name = "VALOR")
	private Float valor;

	@Column(name = "OBRIGATORIO")
	private Boolean obrigatorio;
	
	@Column(name = "OBSERVACAO")
	private String observacao;
	
	/**
	 * A Boolean here, unlike the String sincronizado in MensagemVO, so it may be null, true or
	 * false.
	 */
	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado;
	
	@Column(name = "ID_PESQUISA_REMOTO")
	private Integer idPesquisaRemoto;
	
	@Column(name = "ID_VISITA_REMOTO")
	private Integer idVisitaRemoto;
	
	/**
	 * Fixed serial version, declared after the fields; its position has no effect on
	 * serialization.
	 */
	private static final long serialVersionUID = -272750147854013239L;

	/**
	 * Leaves every field null; the object is then filled through setters.
	 */
	public PesquisaVisitaVO(){
		
	}
	
    /**
     * Sets ten columns in one call, while idPesquisaVisita, idPesquisaProduto, observacao and
     * sincronizado stay null. idPesquisaRemoto comes first and idVisita comes before
     * idVisitaRemoto, so swapping these same-typed Integer arguments still compiles.
     */
    public PesquisaVisitaVO(
    		Integer idPesquisaRemoto,
			Integer idVisita,
			Integer idVisitaRemoto,
			Integer idEmpresa,
			Integer idProduto,
			Date 	dataHora,
			Integer qtdEstoque,
			Integer qtdGondola,
			Float 	valor,
			Boolean	obrigatorio
			){
    	this.idPesquisaRemoto=idPesquisaRemoto;
    	this.idVisitaRemoto=idVisitaRemoto;
		this.idVisita   =idVisita    ;
		this.idEmpresa =idEmpresa   ;
		this.idProduto =idProduto   ;
		this.dataHora	=dataHora	;
		this.qtdEstoque=qtdEstoque  ;
		this.qtdGondola=qtdGondola  ;
		this.valor     =valor       ;  
		this.obrigatorio=obrigatorio;
    }
    
	public Integer getIdPesquisaVisita() {
		return idPesquisaVisita;
	}

	public void setIdPesquisaVisita(Integer idPesquisaVisita) {
		this.idPesquisaVisita = idPesquisaVisita;
	}

	public Integer getIdVisitaRemoto() {
		return idVisitaRemoto;
	}

	public void setIdVisitaRemoto(Integer idVisitaRemoto) {
		this.idVisitaRemoto = idVisitaRemoto;
	}

	public Integer getIdPesquisaRemoto() {
		return idPesquisaRemoto;
	}

	public void setIdPesquisaRemoto(Integer idPesquisaRemoto) {
		this.idPesquisaRemoto = idPesquisaRemoto;
	}

	public Integer getIdPesquisaProduto() {
		return idPesquisaProduto;
	}

	public void setIdPesquisaProduto(Integer idPesquisaProduto) {
		this.idPesquisaProduto = idPesquisaProduto;
	}

	public Integer getIdVisita() {
		return idVisita;
	}

	public void setIdVisita(Integer idVisita) {
		this.idVisita = idVisita;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public Integer getIdProduto() {
		return idProduto;
	}

	public void setIdProduto(Integer idProduto) {
		this.idProduto = idProduto;
	}

	public Date getDataHora() {
		return dataHora;
	}

	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}

	public Float getValor() {
		return valor;
	}

	public void setValor(Float valor) {
		this.valor = valor;
	}

	public Boolean getObrigatorio() {
		return obrigatorio;
	}

	public void setObrigatorio(Boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public Integer getQtdGondola() {
		return qtdGondola;
	}

	public void setQtdGondola(Integer qtdGondola) {
		this.qtdGondola = qtdGondola;
	}

	public Integer getQtdEstoque() {
		return qtdEstoque;
	}

	public void setQtdEstoque(Integer qtdEstoque) {
		this.qtdEstoque = qtdEstoque;
	}

	public Boolean getSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}

	@Override
	public String toString() {
		// quantidade is qtdEstoque + qtdGondola when both are set, so 3 and 5 print 8. Otherwise
		// the two are joined as text: 3 and null print "3null", and null and null print
		// "nullnull". The label reads VisitaProdutoVO, and the produto key shows
		// idPesquisaProduto.
		return "VisitaProdutoVO [idVisita=" + idVisita + ", produto=" + idPesquisaProduto + ", idEmpresa=" + idEmpresa
				+ ", idProduto=" + idProduto + ", quantidade="
				+ (qtdEstoque != null && qtdGondola != null ? String.valueOf(qtdEstoque + qtdGondola) : qtdEstoque + "" + qtdGondola)
				+ ", valor=" + valor + ", obrigatorio="
				+ obrigatorio + "]";
	}

	/**
	 * Nulls only qtdEstoque, valor and qtdGondola. The ids, dataHora, obrigatorio, observacao and
	 * sincronizado are kept, and toString afterwards prints quantidade as "nullnull".
	 */
	public void removeValores() {
		this.qtdEstoque = null;
		this.valor = null;
		this.qtdGondola = null;
	}

}
