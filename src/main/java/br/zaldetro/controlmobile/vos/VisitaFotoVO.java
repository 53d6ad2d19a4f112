/*
 * Holds one visit photo record, which Hadi maps onto the VISITA_FOTO table and Jackson reads and
 * writes as JSON. When JSON is read, unknown properties are ignored; when it is written, null and
 * empty values are left out, including a null or zero-length foto array. The raw bytes travel only
 * in foto, which has no column, while the table stores caminhoFoto, anguloRotacao and dataHoraFoto
 * next to the visit keys.
 */
package br.zaldetro.controlmobile.vos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Table(name = "VISITA_FOTO")
public class VisitaFotoVO implements Serializable {

	private static final long serialVersionUID = 7702395619379705734L;

	@Column(autoincrement = true, primary = true, name = "ID_VISITA_FOTO")
	private Integer idVisitaFoto;
	@Column(name = "ID_VISITA")
	private Integer idVisita;
	@Column(name = "ID_VISITA_REMOTO")
	private Integer idVisitaRemoto;
	@Column(name = "CONTADOR")
	private Integer contador;
	@Column(name = "ANGULO_ROTACAO")
	private Integer anguloRotacao;
	@Column(name = "CAMINHO_FOTO")
	private String caminhoFoto;
	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado;
	private byte[] foto = null;
	@Column(name = "DATA_HORA_FOTO")
	private Date dataHoraFoto;
	/**
	 * The default applies to the table column only; a new Java object still starts with tipoFoto
	 * null, and under NON_EMPTY a null or empty value is left out of JSON.
	 */
	@Column(name = "TIPO_FOTO", default_value = "F")
	private String tipoFoto;
	@Column(name = "ID_PRODUTO")
	private Integer idProduto;
	
	public Integer getIdVisitaFoto() {
		return idVisitaFoto;
	}
	public void setIdVisitaFoto(Integer idVisitaFoto) {
		this.idVisitaFoto = idVisitaFoto;
	}
	public Integer getIdVisita() {
		return idVisita;
	}
	public void setIdVisita(Integer idVisita) {
		this.idVisita = idVisita;
	}
	public Integer getIdVisitaRemoto() {
		return idVisitaRemoto;
	}
	public void setIdVisitaRemoto(Integer idVisitaRemoto) {
		this.idVisitaRemoto = idVisitaRemoto;
	}
	public Integer getContador() {
		return contador;
	}
	public void setContador(Integer contador) {
		this.contador = contador;
	}
	public Integer getAnguloRotacao() {
		return anguloRotacao;
	}
	public void setAnguloRotacao(Integer anguloRotacao) {
		this.anguloRotacao = anguloRotacao;
	}
	public String getCaminhoFoto() {
		return caminhoFoto;
	}
	public void setCaminhoFoto(String caminhoFoto) {
		this.caminhoFoto = caminhoFoto;
	}
	public Boolean getSincronizado() {
		return sincronizado;
	}
	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
	public byte[] getFoto() {
		return foto;
	}
	public void setFoto(byte[] foto) {
		this.foto = foto;
	}
	public Date getDataHoraFoto() {
		return dataHoraFoto;
	}
	public void setDataHoraFoto(Date dataHoraFoto) {
		this.dataHoraFoto = dataHoraFoto;
	}
	public String getTipoFoto() {
		return tipoFoto;
	}
	public void setTipoFoto(String tipoFoto) {
		this.tipoFoto = tipoFoto;
	}
	public Integer getIdProduto() {
		return idProduto;
	}
	public void setIdProduto(Integer idProduto) {
		this.idProduto = idProduto;
	}

}
