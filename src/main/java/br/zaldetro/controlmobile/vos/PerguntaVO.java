/*
 * Maps a row of the PERGUNTA table, holding descriptive text, type, choices, answer and flags,
 * plus a link to a parent question and a condition on it. The key is the locally generated
 * idLocal, while idPergunta is an ordinary column. Accessors come in pairs: each Boolean has both
 * a getX and an isX that return the same field, and idPergunta, idQuestionario and qtdResposta
 * each have both Integer and int setters. No method checks or derives anything, and values are
 * stored exactly as passed.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "PERGUNTA")
public class PerguntaVO implements Serializable {

	/**
	 * A fixed serial version keeps Java-serialized copies readable across edits.
	 */
	private static final long serialVersionUID = 4290950224695536486L;

	@Column(name = "ID_PERGUNTA")
	private Integer idPergunta;
	
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	
	@Column(name = "ID_PERGUNTA_PAI")
	private Integer idPerguntaPai;

	/**
	 * Kept as free text next to idPerguntaPai; this class does not interpret it.
	 */
	@Column(name = "CONDICAO_PERGUNTA_PAI")
	private String condicaoPerguntaPai;

	@Column(name = "ID_QUESTIONARIO")
	private Integer idQuestionario;

	@Column(name = "DESCRICAO")
	private String descricao;

	@Column(name = "DESCRICAO_VALOR")
	private String descricaoValor;

	/**
	 * escolhas and valores are plain strings that this class stores without parsing.
	 */
	@Column(name = "ESCOLHAS")
	private String escolhas;

	@Column(name = "QTD_RESPOSTA")
	private Integer qtdResposta;

	@Column(name = "OBRIGATORIO")
	private Boolean obrigatorio;

	@Column(name = "OBRIGATORIO_VALOR")
	private Boolean obrigatorioValor;

	@Column(name = "OBSERVACAO")
	private Boolean observacao;

	@Column(name = "RESPOSTA")
	private String resposta;

	@Column(name = "SITUACAO")
	private String situacao;

	@Column(name = "TIPO")
	private String tipo;

	@Column(name = "TIPO_VALOR")
	private String tipoValor;
	
	@Column(name = "VALORES")
	private String valores;
	
	/**
	 * Integer key marked primary and autoincrement; it is declared last but is null on a new
	 * object like the other wrappers.
	 */
	@Column(name = "ID_LOCAL", primary=true, autoincrement=true)
	private Integer idLocal;

	public Integer getIdLocal() {
		return idLocal;
	}

	public void setIdLocal(Integer idLocal) {
		this.idLocal = idLocal;
	}

	public Integer getIdEmpresa() {
		return idEmpresa;
	}

	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}

	public Boolean getObrigatorio() {
		return obrigatorio;
	}

	public Boolean getObrigatorioValor() {
		return obrigatorioValor;
	}

	public Boolean getObservacao() {
		return observacao;
	}

	/**
	 * Integer overload: an Integer argument, including null, lands here, while a plain int
	 * argument picks setIdPergunta(int) below. Both overloads write the same field.
	 */
	public void setIdPergunta(Integer idPergunta) {
		this.idPergunta = idPergunta;
	}

	public void setIdPerguntaPai(Integer idPerguntaPai) {
		this.idPerguntaPai = idPerguntaPai;
	}

	public void setIdQuestionario(Integer idQuestionario) {
		this.idQuestionario = idQuestionario;
	}

	public void setQtdResposta(Integer qtdResposta) {
		this.qtdResposta = qtdResposta;
	}

	public String getCondicaoPerguntaPai() {
		return condicaoPerguntaPai;
	}

	public String getDescricao() {
		return descricao;
	}

	public String getDescricaoValor() {
		return descricaoValor;
	}

	public String getEscolhas() {
		return escolhas;
	}

	public Integer getIdPergunta() {
		return idPergunta;
	}

	public Integer getIdPerguntaPai() {
		return idPerguntaPai;
	}

	public Integer getIdQuestionario() {
		return idQuestionario;
	}

	public Integer getQtdResposta() {
		return qtdResposta;
	}

	public String getResposta() {
		return resposta;
	}

	public String getSituacao() {
		return situacao;
	}

	public String getTipo() {
		return tipo;
	}

	public String getTipoValor() {
		return tipoValor;
	}

	/**
	 * Reads the same field as getObrigatorio under the is prefix. It returns null when unset, so
	 * unboxing it in a condition throws NullPointerException.
	 */
	public Boolean isObrigatorio() {
		return obrigatorio;
	}

	public Boolean isObrigatorioValor() {
		return obrigatorioValor;
	}

	public Boolean isObservacao() {
		return observacao;
	}

	public void setCondicaoPerguntaPai(String condicaoPerguntaPai) {
		this.condicaoPerguntaPai = condicaoPerguntaPai;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	public void setDescricaoValor(String descricaoValor) {
		this.descricaoValor = descricaoValor;
	}

	public void setEscolhas(String escolhas) {
		this.escolhas = escolhas;
	}

	/**
	 * The int overload boxes its argument, so it can never store null; for example,
	 * setIdPergunta(7) comes here and stores Integer 7.
	 */
	public void setIdPergunta(int idPergunta) {
		this.idPergunta = idPergunta;
	}

	public void setIdQuestionario(int idQuestionario) {
		this.idQuestionario = idQuestionario;
	}

	public void setObrigatorio(Boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public void setObrigatorioValor(Boolean obrigatorioValor) {
		this.obrigatorioValor = obrigatorioValor;
	}

	public void setObservacao(Boolean observacao) {
		this.observacao = observacao;
	}

	public void setQtdResposta(int qtdResposta) {
		this.qtdResposta = qtdResposta;
	}

	public void setResposta(String resposta) {
		this.resposta = resposta;
	}

	public void setSituacao(String situacao) {
		this.situacao = situacao;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public void setTipoValor(String tipoValor) {
		this.tipoValor = tipoValor;
	}

	public String getValores() {
		return valores;
	}

	public void setValores(String valores) {
		this.valores = valores;
	}	
	
}
