/*
 * Maps one DESLOCAMENTO row: a promoter's trip by a transport type, with start and end time,
 * odometer readings, photos with their rotation angles, a value and a sync flag. Two unmapped
 * fields ride along for the file-writing and sending steps named on them.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "DESLOCAMENTO")
public class DeslocamentoVO implements Serializable {

	private static final long serialVersionUID = 2133122059525585682L;

	/**
	 * Among these classes only this and FeriadoVO.ID request autoincrement, so the database
	 * supplies the id on insert and the field can be null before that.
	 */
	@Column(autoincrement = true, primary = true, name = "ID_DESLOCAMENTO")
	private Integer idDeslocamento;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	@Column(name = "ID_PROMOTOR")
	private Integer idPromotor;
	/**
	 * Only the id is stored; the tipoTransporte object further down is a separate field that this
	 * class does not keep in step with it.
	 */
	@Column(name = "ID_TIPO_TRANSPORTE")
	private Integer idTipoTransporte;
	@Column(name = "DATA_INICIO")
	private Date dataInicio;
	@Column(name = "DATA_FIM")
	private Date dataFim;
	/**
	 * Nullable Integers, so a distance taken as kmFim - kmInicio throws on unboxing while either
	 * reading is unset.
	 */
	@Column(name = "KM_INICIO")
	private Integer kmInicio;
	@Column(name = "KM_FIM")
	private Integer kmFim;
	/**
	 * Float wrapper, nullable like the readings above and subject to binary floating-point
	 * rounding.
	 */
	@Column(name = "VALOR")
	private Float valor;
	/**
	 * fotoInicio and fotoFim pair by suffix with anguloRotacaoInicio and anguloRotacaoFim, while
	 * foto has no angle column of its own.
	 */
	@Column(name = "FOTO")
	private String foto;
	@Column(name = "FOTO_INICIO")
	private String fotoInicio;
	@Column(name = "FOTO_FIM")
	private String fotoFim;
	/**
	 * Nullable Integer angles, which this class does not restrict to any range.
	 */
	@Column(name = "ANGULO_ROTACAO_INICIO")
	private Integer anguloRotacaoInicio;
	@Column(name = "ANGULO_ROTACAO_FIM")
	private Integer anguloRotacaoFim;
	/**
	 * Kept as a String rather than a Boolean, so the text that marks a synced row is decided
	 * outside this class.
	 */
	@Column(name = "SINCRONIZADO")
	private String sincronizado;
	/**
	 * Not columns: the photo bytes are written to a file by DeslocamentoDAO, and the transport type
	 * only travels in the queue message.
	 */
	private byte[] dadosFoto;
	private TipoTransporteVO tipoTransporte;

	public Integer getIdDeslocamento() {
		return idDeslocamento;
	}
	public void setIdDeslocamento(Integer idDeslocamento) {
		this.idDeslocamento = idDeslocamento;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public Integer getIdPromotor() {
		return idPromotor;
	}
	public void setIdPromotor(Integer idPromotor) {
		this.idPromotor = idPromotor;
	}
	public Integer getIdTipoTransporte() {
		return idTipoTransporte;
	}
	public void setIdTipoTransporte(Integer idTipoTransporte) {
		this.idTipoTransporte = idTipoTransporte;
	}
	public Date getDataInicio() {
		return dataInicio;
	}
	public void setDataInicio(Date dataInicio) {
		this.dataInicio = dataInicio;
	}
	public Date getDataFim() {
		return dataFim;
	}
	public void setDataFim(Date dataFim) {
		this.dataFim = dataFim;
	}
	public Integer getKmInicio() {
		return kmInicio;
	}
	public void setKmInicio(Integer kmInicio) {
		this.kmInicio = kmInicio;
	}
	public Integer getKmFim() {
		return kmFim;
	}
	public void setKmFim(Integer kmFim) {
		this.kmFim = kmFim;
	}
	public Float getValor() {
		return valor;
	}
	public void setValor(Float valor) {
		this.valor = valor;
	}
	public String getFoto() {
		return foto;
	}
	public void setFoto(String foto) {
		this.foto = foto;
	}
	public String getFotoInicio() {
		return fotoInicio;
	}
	public void setFotoInicio(String fotoInicio) {
		this.fotoInicio = fotoInicio;
	}
	public String getFotoFim() {
		return fotoFim;
	}
	public void setFotoFim(String fotoFim) {
		this.fotoFim = fotoFim;
	}
	public Integer getAnguloRotacaoInicio() {
		return anguloRotacaoInicio;
	}
	public void setAnguloRotacaoInicio(Integer anguloRotacaoInicio) {
		this.anguloRotacaoInicio = anguloRotacaoInicio;
	}
	public Integer getAnguloRotacaoFim() {
		return anguloRotacaoFim;
	}
	public void setAnguloRotacaoFim(Integer anguloRotacaoFim) {
		this.anguloRotacaoFim = anguloRotacaoFim;
	}
	public String getSincronizado() {
		return sincronizado;
	}
	public void setSincronizado(String sincronizado) {
		this.sincronizado = sincronizado;
	}
	public byte[] getDadosFoto() {
		return dadosFoto;
	}
	public void setDadosFoto(byte[] dadosFoto) {
		// The array reference is stored as given, not copied, so later changes by the caller show
		// up here.
		this.dadosFoto = dadosFoto;
	}
	public TipoTransporteVO getTipoTransporte() {
		return tipoTransporte;
	}
	public void setTipoTransporte(TipoTransporteVO tipoTransporte) {
		this.tipoTransporte = tipoTransporte;
	}
}
