/*
 * Maps one row of the MENSAGEM table through hadi annotations and exposes every column with a
 * plain getter and setter. A locally generated key sits beside a separately stored idMensagem.
 * Sender and recipient are each kept as a user id plus a promoter id. The three Date fields and
 * the situacao and sincronizado strings are stored exactly as given, and the class sets none of
 * them itself.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "MENSAGEM") 
public class MensagemVO implements Serializable {

	/**
	 * A fixed serial version keeps Java serialization matching across edits to the class.
	 */
	private static final long serialVersionUID = -7649998131575403928L;
	
	/**
	 * Primitive long key marked primary and autoincrement; on a new object it reads 0 until a
	 * value is assigned.
	 */
	@Column(name="ID_MENSAGEM_LOCAL", primary=true, autoincrement=true)
	private long idMensagemLocal;
	
	/**
	 * A nullable Integer kept apart from the local key, so a row can exist while idMensagem is
	 * still null.
	 */
	@Column(name="ID_MENSAGEM")
	private Integer idMensagem;

	@Column(name="ID_EMPRESA")
	private Integer idEmpresa;

	@Column(name="ID_USUARIO_REMETENTE")
	private Integer idUsuarioRemetente;
	
	@Column(name="ID_PROMOTOR_REMETENTE")
	private Integer idPromotorRemetente;

	@Column(name="ID_USUARIO_DESTINATOARIO")
	private Integer idUsuarioDestinatario;

	@Column(name="ID_PROMOTOR_DESTINATARIO")
	private Integer idPromotorDestinatario;

	@Column(name="MENSAGEM")
	private String mensagem;

	@Column(name="SITUACAO")
	private String situacao;

	/**
	 * Each of the three dates is an independent nullable column, and each setter stores the Date
	 * reference as passed.
	 */
	@Column(name="DATA_PENDENTE")
	private Date dataPendente;
	
	@Column(name="DATA_NAO_LIDA")
	private Date dataNaoLida;
	
	@Column(name="DATA_LIDA")
	private Date dataLida;
	
	/**
	 * Stored as a String rather than a Boolean, unlike sincronizado in PesquisaVisitaVO, so
	 * comparisons must use the string values that callers write.
	 */
	@Column(name="SINCRONIZADO")
	private String sincronizado;

	public long getIdMensagemLocal() {
		return idMensagemLocal;
	}

	public void setIdMensagemLocal(long idMensagemLocal) {
		this.idMensagemLocal = idMensagemLocal;
	}

	public Integer getIdMensagem() {
		return idMensagem;
	}

	public void setIdMensagem(Integer idMensagem) {
		this.idMensagem = idMensagem;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public Integer getIdUsuarioRemetente() {
		return idUsuarioRemetente;
	}

	public void setIdUsuarioRemetente(Integer idUsuarioRemetente) {
		this.idUsuarioRemetente = idUsuarioRemetente;
	}

	public Integer getIdPromotorRemetente() {
		return idPromotorRemetente;
	}

	public void setIdPromotorRemetente(Integer idPromotorRemetente) {
		this.idPromotorRemetente = idPromotorRemetente;
	}

	public Integer getIdUsuarioDestinatario() {
		return idUsuarioDestinatario;
	}

	public void setIdUsuarioDestinatario(Integer idUsuarioDestinatario) {
		this.idUsuarioDestinatario = idUsuarioDestinatario;
	}

	public Integer getIdPromotorDestinatario() {
		return idPromotorDestinatario;
	}

	public void setIdPromotorDestinatario(Integer idPromotorDestinatario) {
		this.idPromotorDestinatario = idPromotorDestinatario;
	}

	public String getMensagem() {
		return mensagem;
	}

	public void setMensagem(String mensagem) {
		this.mensagem = mensagem;
	}

	public String getSituacao() {
		return situacao;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public Date getDataPendente() {
		return dataPendente;
	}

	public void setDataPendente(Date dataPendente) {
		this.dataPendente = dataPendente;
	}

	public Date getDataNaoLida() {
		return dataNaoLida;
	}

	public void setDataNaoLida(Date dataNaoLida) {
		this.dataNaoLida = dataNaoLida;
	}

	public Date getDataLida() {
		return dataLida;
	}

	public void setDataLida(Date dataLida) {
		this.dataLida = dataLida;
	}

	public String getSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(String sincronizado) {
		this.sincronizado =  sincronizado;
	}	
}
