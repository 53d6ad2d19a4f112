/*
 * Maps one row of the VISITA_PRODUTO table to a plain object through the hadi Table and Column
 * annotations, with each private field bound to the column named in its annotation. Every field
 * has a wrapper or reference type, so any column can come back as null. The getters and setters
 * only read and write the fields, with no checks or conversion. The class is Serializable, so a
 * whole instance can travel inside the produtos list of VisitaSincronizacaoVO.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name="VISITA_PRODUTO")
public class VisitaProdutoVO implements Serializable
{
	/**
	 * The mapping comes from the name string in each annotation, not from the Java field name.
	 * Renaming a field keeps its column, but editing a name string points the field at a different
	 * column.
	 */
	@Column(name="DATA_HORA")
	private Date dataHora;
	@Column(name="ID_EMPRESA")
	private Integer idEmpresa;
	@Column(name="ID_MOTIVO_EM_ESPERA")
	private Integer idMotivoEmEspera;
	@Column(name="ID_ORDEM_SERVICO_ITEM")
	private Integer idOrdemServicoItem;
	@Column(name="ID_PRODUTO")
	private Integer idProduto;
	/**
	 * This is the primary key, but unlike ID_LOCAL in VisitaQuestionarioItemVO it has no
	 * autoincrement flag, so the key is whatever setIdVisitaProduto stored.
	 */
	@Column(name="ID_VISITA_PRODUTO", primary=true)
	private Integer idVisitaProduto;
	@Column(name="ID_VISITA_REMOTO")
	private Integer idVisitaRemoto;
	/**
	 * This is Boolean, not boolean, so null is a third state beside true and false. Unboxing a
	 * null value into a primitive boolean throws NullPointerException.
	 */
	@Column(name="MONTADO")
	private Boolean montado;
	@Column(name="NOME")
	private String nome;
	@Column(name="OBSERVACAO")
	private String observacao;
	@Column(name="OBSERVACAO_VISITA_TECNICA")
	private String observacaoVisitaTecnica;
	/**
	 * Nothing here keeps quantidadeMontada at or below quantidade; the two counts are stored
	 * independently and callers must compare them if that matters.
	 */
	@Column(name="QUANTIDADE")
	private Integer quantidade;
	@Column(name="QUANTIDADE_MONTADA")
	private Integer quantidadeMontada;
	/**
	 * The same nullable Boolean rule as for montado applies to this flag.
	 */
	@Column(name="SINCRONIZADO")
	private Boolean sincronizado;
	@Column(name="VISITA_TECNICA")
	private String visitaTecnica;
	
	public Integer getIdVisitaProduto() {
		return idVisitaProduto;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public void setIdVisitaProduto(Integer idVisitaProduto) {
		this.idVisitaProduto = idVisitaProduto;
	}
	public Integer getIdVisitaRemoto() {
		return idVisitaRemoto;
	}
	public void setIdVisitaRemoto(Integer idVisitaRemoto) {
		this.idVisitaRemoto = idVisitaRemoto;
	}
	public Integer getIdProduto() {
		return idProduto;
	}
	public void setIdProduto(Integer idProduto) {
		this.idProduto = idProduto;
	}
	public Integer getIdMotivoEmEspera() {
		return idMotivoEmEspera;
	}
	public void setIdMotivoEmEspera(Integer idMotivoEmEspera) {
		this.idMotivoEmEspera = idMotivoEmEspera;
	}
	public Integer getIdOrdemServicoItem() {
		return idOrdemServicoItem;
	}
	public void setIdOrdemServicoItem(Integer idOrdemServicoItem) {
		this.idOrdemServicoItem = idOrdemServicoItem;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public Boolean getMontado() {
		return montado;
	}
	public void setMontado(Boolean montado) {
		this.montado = montado;
	}
	public Integer getQuantidade() {
		return quantidade;
	}
	public void setQuantidade(Integer quantidade) {
		this.quantidade = quantidade;
	}
	public Integer getQuantidadeMontada() {
		return quantidadeMontada;
	}
	public void setQuantidadeMontada(Integer quantidadeMontada) {
		this.quantidadeMontada = quantidadeMontada;
	}
	public String getObservacao() {
		return observacao;
	}
	public void setObservacao(String observacao) {
		this.observacao = observacao;
	}
	public String getVisitaTecnica() {
		return visitaTecnica;
	}
	public void setVisitaTecnica(String visitaTecnica) {
		this.visitaTecnica = visitaTecnica;
	}
	public String getObservacaoVisitaTecnica() {
		return observacaoVisitaTecnica;
	}
	/**
	 * Returns the Date object held in the field, not a copy, so mutating it changes this instance.
	 */
	public Date getDataHora() {
		return dataHora;
	}
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}
	public void setObservacaoVisitaTecnica(String observacaoVisitaTecnica) {
		this.observacaoVisitaTecnica = observacaoVisitaTecnica;
	}
	public Boolean getSincronizado() {
		return sincronizado;
	}
	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
	
	
}
