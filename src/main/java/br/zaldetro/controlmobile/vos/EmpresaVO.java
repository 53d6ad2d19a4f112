/*
 * Maps one EMPRESA row: the company's names, its parent and group links, photo limits, feature
 * switches and weekday and holiday blocking rules. Switches come in two kinds, nullable Boolean
 * wrappers and primitive booleans. Getters mix get and is prefixes, so readers must guard against
 * null for the first kind and look for both prefixes when searching for a getter.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "EMPRESA")
public class EmpresaVO implements Serializable {

	/**
	 * Fixed so serialized companies stay readable after a change to the fields, as long as the
	 * change is compatible under Java serialization.
	 */
	private static final long serialVersionUID = -7136373738945821351L;

	/**
	 * Set by the caller, not generated, since the column has no autoincrement flag.
	 */
	@Column(primary = true, name = "ID_EMPRESA")
	private Integer idEmpresa;
	@Column(name = "RAZAO_SOCIAL")
	private String razaoSocial;
	@Column(name = "NOME_FANTASIA")
	private String nomeFantasia;
	/**
	 * idEmpresaPai and idGrupoEmpresa are nullable ids of other rows; this class does not check
	 * that they exist or that the parent differs from the company itself.
	 */
	@Column(name = "ID_EMPRESA_PAI")
	private Integer idEmpresaPai;
	@Column(name = "ID_GRUPO_EMPRESA")
	private Integer idGrupoEmpresa;
	@Column(name = "ORIGEM_NOME_PDV")
	private String origemNomePdv;
	/**
	 * Integer, so a missing maximum reads as null, while the required count below is a primitive
	 * that reads as 0 when unset.
	 */
	@Column(name = "MAXIMO_FOTO")
	private Integer maximoFoto;
	/**
	 * Nothing in this class keeps qtdFotoObrigatoria at or below maximoFoto.
	 */
	@Column(name = "QTD_FOTO_OBRIGATORIA")
	private int qtdFotoObrigatoria;
	/**
	 * A String, not a Boolean like the switches below, so its accepted values are whatever the
	 * stored text holds.
	 */
	@Column(name = "TEM_ASSINATURA")
	private String temAssinatura;
	/**
	 * From here to CPF_CNPJ_PDV_OBRIGATORIO every switch is a Boolean wrapper; writing if
	 * (getFoto()) on a null value throws NullPointerException, while
	 * Boolean.TRUE.equals(getFoto()) treats null as false.
	 */
	@Column(name = "FOTO")
	private Boolean foto;
	@Column(name = "OCORRENCIAS")
	private Boolean ocorrencias;
	@Column(name = "QUESTIONARIO")
	private Boolean questionario;
	@Column(name = "PESQUISA")
	private Boolean pesquisa;
	@Column(name = "MONTAGEM")
	private Boolean montagem;
	@Column(name = "ATIVIDADES_APK")
	private Boolean atividadesApk;
	@Column(name = "RASTREAMENTO")
	private Boolean rastreamento;
	@Column(name = "ENTREGA_AVULSA")
	private Boolean entregaAvulsa;
	/**
	 * The two romaneio switches are independent columns; this class does not make the QR one
	 * depend on the plain one.
	 */
	@Column(name = "ENTREGA_ROMANEIO")
	private Boolean entregaRomaneio;
	@Column(name = "ENTREGA_ROMANEIO_QR")
	private Boolean entregaRomaneioQr;
	@Column(name = "CPF_CNPJ_PDV_OBRIGATORIO")
	private Boolean cpfCnpjPdvObrigatorio;
	/**
	 * From here down every flag is a primitive boolean, so a new object starts with false rather
	 * than null.
	 */
	@Column(name = "TODAS_VISITAS")
	private boolean todasVisitas;
	@Column(name = "COM_VISITA_ALEATORIA")
	private boolean comVisitaAleatoria;
	/**
	 * comBloqueioImei and comVisitaAleatoria are read through is-getters, unlike their neighbours
	 * with get-getters.
	 */
	@Column(name = "COM_BLOQUEIO_IMEI")
	private boolean comBloqueioImei;
	/**
	 * possuiBloqueio sits beside the holiday and day flags; this class neither derives it from
	 * them nor them from it.
	 */
	@Column(name = "POSSUI_BLOQUEIO")
	private boolean possuiBloqueio;
	@Column(name = "BLOQUEIO_FERIADOS")
	private boolean bloqueioFeriados;
	/**
	 * Seven day flags follow, Sunday through Saturday in that order, after the holiday flag above.
	 */
	@Column(name = "BLOQUEIO_DOMINGO")
	private boolean bloqueioDomingo;
	@Column(name = "BLOQUEIO_SEGUNDA")
	private boolean bloqueioSegunda;
	@Column(name = "BLOQUEIO_TERCA")
	private boolean bloqueioTerca;
	@Column(name = "BLOQUEIO_QUARTA")
	private boolean bloqueioQuarta;
	@Column(name = "BLOQUEIO_QUINTA")
	private boolean bloqueioQuinta;
	@Column(name = "BLOQUEIO_SEXTA")
	private boolean bloqueioSexta;
	@Column(name = "BLOQUEIO_SABADO")
	private boolean bloqueioSabado;

	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public String getRazaoSocial() {
		return razaoSocial;
	}
	public void setRazaoSocial(String razaoSocial) {
		this.razaoSocial = razaoSocial;
	}
	public String getNomeFantasia() {
		return nomeFantasia;
	}
	public void setNomeFantasia(String nomeFantasia) {
		this.nomeFantasia = nomeFantasia;
	}
	public Integer getIdEmpresaPai() {
		return idEmpresaPai;
	}
	public void setIdEmpresaPai(Integer idEmpresaPai) {
		this.idEmpresaPai = idEmpresaPai;
	}
	public Integer getIdGrupoEmpresa() {
		return idGrupoEmpresa;
	}
	public void setIdGrupoEmpresa(Integer idGrupoEmpresa) {
		this.idGrupoEmpresa = idGrupoEmpresa;
	}
	public String getOrigemNomePdv() {
		return origemNomePdv;
	}
	public void setOrigemNomePdv(String origemNomePdv) {
		this.origemNomePdv = origemNomePdv;
	}
	public Integer getMaximoFoto() {
		return maximoFoto;
	}
	public void setMaximoFoto(Integer maximoFoto) {
		this.maximoFoto = maximoFoto;
	}
	public int getQtdFotoObrigatoria() {
		return qtdFotoObrigatoria;
	}
	public void setQtdFotoObrigatoria(int qtdFotoObrigatoria) {
		this.qtdFotoObrigatoria = qtdFotoObrigatoria;
	}
	public String getTemAssinatura() {
		return temAssinatura;
	}
	public void setTemAssinatura(String temAssinatura) {
		this.temAssinatura = temAssinatura;
	}
	public Boolean getFoto() {
		return foto;
	}
	public void setFoto(Boolean foto) {
		this.foto = foto;
	}
	public Boolean getOcorrencias() {
		return ocorrencias;
	}
	public void setOcorrencias(Boolean ocorrencias) {
		this.ocorrencias = ocorrencias;
	}
	public Boolean getQuestionario() {
		return questionario;
	}
	public void setQuestionario(Boolean questionario) {
		this.questionario = questionario;
	}
	public Boolean getPesquisa() {
		return pesquisa;
	}
	public void setPesquisa(Boolean pesquisa) {
		this.pesquisa = pesquisa;
	}
	public Boolean getMontagem() {
		return montagem;
	}
	public void setMontagem(Boolean montagem) {
		this.montagem = montagem;
	}
	public Boolean getAtividadesApk() {
		return atividadesApk;
	}
	public void setAtividadesApk(Boolean atividadesApk) {
		this.atividadesApk = atividadesApk;
	}
	public Boolean getRastreamento() {
		return rastreamento;
	}
	public void setRastreamento(Boolean rastreamento) {
		this.rastreamento = rastreamento;
	}
	public Boolean getEntregaAvulsa() {
		return entregaAvulsa;
	}
	public void setEntregaAvulsa(Boolean entregaAvulsa) {
		this.entregaAvulsa = entregaAvulsa;
	}
	public Boolean getEntregaRomaneio() {
		return entregaRomaneio;
	}
	public void setEntregaRomaneio(Boolean entregaRomaneio) {
		this.entregaRomaneio = entregaRomaneio;
	}
	public Boolean getEntregaRomaneioQr() {
		return entregaRomaneioQr;
	}
	public void setEntregaRomaneioQr(Boolean entregaRomaneioQr) {
		this.entregaRomaneioQr = entregaRomaneioQr;
	}
	public Boolean getCpfCnpjPdvObrigatorio() {
		return cpfCnpjPdvObrigatorio;
	}
	public void setCpfCnpjPdvObrigatorio(Boolean cpfCnpjPdvObrigatorio) {
		this.cpfCnpjPdvObrigatorio = cpfCnpjPdvObrigatorio;
	}
	/**
	 * Returns the primitive directly, so it never yields null.
	 */
	public boolean getTodasVisitas() {
		return todasVisitas;
	}
	public void setTodasVisitas(boolean todasVisitas) {
		this.todasVisitas = todasVisitas;
	}
	public boolean isComVisitaAleatoria() {
		return comVisitaAleatoria;
	}
	public void setComVisitaAleatoria(boolean comVisitaAleatoria) {
		this.comVisitaAleatoria = comVisitaAleatoria;
	}
	public boolean isComBloqueioImei() {
		return comBloqueioImei;
	}
	public void setComBloqueioImei(boolean comBloqueioImei) {
		this.comBloqueioImei = comBloqueioImei;
	}
	public boolean getPossuiBloqueio() {
		return possuiBloqueio;
	}
	public void setPossuiBloqueio(boolean possuiBloqueio) {
		this.possuiBloqueio = possuiBloqueio;
	}
	public boolean getBloqueioFeriados() {
		return bloqueioFeriados;
	}
	public void setBloqueioFeriados(boolean bloqueioFeriados) {
		this.bloqueioFeriados = bloqueioFeriados;
	}
	/**
	 * Each day flag has its own getter and setter pair, from Sunday here through Saturday at the
	 * end of the class.
	 */
	public boolean getBloqueioDomingo() {
		return bloqueioDomingo;
	}
	public void setBloqueioDomingo(boolean bloqueioDomingo) {
		this.bloqueioDomingo = bloqueioDomingo;
	}
	public boolean getBloqueioSegunda() {
		return bloqueioSegunda;
	}
	public void setBloqueioSegunda(boolean bloqueioSegunda) {
		this.bloqueioSegunda = bloqueioSegunda;
	}
	public boolean getBloqueioTerca() {
		return bloqueioTerca;
	}
	public void setBloqueioTerca(boolean bloqueioTerca) {
		this.bloqueioTerca = bloqueioTerca;
	}
	public boolean getBloqueioQuarta() {
		return bloqueioQuarta;
	}
	public void setBloqueioQuarta(boolean bloqueioQuarta) {
		this.bloqueioQuarta = bloqueioQuarta;
	}
	public boolean getBloqueioQuinta() {
		return bloqueioQuinta;
	}
	public void setBloqueioQuinta(boolean bloqueioQuinta) {
		this.bloqueioQuinta = bloqueioQuinta;
	}
	public boolean getBloqueioSexta() {
		return bloqueioSexta;
	}
	public void setBloqueioSexta(boolean bloqueioSexta) {
		this.bloqueioSexta = bloqueioSexta;
	}
	/**
	 * Last of the seven day pairs; a further day rule would need its own column, field and pair
	 * like these.
	 */
	public boolean getBloqueioSabado() {
		return bloqueioSabado;
	}
	public void setBloqueioSabado(boolean bloqueioSabado) {
		this.bloqueioSabado = bloqueioSabado;
	}
}
