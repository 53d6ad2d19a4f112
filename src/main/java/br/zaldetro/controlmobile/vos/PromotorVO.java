/*
 * Represents a promoter as a serializable bean: login credentials, contact phones, device and app
 * version data, a visit count and references to company, zoning, city and block-reason objects.
 * Only idPromotor, empresa, nome and horarioRestrito carry hadi column annotations for the
 * PROMOTOR table, with ID_PROMOTOR as key, so the other fields are outside this table mapping.
 * Accessors store and return values without validation.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "PROMOTOR")
public class PromotorVO implements Serializable {

	private static final long serialVersionUID = 5791304495832998288L;

	@Column(name = "ID_PROMOTOR", primary=true)
	private Integer idPromotor;

	/**
	 * The field is a whole EmpresaVO while the column is ID_EMPRESA; how the object becomes that
	 * id is left to the mapping library.
	 */
	@Column(name = "ID_EMPRESA")
	private EmpresaVO empresa;

	@Column(name = "NOME")
	private String nome;

	private String email;

	private String usuario;

	private String senha;

	/**
	 * Wrapper type: null until setBloqueado runs, and since that setter takes a primitive it can
	 * never be reset to null.
	 */
	private Boolean bloqueado;

	private String telefone;

	private String telefonePessoal;

	private String ultimaVersaoApp;

	private String imei;

	private Integer qtdVisita;

	private ZoneamentoVO zoneamento;

	private CidadeVO cidade;

	@Column(name = "HORARIO_RESTRITO")
	private Boolean horarioRestrito;

	private PromotorMotivoBloqueioVO promotorMotivoBloqueio;

	/**
	 * @return the idPromotor
	 */
	public Integer getIdPromotor() {
		return this.idPromotor;
	}

	/**
	 * @param idPromotor
	 *            the idPromotor to set
	 */
	public void setIdPromotor(int idPromotor) {
		this.idPromotor = idPromotor;
	}

	/**
	 * @return the empresa
	 */
	public EmpresaVO getEmpresa() {
		return this.empresa;
	}

	/**
	 * @param empresa
	 *            the empresa to set
	 */
	public void setEmpresa(EmpresaVO empresa) {
		this.empresa = empresa;
	}

	/**
	 * @return the nome
	 */
	public String getNome() {
		return this.nome;
	}

	/**
	 * @param nome
	 *            the nome to set
	 */
	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * @return the usuario
	 */
	public String getUsuario() {
		return this.usuario;
	}

	/**
	 * @param usuario
	 *            the usuario to set
	 */
	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	/**
	 * @return the senha
	 */
	public String getSenha() {
		return this.senha;
	}

	/**
	 * @param senha
	 *            the senha to set
	 */
	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * Returns the wrapper as is, so an unset value comes back as null, and unboxing it into a
	 * boolean at the call site would throw.
	 */
	public Boolean isBloqueado() {
		return bloqueado;
	}

	public void setBloqueado(boolean bloqueado) {
		this.bloqueado = bloqueado;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
	}

	public String getTelefonePessoal() {
		return telefonePessoal;
	}

	public void setTelefonePessoal(String telefonePessoal) {
		this.telefonePessoal = telefonePessoal;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public ZoneamentoVO getZoneamento() {
		return zoneamento;
	}

	public void setZoneamento(ZoneamentoVO zoneamento) {
		this.zoneamento = zoneamento;
	}

	public String getUltimaVersaoApp() {
		return ultimaVersaoApp;
	}

	public void setUltimaVersaoApp(String ultimaVersaoApp) {
		this.ultimaVersaoApp = ultimaVersaoApp;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public PromotorMotivoBloqueioVO getPromotorMotivoBloqueio() {
		return promotorMotivoBloqueio;
	}

	public void setPromotorMotivoBloqueio(PromotorMotivoBloqueioVO promotorMotivoBloqueio) {
		this.promotorMotivoBloqueio = promotorMotivoBloqueio;
	}

	public Integer getQtdVisita() {
		return qtdVisita;
	}

	/**
	 * Same primitive-to-wrapper pattern as setIdPromotor: the count stays null until first set,
	 * then always holds a value.
	 */
	public void setQtdVisita(int qtdVisita) {
		this.qtdVisita = qtdVisita;
	}

	public CidadeVO getCidade() {
		return cidade;
	}

	public void setCidade(CidadeVO cidade) {
		this.cidade = cidade;
	}

	public Boolean getHorarioRestrito() {
		return horarioRestrito;
	}

	public void setHorarioRestrito(Boolean horarioRestrito) {
		this.horarioRestrito = horarioRestrito;
	}

}
