/*
 * Records one EVENTO_LOG entry: ids for the event, idPromotor, visita, PDV, product and transport
 * type, a latitude/longitude pair, start and end times, photos, values and sync and finish flags,
 * mapped to columns by hadi @Column annotations. Besides the column fields, it keeps four unmapped
 * ones: the raw bytes of the start and end photos, and the linked PromotorVO and EventoVO objects.
 * setIdEvento and setIdPromotor rebuild those links as fresh stubs, while setEvento and setUsuario
 * replace a link without touching the id, so the order of calls decides which one wins.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.util.Date;

@Table(name = "EVENTO_LOG")
public class EventoLogVO {

	/**
	 * Primitive int, so it reads 0 until the library or setIdLocal assigns it; getIdLocal boxes it
	 * into an Integer on each call.
	 */
	@Column(autoincrement=true, name = "ID_LOCAL", primary=true)
	private int idLocal;

	@Column(name = "ID_TIPO_TRANSPORTE")
	private Integer idTipoTransporte;
	
	@Column(name = "ID_EVENTO")
	private Integer idEvento;

	@Column(name = "ID_PROMOTOR")
	private Integer idPromotor;

	@Column(name = "ID_VISITA")
	private Integer idVisita;

	@Column(name = "ID_PDV")
	private Integer idPdv;
	
	@Column(name = "ID_PRODUTO")
	private Integer idProduto;

	@Column(name = "LATITUDE")
	private Double latitude;

	@Column(name = "LONGITUDE")
	private Double longitude;

	@Column(name = "DATA_HORA_EVENTO")
	private Date dataHoraEvento;

	@Column(name = "DATA_INICIO")
	private Date dataInicio;

	@Column(name = "DATA_FIM")
	private Date dataFim;

	@Column(name = "OBSERVACAO")
	private String observacao;

	@Column(name = "FOTO_INICIO")
	private String fotoInicio;

	@Column(name = "FOTO_FIM")
	private String fotoFim;

	@Column(name = "VALOR_INICIO")
	private String valorInicio;

	@Column(name = "VALOR_FIM")
	private String valorFim;

	/**
	 * Primitive boolean that defaults to false, unlike the boxed sincronizado and finalizado
	 * flags, which read null until set.
	 */
	@Column(name = "VALORES_IGUAIS")
	private boolean valoresIguais;

	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado;

	@Column(name = "FINALIZADO")
	private Boolean finalizado;

	@Column(name = "ANGULO_INICIO")
	private Integer anguloFotoInicio;

	@Column(name = "ANGULO_FIM")
	private Integer anguloFotoFim;

	private byte[] dadosFotoInicio;

	private byte[] dadosFotoFim;
	
	private PromotorVO usuario;

	private EventoVO evento;

	public Integer getIdLocal() {
		return idLocal;
	}

	/**
	 * The Integer argument is unboxed into the int field, so passing null throws
	 * NullPointerException.
	 */
	public void setIdLocal(Integer integer) {
		this.idLocal = integer;
	}

	public Integer getIdEvento() {
		return idEvento;
	}

	/**
	 * Replaces any evento set earlier with a new EventoVO whose only set field is idEvento.
	 * Example: setEvento(e), where e holds id 7, followed by setIdEvento(5) drops e and leaves a
	 * bare stub with id 5 whose Boolean flags all read null. setIdEvento(null) still builds a
	 * stub, with a null id.
	 */
	public void setIdEvento(Integer idEvento) {
		this.idEvento = idEvento;
		this.evento = new EventoVO();
		this.evento.setIdEvento(this.idEvento);
	}

	public Integer getIdPromotor() {
		return idPromotor;
	}

	/**
	 * Same pattern as setIdEvento: usuario becomes a new PromotorVO carrying only this idPromotor,
	 * and any object set earlier through setUsuario is discarded.
	 */
	public void setIdPromotor(Integer idPromotor) {
		this.idPromotor = idPromotor;
		this.usuario = new PromotorVO();
		this.usuario.setIdPromotor(this.idPromotor);
	}

	/**
	 * Does not update idPromotor, so as with setEvento, the link and the id field can end up
	 * holding different ids.
	 */
	public void setUsuario(PromotorVO usuario) {
		this.usuario = usuario;
	}

	/**
	 * Does not update idEvento. After setIdEvento(5) then setEvento(e) with e holding id 7,
	 * getIdEvento() still returns 5 while getEvento().getIdEvento() returns 7.
	 */
	public void setEvento(EventoVO evento) {
		this.evento = evento;
	}

	public EventoVO getEvento() {
		return evento;
	}

	public PromotorVO getUsuario() {
		return usuario;
	}

	public Date getDataHoraEvento() {
		return dataHoraEvento;
	}

	public void setDataHoraEvento(Date dataHoraEvento) {
		this.dataHoraEvento = dataHoraEvento;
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

	public String getValorInicio() {
		return valorInicio;
	}

	public void setValorInicio(String valorInicio) {
		this.valorInicio = valorInicio;
	}

	public String getValorFim() {
		return valorFim;
	}

	public void setValorFim(String valorFim) {
		this.valorFim = valorFim;
	}

	public Boolean getSincronizado() {
		return sincronizado;
	}

	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}

	public boolean isValoresIguais() {
		return valoresIguais;
	}

	public Integer getIdVisita() {
		return idVisita;
	}

	public void setIdVisita(Integer idVisita) {
		this.idVisita = idVisita;
	}

	public Integer getIdPdv() {
		return idPdv;
	}

	public void setIdPdv(Integer idPdv) {
		this.idPdv = idPdv;
	}

	public Integer getIdProduto() {
		return idProduto;
	}

	public void setIdProduto(Integer idProduto) {
		this.idProduto = idProduto;
	}

	public void setValoresIguais(boolean valoresIguais) {
		this.valoresIguais = valoresIguais;
	}

	public String getObservacao() {
		return observacao;
	}

	public void setObservacao(String observacao) {
		this.observacao = observacao;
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

	public byte[] getDadosFotoInicio() {
		return dadosFotoInicio;
	}

	public void setDadosFotoInicio(byte[] dadosFotoInicio) {
		this.dadosFotoInicio = dadosFotoInicio;
	}

	/**
	 * Reads the same dadosFotoFim array as getDadosFotoFim, returning the array itself rather than
	 * a copy.
	 */
	public byte[] getDadosFotFim() {
		return dadosFotoFim;
	}

	public void setDadosFotoFim(byte[] dadosFotoFim) {
		this.dadosFotoFim = dadosFotoFim;
	}

	public Integer getAnguloFotoFim() {
		return anguloFotoFim;
	}

	public void setAnguloFotoFim(Integer anguloFotoFim) {
		this.anguloFotoFim = anguloFotoFim;
	}

	public Integer getAnguloFotoInicio() {
		return anguloFotoInicio;
	}

	public void setAnguloFotoInicio(Integer anguloFotoInicio) {
		this.anguloFotoInicio = anguloFotoInicio;
	}

	public byte[] getDadosFotoFim() {
		return dadosFotoFim;
	}

	public Boolean getFinalizado() {
		return finalizado;
	}

	public void setFinalizado(Boolean finalizado) {
		this.finalizado = finalizado;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Integer getIdTipoTransporte() {
		return idTipoTransporte;
	}

	public void setIdTipoTransporte(Integer idTipoTransporte) {
		this.idTipoTransporte = idTipoTransporte;
	}

}
