package br.zaldetro.controlmobile.vos;

import java.util.Date;

/**
 * Has no hadi annotations. Each instance is one position fix for a promotor.
 */
public class PromotorLocalizacaoVO {

	private String _ID;
	private Integer idPromotor;
	private Date dataHora;
	/**
	 * Coordinates are kept as text, not numbers. Callers parse them before doing any arithmetic.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Primitive boolean, so the no-arg constructor leaves it false, meaning not yet synchronized.
	 */
	private boolean sincronizado;
	/**
	 * Speed, accuracy and bearing are Float wrappers and may be null when the fix did not supply
	 * them.
	 */
	private Float velocidade;
	private Float precisao;
	private Float bearing;

	public PromotorLocalizacaoVO() {

	}

	/**
	 * @param _ID
	 * @param idPromotor
	 * @param dataHora
	 * @param latitude
	 * @param longitude
	 * @param velocidade
	 * @param precisao
	 * @param bearing
	 * @param sincronizado
	 */
	public PromotorLocalizacaoVO(String _ID, Integer idPromotor, Date dataHora, String latitude, String longitude,
			Float velocidade, Float precisao, Float bearing, boolean sincronizado) {
		// Note the argument order: sincronizado comes last, after bearing, even though its field
		// is declared before velocidade.
		super();
		this._ID = _ID;
		this.idPromotor = idPromotor;
		this.dataHora = dataHora;
		this.latitude = latitude;
		this.longitude = longitude;
		this.sincronizado = sincronizado;
		this.velocidade = velocidade;
		this.precisao = precisao;
		this.bearing = bearing;
	}

	/**
	 * @return the _ID
	 */
	public String get_ID() {
		return _ID;
	}

	/**
	 * @param _ID the _ID to set
	 */
	public void set_ID(String _ID) {
		this._ID = _ID;
	}

	/**
	 * @return the idPromotor
	 */
	public Integer getIdPromotor() {
		return idPromotor;
	}

	/**
	 * @param idPromotor the idPromotor to set
	 */
	public void setIdPromotor(Integer idPromotor) {
		this.idPromotor = idPromotor;
	}

	/**
	 * @return the dataHora
	 */
	public Date getDataHora() {
		return dataHora;
	}

	/**
	 * @param dataHora the dataHora to set
	 */
	public void setDataHora(Date dataHora) {
		this.dataHora = dataHora;
	}

	/**
	 * @return the latitude
	 */
	public String getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return the longitude
	 */
	public String getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return the velocidade
	 */
	public Float getVelocidade() {
		return velocidade;
	}

	/**
	 * @param velocidade the velocidade to set
	 */
	public void setVelocidade(Float velocidade) {
		this.velocidade = velocidade;
	}

	/**
	 * @return the precisao
	 */
	public Float getPrecisao() {
		return precisao;
	}

	/**
	 * @param precisao the precisao to set
	 */
	public void setPrecisao(Float precisao) {
		this.precisao = precisao;
	}

	/**
	 * @return the bearing
	 */
	public Float getBearing() {
		return bearing;
	}

	/**
	 * @param bearing the bearing to set
	 */
	public void setBearing(Float bearing) {
		this.bearing = bearing;
	}

	public boolean isSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(boolean sincronizado) {
		this.sincronizado = sincronizado;
	}

}
