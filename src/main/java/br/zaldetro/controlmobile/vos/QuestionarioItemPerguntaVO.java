/*
 * Models one question of a questionnaire item together with the answers given to it. Either
 * constructor fills the question definition (owning item, position, text, type, options, required
 * and observation flags), and the longer one also sets a condition string. The answer fields start
 * null and are filled later through setters, with five answer slots, resposta through resposta4,
 * each paired with an observation text. No method reads across fields, so any link between tipo,
 * opcoes, condicao and the answers lives in the calling code.
 */
package br.zaldetro.controlmobile.vos;

import java.io.Serializable;

public class QuestionarioItemPerguntaVO implements Serializable {

	/**
	 * Fixed serialization id; changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 120397077950460398L;
	private Integer idItem;
	private Integer indexPergunta;
	private String pergunta;
	private String tipo;
	/**
	 * Options are kept as one raw string; nothing here splits it or validates it against tipo.
	 */
	private String opcoes;
	private Boolean obrigatorio;
	/**
	 * Flag on the question itself, separate from respostaObservacao, which holds an answer's
	 * observation text.
	 */
	private Boolean observacao;
	/**
	 * Left null by the seven-argument constructor; only the eight-argument constructor or
	 * setCondicao sets it.
	 */
	private String condicao;
	private String resposta;
	private String respostaObservacao;
	/**
	 * Numbered slots 1 to 4 extend the unnumbered pair, giving room for five answer and
	 * observation pairs per question; no method checks which ones are used.
	 */
	private String resposta1;
	private String respostaObservacao1;
	private String resposta2;
	private String respostaObservacao2;
	private String resposta3;
	private String respostaObservacao3;
	private String resposta4;
	private String respostaObservacao4;

	/**
	 * @param idItem
	 * @param indexPergunta
	 * @param pergunta
	 * @param tipo
	 * @param opcoes
	 * @param obrigatorio
	 * @param observacao
	 */
	public QuestionarioItemPerguntaVO(Integer idItem, Integer indexPergunta, String pergunta, String tipo,
			String opcoes, Boolean obrigatorio, Boolean observacao) {

		// Calls Object's constructor explicitly; the class declares no no-argument constructor, so
		// every instance must come through one of these two.
		super();
		this.idItem = idItem;
		this.indexPergunta = indexPergunta;
		this.pergunta = pergunta;
		this.tipo = tipo;
		this.opcoes = opcoes;
		this.obrigatorio = obrigatorio;
		this.observacao = observacao;
	}

	/**
	 * 
	 * @param idItem
	 * @param indexPergunta
	 * @param pergunta
	 * @param tipo
	 * @param opcoes
	 * @param obrigatorio
	 * @param observacao
	 * @param condicao
	 */
	public QuestionarioItemPerguntaVO(Integer idItem, Integer indexPergunta, String pergunta, String tipo,
			String opcoes, Boolean obrigatorio, Boolean observacao, String condicao) {

		super();
		this.idItem = idItem;
		this.indexPergunta = indexPergunta;
		this.pergunta = pergunta;
		this.tipo = tipo;
		this.opcoes = opcoes;
		this.obrigatorio = obrigatorio;
		this.observacao = observacao;
		this.condicao = condicao;
	}

	public Integer getIdItem() {
		return idItem;
	}

	public void setIdItem(Integer idItem) {
		this.idItem = idItem;
	}

	public Integer getIndexPergunta() {
		return indexPergunta;
	}

	public void setIndexPergunta(Integer indexPergunta) {
		this.indexPergunta = indexPergunta;
	}

	public String getPergunta() {
		return pergunta;
	}

	public void setPergunta(String pergunta) {
		this.pergunta = pergunta;
	}

	public String getTipo() {
		return tipo;
	}

	public void setTipo(String tipo) {
		this.tipo = tipo;
	}

	public String getOpcoes() {
		return opcoes;
	}

	public void setOpcoes(String opcoes) {
		this.opcoes = opcoes;
	}

	public String getCondicao() {
		return condicao;
	}

	public void setCondicao(String condicao) {
		this.condicao = condicao;
	}

	public Boolean getObrigatorio() {
		return obrigatorio;
	}

	public void setObrigatorio(Boolean obrigatorio) {
		this.obrigatorio = obrigatorio;
	}

	public Boolean getObservacao() {
		return observacao;
	}

	public void setObservacao(Boolean observacao) {
		this.observacao = observacao;
	}

	public String getResposta() {
		return resposta;
	}

	public void setResposta(String resposta) {
		this.resposta = resposta;
	}

	public String getRespostaObservacao() {
		return respostaObservacao;
	}

	public void setRespostaObservacao(String respostaObservacao) {
		this.respostaObservacao = respostaObservacao;
	}

	public String getResposta1() {
		return resposta1;
	}

	public void setResposta1(String resposta1) {
		this.resposta1 = resposta1;
	}

	public String getRespostaObservacao1() {
		return respostaObservacao1;
	}

	public void setRespostaObservacao1(String respostaObservacao1) {
		this.respostaObservacao1 = respostaObservacao1;
	}

	public String getResposta2() {
		return resposta2;
	}

	public void setResposta2(String resposta2) {
		this.resposta2 = resposta2;
	}

	public String getRespostaObservacao2() {
		return respostaObservacao2;
	}

	public void setRespostaObservacao2(String respostaObservacao2) {
		this.respostaObservacao2 = respostaObservacao2;
	}

	public String getResposta3() {
		return resposta3;
	}

	public void setResposta3(String resposta3) {
		this.resposta3 = resposta3;
	}

	public String getRespostaObservacao3() {
		return respostaObservacao3;
	}

	public void setRespostaObservacao3(String respostaObservacao3) {
		this.respostaObservacao3 = respostaObservacao3;
	}

	public String getResposta4() {
		return resposta4;
	}

	public void setResposta4(String resposta4) {
		this.resposta4 = resposta4;
	}

	public String getRespostaObservacao4() {
		return respostaObservacao4;
	}

	public void setRespostaObservacao4(String respostaObservacao4) {
		this.respostaObservacao4 = respostaObservacao4;
	}

	/**
	 * Static accessor exposing the serialization id; it reads no instance state and returns the
	 * same constant on every call.
	 */
	public static long getSerialversionuid() {

		return serialVersionUID;
	}

}
