/*
 * Carries one CARGA record between the local database and the rest of the app. The @Table and
 * @Column annotations from the hadi library name the table and the column each field maps to. Each
 * field is read and written through a plain getter and setter pair, with no checks or conversion.
 * All fields are boxed types or references, so any of them is null until set. The documentos list
 * sits beside the columns without a @Column annotation and holds CargaDocumentoVO children that
 * travel with the object.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

@Table(name = "CARGA")
public class CargaVO implements Serializable {

	/**
	 * Fixed version id; while it stays unchanged, Java serialization accepts streams written by
	 * earlier builds of this class even after compatible field changes.
	 */
	private static final long serialVersionUID = -2474491542649804847L;

	/**
	 * Primary key column with no autoincrement flag, unlike the keys on ERRO_ASSISTENTE and
	 * EVENTO_LOG, so the stored key is whatever value was passed to setIdCarga.
	 */
	@Column(name = "ID_CARGA", primary = true)
	private Integer idCarga;
	
	@Column(name = "CODIGO_INTERNO")
	private String codigoInterno;
	
	@Column(name = "ORIGEM_CARGA")
	private String origemCarga;
	
	@Column(name = "DATA_MONTAGEM")
	private Date dataMontagem;
	
	@Column(name = "USUARIO_MONTAGEM")
	private String usuarioMontagem;
	
	@Column(name = "PREVISAO_COLETA")
	private Date previsaoColeta;
	
	@Column(name = "DATA_COLETA")
	private Date dataColeta;
	
	@Column(name = "PREVISAO_ENTREGA")
	private Date previsaoEntrega;
	
	@Column(name = "DATA_ENTREGA")
	private Date dataEntrega;
	
	@Column(name = "ID_ENTREGADOR")
	private Integer idEntregador;
	
	@Column(name = "NOME_ENTREGADOR")
	private String nomeEntregador;
	
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	
	@Column(name = "SITUACAO")
	private String situacao;
	
	@Column(name = "DATA_CADASTRO")
	private Date dataCadastro;
	
	@Column(name = "ID_USUARIO_CADASTRO")
	private Integer idUsuarioCadastro;
	
	/**
	 * Typed as String even though idUsuarioCadastro is an Integer, so the two user ids cannot be
	 * compared or copied without conversion.
	 */
	@Column(name = "ID_USUARIO_MONTAGEM")
	private String idUsuarioMontagem;
	
	@Column(name = "ID_ENTREGA_DOCUMENTO")
	private Integer idEntregaDocumento;
	
	@Column(name = "ID_USUARIO_CANCELAMENTO")
	private Integer idUsuarioCancelamento;
	
	@Column(name = "USUARIO_CANCELAMENTO")
	private String usuarioCancelamento;
	
	@Column(name = "DATA_CANCELAMENTO")
	private Date dataCancelamento;
	
	/**
	 * Stored count kept separately from the documentos list; no code here updates one when the
	 * other changes, so a caller that sets the list must also set this count for the two to agree.
	 */
	@Column(name = "QTD_DOCUMENTOS")
	private Integer qtdDocumentos;
	
	private List<CargaDocumentoVO> documentos;

	public Integer getIdCarga() {
		return idCarga;
	}

	public void setIdCarga(Integer idCarga) {
		this.idCarga = idCarga;
	}

	public String getCodigoInterno() {
		return codigoInterno;
	}

	public void setCodigoInterno(String codigoInterno) {
		this.codigoInterno = codigoInterno;
	}

	public String getOrigemCarga() {
		return origemCarga;
	}

	public void setOrigemCarga(String origemCarga) {
		this.origemCarga = origemCarga;
	}

	public Date getDataMontagem() {
		return dataMontagem;
	}

	/**
	 * Stores the caller's Date reference itself rather than a copy, so later mutation of that Date
	 * through either side changes this field too; every Date getter and setter here behaves the
	 * same way.
	 */
	public void setDataMontagem(Date dataMontagem) {
		this.dataMontagem = dataMontagem;
	}

	public String getUsuarioMontagem() {
		return usuarioMontagem;
	}

	public void setUsuarioMontagem(String usuarioMontagem) {
		this.usuarioMontagem = usuarioMontagem;
	}

	public Date getPrevisaoColeta() {
		return previsaoColeta;
	}

	public void setPrevisaoColeta(Date previsaoColeta) {
		this.previsaoColeta = previsaoColeta;
	}

	public Date getDataColeta() {
		return dataColeta;
	}

	public void setDataColeta(Date dataColeta) {
		this.dataColeta = dataColeta;
	}

	public Date getPrevisaoEntrega() {
		return previsaoEntrega;
	}

	public void setPrevisaoEntrega(Date previsaoEntrega) {
		this.previsaoEntrega = previsaoEntrega;
	}

	public Date getDataEntrega() {
		return dataEntrega;
	}

	public void setDataEntrega(Date dataEntrega) {
		this.dataEntrega = dataEntrega;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public Date getDataCadastro() {
		return dataCadastro;
	}

	public void setDataCadastro(Date dataCadastro) {
		this.dataCadastro = dataCadastro;
	}

	public Integer getIdUsuarioCadastro() {
		return idUsuarioCadastro;
	}

	public void setIdUsuarioCadastro(Integer idUsuarioCadastro) {
		this.idUsuarioCadastro = idUsuarioCadastro;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public String getIdUsuarioMontagem() {
		return idUsuarioMontagem;
	}

	public void setIdUsuarioMontagem(String idUsuarioMontagem) {
		this.idUsuarioMontagem = idUsuarioMontagem;
	}

	public List<CargaDocumentoVO> getDocumentos() {
		return documentos;
	}

	/**
	 * Keeps the given list reference, so adding to or removing from it afterwards, here or by the
	 * caller, changes what getDocumentos returns.
	 */
	public void setDocumentos(List<CargaDocumentoVO> documentos) {
		this.documentos = documentos;
	}

	public Integer getIdEntregaDocumento() {
		return idEntregaDocumento;
	}

	public void setIdEntregaDocumento(Integer idEntregaDocumento) {
		this.idEntregaDocumento = idEntregaDocumento;
	}

	public Integer getIdUsuarioCancelamento() {
		return idUsuarioCancelamento;
	}

	public void setIdUsuarioCancelamento(Integer idUsuarioCancelamento) {
		this.idUsuarioCancelamento = idUsuarioCancelamento;
	}

	public String getUsuarioCancelamento() {
		return usuarioCancelamento;
	}

	public void setUsuarioCancelamento(String usuarioCancelamento) {
		this.usuarioCancelamento = usuarioCancelamento;
	}

	public Date getDataCancelamento() {
		return dataCancelamento;
	}

	public void setDataCancelamento(Date dataCancelamento) {
		this.dataCancelamento = dataCancelamento;
	}

	public Integer getIdEntregador() {
		return idEntregador;
	}

	public void setIdEntregador(Integer idEntregador) {
		this.idEntregador = idEntregador;
	}

	public String getNomeEntregador() {
		return nomeEntregador;
	}

	public void setNomeEntregador(String nomeEntregador) {
		this.nomeEntregador = nomeEntregador;
	}

	public Integer getQtdDocumentos() {
		return qtdDocumentos;
	}

	public void setQtdDocumentos(Integer qtdDocumentos) {
		this.qtdDocumentos = qtdDocumentos;
	}
	
}
