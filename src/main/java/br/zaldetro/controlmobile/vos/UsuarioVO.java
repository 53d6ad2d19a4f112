/*
 * Holds one user record as a Serializable bean whose @Column fields the Hadi ORM maps onto the
 * USUARIO table. It also carries related objects that have no column mapping: a company, an app
 * package, a company list and a list of released-day records. The company link is kept in two
 * forms, the numeric idEmpresa column and a cached EmpresaVO, and getEmpresa and setEmpresa keep
 * them in step. Some flags can be read through both an is- and a get- accessor, and both read the
 * same field.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "USUARIO")
public class UsuarioVO implements Serializable {

	/**
	 * Fixed serialization id; Java-serialized data written earlier for this class can be read back
	 * only while this value stays the same.
	 */
	private static final long serialVersionUID = 5791304495832998288L;
	
	/**
	 * Row key of the local table, filled by its autoincrement column; it is a separate value from
	 * idUsuario, which is an ordinary column.
	 */
	@Column(autoincrement = true, primary = true, name = "ID_USUARIO_LOCAL")
	private Long idLocal;
	@Column(name = "ID_USUARIO")
	private Long idUsuario;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	@Column(name = "NOME")
	private String nome;
	@Column(name = "USUARIO")
	private String usuario;
	@Column(name = "SENHA")
	private String senha;
	@Column(name = "BLOQUEADO")
	private Boolean bloqueado;
	@Column(name = "ADMINISTRADOR")
	private Boolean administrador;
	@Column(name = "ENDERECO")
	private String endereco;
	@Column(name = "NUMERO")
	private String numero;
	@Column(name = "BAIRRO")
	private String bairro;
	@Column(name = "CEP")
	private String cep;
	@Column(name = "EMAIL")
	private String email;
	@Column(name = "TELEFONE")
	private String telefone;
	@Column(name = "ULTIMA_VERSAO_APP")
	private String ultimaVersaoApp;
	@Column(name = "IMEI")
	private String imei;
	@Column(name = "FILAS")
	private String filas;
	@Column(name = "QUESTIONARIOS")
	private String questionarios;
	@Column(name = "PESQUISAS")
	private String pesquisas;
	@Column(name = "MARCACOES")
	private String marcacoes;
	@Column(name = "ENVIAR_DADOS")
	private Boolean enviarDados;
	@Column(name = "QUERY")
	private String query;
	@Column(name = "ACAO_LOGIN")
	private String acaoLogin;
	@Column(name = "CPF_CNPJ")
	private String cpfCnpj;
	@Column(name = "ID_APK")
	private Integer idApk;
	@Column(name = "BLOQUEIO_MENSAGEM")
	private Boolean bloquearMensagem;
	@Column(name = "ANDROID_ID")
	private String androidID;
	@Column(name = "ENDERECO_SERVIDOR")
	private String enderecoServidor;
	@Column(name = "URL_FOTO")
	private String urlFoto;
	@Column(name = "SINC_AUTOMATICA")
	private Boolean sincAutomatica;
	@Column(name = "CHAVE_ACESSO")
	private String chaveAcesso;
	
	private EmpresaVO empresa;
	private AplicativoVO apk;
	/**
	 * Company list kept beside the single empresa; getlEmpresa returns the held list itself, so
	 * changes a caller makes to it show up here.
	 */
	private List<EmpresaVO> lEmpresa;
	private List<DiasLiberadosPromotorVO> diasLiberados;

	@Column(name = "CHAVE")
	private String chave;

	public Long getIdLocal() {
		return idLocal;
	}

	public void setIdLocal(Long idLocal) {
		this.idLocal = idLocal;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public Long getIdUsuario() {
		return idUsuario;
	}

	public void setIdUsuario(Long idUsuario) {
		this.idUsuario = idUsuario;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	/**
	 * Builds the company lazily. With empresa null and idEmpresa 7, the first call creates an
	 * EmpresaVO with id 7 and caches it, and later calls return that same object. A later
	 * setIdEmpresa(9) leaves the cached object alone, so its id stays 7 while idEmpresa becomes 9.
	 * If idEmpresa is null, the created object gets a null id.
	 */
	public EmpresaVO getEmpresa() {
		if (empresa == null) {
			empresa = new EmpresaVO();
			empresa.setIdEmpresa(idEmpresa);
		}
		return empresa;
	}

	/**
	 * Copies the company's id into idEmpresa before caching the object, so the column follows the
	 * object. A null argument changes nothing, so this setter cannot clear a company already set.
	 */
	public void setEmpresa(EmpresaVO empresa) {
		if(empresa != null){
			this.idEmpresa = empresa.getIdEmpresa();
			this.empresa = empresa;			
		}
	}

	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	public String getUsuario() {
		return usuario;
	}

	public void setUsuario(String usuario) {
		this.usuario = usuario;
	}

	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	/**
	 * Reads the same field as getBloqueado; both return the wrapper, so a flag that was never set
	 * comes back as null rather than false.
	 */
	public Boolean isBloqueado() {
		return bloqueado;
	}

	public void setBloqueado(Boolean bloqueado) {
		this.bloqueado = bloqueado;
	}

	public Boolean isAdministrador() {
		return administrador;
	}

	public void setAdministrador(Boolean administrador) {
		this.administrador = administrador;
	}

	public String getEndereco() {
		return endereco;
	}

	public void setEndereco(String endereco) {
		this.endereco = endereco;
	}

	public String getNumero() {
		return numero;
	}

	public void setNumero(String numero) {
		this.numero = numero;
	}

	public String getBairro() {
		return bairro;
	}

	public void setBairro(String bairro) {
		this.bairro = bairro;
	}

	public String getCep() {
		return cep;
	}

	public void setCep(String cep) {
		this.cep = cep;
	}

	public String getTelefone() {
		return telefone;
	}

	public void setTelefone(String telefone) {
		this.telefone = telefone;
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

	public String getQuestionarios() {
		return questionarios;
	}

	public void setQuestionarios(String questionarios) {
		this.questionarios = questionarios;
	}

	public String getMarcacoes() {
		return marcacoes;
	}

	public void setMarcacoes(String marcacoes) {
		this.marcacoes = marcacoes;
	}

	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	/**
	 * Unlike getEnviarDados, this unboxes to a primitive, so it throws NullPointerException while
	 * enviarDados has never been set.
	 */
	public boolean isEnviarDados() {
		return enviarDados;
	}

	/**
	 * Overloads setEnviarDados(Boolean): a boolean literal or primitive argument picks this one,
	 * while a Boolean variable or null picks the wrapper version; both write the same field.
	 */
	public void setEnviarDados(boolean enviarDados) {
		this.enviarDados = enviarDados;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public AplicativoVO getApk() {
		return apk;
	}

	public void setApk(AplicativoVO apk) {
		this.apk = apk;
	}

	public Boolean getEnviarDados() {
		return enviarDados;
	}

	public void setEnviarDados(Boolean enviarDados) {
		this.enviarDados = enviarDados;
	}

	public String getAcaoLogin() {
		return acaoLogin;
	}

	public void setAcaoLogin(String acaoLogin) {
		this.acaoLogin = acaoLogin;
	}

	public Boolean getBloqueado() {
		return bloqueado;
	}

	public Boolean getAdministrador() {
		return administrador;
	}

	public String getCpfCnpj() {
		return cpfCnpj;
	}

	public void setCpfCnpj(String cpfCnpj) {
		this.cpfCnpj = cpfCnpj;
	}

	public String getPesquisas() {
		return pesquisas;
	}

	public void setPesquisas(String pesquisas) {
		this.pesquisas = pesquisas;
	}

	public Boolean getBloquearMensagem() {
		return bloquearMensagem;
	}

	public void setBloquearMensagem(Boolean bloquearMensagem) {
		this.bloquearMensagem = bloquearMensagem;
	}

	public Integer getIdApk() {
		return idApk;
	}

	public void setIdApk(Integer idApk) {
		this.idApk = idApk;
	}

	public String getAndroidID() {
		return androidID;
	}

	public void setAndroidID(String androidID) {
		this.androidID = androidID;
	}

	public String getEnderecoServidor() {
		return enderecoServidor;
	}

	public void setEnderecoServidor(String enderecoServidor) {
		this.enderecoServidor = enderecoServidor;
	}

	public String getFilas() {
		return filas;
	}

	public void setFilas(String filas) {
		this.filas = filas;
	}

	public List<EmpresaVO> getlEmpresa() {
		return lEmpresa;
	}

	public void setlEmpresa(List<EmpresaVO> lEmpresa) {
		this.lEmpresa = lEmpresa;
	}

	public String getChaveAcesso() {
		return chaveAcesso;
	}

	public void setChaveAcesso(String chaveAcesso) {
		this.chaveAcesso = chaveAcesso;
	}

	public List<DiasLiberadosPromotorVO> getDiasLiberados() {
		return diasLiberados;
	}

	public void setDiasLiberados(List<DiasLiberadosPromotorVO> diasLiberados) {
		this.diasLiberados = diasLiberados;
	}

	public String getUrlFoto() {
		return urlFoto;
	}

	public void setUrlFoto(String urlFoto) {
		this.urlFoto = urlFoto;
	}

	public Boolean getSincAutomatica() {
		return sincAutomatica;
	}

	public void setSincAutomatica(Boolean sincAutomatica) {
		this.sincAutomatica = sincAutomatica;
	}

	/**
	 * Static accessor for the serialization id above; it returns the constant and reads no
	 * instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
}
