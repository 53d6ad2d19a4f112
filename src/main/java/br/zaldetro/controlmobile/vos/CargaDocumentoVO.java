/*
 * Maps one CARGA_DOCUMENTO row: a document of a load with its number, date, volume count and
 * delivery state. The id columns tie it to its load and to delivery records. cliente is not a
 * column and holds the matching CargaClienteVO only when a caller attaches it.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "CARGA_DOCUMENTO")
public class CargaDocumentoVO implements Serializable {

	private static final long serialVersionUID = 3314179343844096068L;

	/**
	 * No autoincrement, so the id set on the object is the one stored.
	 */
	@Column(primary = true, name = "ID_CARGA_DOCUMENTO")
	private Integer idCargaDocumento;
	@Column(name = "ID_CARGA")
	private Integer idCarga;
	@Column(name = "NRO_DOCUMENTO")
	private String nroDocumento;
	@Column(name = "DATA_DOCUMENTO")
	private Date dataDocumento;
	@Column(name = "QTD_VOLUMES")
	private Integer qtdVolumes;
	@Column(name = "CODIGO_INTERNO_CARGA")
	private String codigoInternoCarga;
	/**
	 * Nullable Integer, unlike the primitive local id below, so "no delivery" reads as null here
	 * but as 0 there.
	 */
	@Column(name = "ID_ENTREGA_DOCUMENTO")
	private Integer idEntregaDocumento;
	/**
	 * A primitive, so a document no local delivery has touched reads 0, the value CargaDAO tests
	 * before overwriting a stored document.
	 */
	@Column(name = "ID_ENTREGA_DOCUMENTO_LOCAL")
	private int idEntregaDocumentoLocal;
	@Column(name = "DATA_DEVOLUCAO")
	private Date dataDevolucao;
	/**
	 * Boolean wrapper, so a row can be true, false or null; unboxing a null here throws
	 * NullPointerException.
	 */
	@Column(name = "ENTREGUE")
	private Boolean entregue;
	private CargaClienteVO cliente;

	public Integer getIdCargaDocumento() {
		return idCargaDocumento;
	}
	public void setIdCargaDocumento(Integer idCargaDocumento) {
		this.idCargaDocumento = idCargaDocumento;
	}
	public Integer getIdCarga() {
		return idCarga;
	}
	public void setIdCarga(Integer idCarga) {
		this.idCarga = idCarga;
	}
	public String getNroDocumento() {
		return nroDocumento;
	}
	public void setNroDocumento(String nroDocumento) {
		this.nroDocumento = nroDocumento;
	}
	public Date getDataDocumento() {
		return dataDocumento;
	}
	public void setDataDocumento(Date dataDocumento) {
		this.dataDocumento = dataDocumento;
	}
	public Integer getQtdVolumes() {
		return qtdVolumes;
	}
	public void setQtdVolumes(Integer qtdVolumes) {
		this.qtdVolumes = qtdVolumes;
	}
	public String getCodigoInternoCarga() {
		return codigoInternoCarga;
	}
	public void setCodigoInternoCarga(String codigoInternoCarga) {
		this.codigoInternoCarga = codigoInternoCarga;
	}
	public Integer getIdEntregaDocumento() {
		return idEntregaDocumento;
	}
	public void setIdEntregaDocumento(Integer idEntregaDocumento) {
		this.idEntregaDocumento = idEntregaDocumento;
	}
	public int getIdEntregaDocumentoLocal() {
		return idEntregaDocumentoLocal;
	}
	/**
	 * An int parameter means null cannot be passed; a value never set stays 0.
	 */
	public void setIdEntregaDocumentoLocal(int idEntregaDocumentoLocal) {
		this.idEntregaDocumentoLocal = idEntregaDocumentoLocal;
	}
	public Date getDataDevolucao() {
		return dataDevolucao;
	}
	public void setDataDevolucao(Date dataDevolucao) {
		this.dataDevolucao = dataDevolucao;
	}
	/**
	 * Returns the wrapper as stored, without turning null into false.
	 */
	public Boolean getEntregue() {
		return entregue;
	}
	public void setEntregue(Boolean entregue) {
		this.entregue = entregue;
	}
	public CargaClienteVO getCliente() {
		return cliente;
	}
	public void setCliente(CargaClienteVO cliente) {
		this.cliente = cliente;
	}
}
