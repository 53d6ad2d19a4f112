/*
 * Maps one row of the QUESTIONARIO_ITEM table through hadi's @Table and @Column annotations,
 * holding a main question plus four numbered sub-question slots, each with its own text, type,
 * options, condition and required/observation flags. Plain getters and setters expose each column.
 * getPergunta folds one level into a QuestionarioItemPerguntaVO: level 0 reads the main-question
 * fields directly, while levels 1 to 4 are read through GlobalUtil.genericInvokMethod with getter
 * names built from the level number. Because of that, the sub-question getter names are part of
 * the contract and must keep the getSubPergunta<n><suffix> pattern.
 */
package br.zaldetro.controlmobile.vos;

import br.zaldetro.controlmobile.utils.GlobalUtil;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "QUESTIONARIO_ITEM")
public class QuestionarioItemVO implements Serializable {

    private static final long serialVersionUID = -8579246901942150942L;

    /**
     * Same column name as the primary key of the QUESTIONARIO table mapped by QuestionarioVO,
     * which is how an item points to its questionnaire.
     */
    @Column(name = "ID_QUESTIONARIO")
    private Integer idQuestionario;

    /**
     * The only column flagged primary here, so an item is keyed by ID_ITEM alone rather than by
     * the questionnaire/item pair; getPergunta copies this id into every level it returns.
     */
    @Column(name = "ID_ITEM", primary = true)
    private Integer idItem;

    @Column(name = "DESCRICAO")
    private String descricao;

    /**
     * Main-question type, options, flags and order; getPergunta(0) copies these fields directly
     * instead of going through a getter.
     */
    @Column(name = "TIPO")
    private String tipo;

    @Column(name = "OPCOES")
    private String opcoes;

    @Column(name = "OBRIGATORIO")
    private Boolean obrigatorio;

    @Column(name = "OBSERVACAO")
    private Boolean observacao;

    @Column(name = "ATIVO")
    private Boolean ativo;

    @Column(name = "ORDEM")
    private Integer ordem;

    /**
     * First of four sub-question groups with the same five parts; getPergunta reaches them only
     * through getter names built at run time, so renaming a getter breaks lookup when the program
     * runs, not when it compiles.
     */
    @Column(name = "SUB_PERGUNTA1")
    private String subPergunta1;

    @Column(name = "SUB_PERGUNTA1_TIPO")
    private String subPergunta1Tipo;

    @Column(name = "SUB_PERGUNTA1_OPCOES")
    private String subPergunta1Opcoes;

    @Column(name = "SUB_PERGUNTA1_CONDICAO")
    private String subPergunta1Condicao;

    @Column(name = "SUB_PERGUNTA1_OBRIGATORIO")
    private Boolean subPergunta1Obrigatorio;

    @Column(name = "SUB_PERGUNTA2")
    private String subPergunta2;

    @Column(name = "SUB_PERGUNTA2_TIPO")
    private String subPergunta2Tipo;

    @Column(name = "SUB_PERGUNTA2_OPCOES")
    private String subPergunta2Opcoes;

    @Column(name = "SUB_PERGUNTA2_CONDICAO")
    private String subPergunta2Condicao;

    @Column(name = "SUB_PERGUNTA2_OBRIGATORIO")
    private Boolean subPergunta2Obrigatorio;

    @Column(name = "SUB_PERGUNTA3")
    private String subPergunta3;

    @Column(name = "SUB_PERGUNTA3_TIPO")
    private String subPergunta3Tipo;

    @Column(name = "SUB_PERGUNTA3_OPCOES")
    private String subPergunta3Opcoes;

    @Column(name = "SUB_PERGUNTA3_CONDICAO")
    private String subPergunta3Condicao;

    @Column(name = "SUB_PERGUNTA3_OBRIGATORIO")
    private Boolean subPergunta3Obrigatorio;

    @Column(name = "SUB_PERGUNTA4")
    private String subPergunta4;

    @Column(name = "SUB_PERGUNTA4_TIPO")
    private String subPergunta4Tipo;

    @Column(name = "SUB_PERGUNTA4_OPCOES")
    private String subPergunta4Opcoes;

    @Column(name = "SUB_PERGUNTA4_CONDICAO")
    private String subPergunta4Condicao;

    @Column(name = "SUB_PERGUNTA4_OBRIGATORIO")
    private Boolean subPergunta4Obrigatorio;

    /**
     * The observation flags are declared after all four groups, but getPergunta still reads them
     * per level through getSubPergunta<n>Observacao.
     */
    @Column(name = "SUB_PERGUNTA1_OBSERVACAO")
    private Boolean subPergunta1Observacao;

    @Column(name = "SUB_PERGUNTA2_OBSERVACAO")
    private Boolean subPergunta2Observacao;

    @Column(name = "SUB_PERGUNTA3_OBSERVACAO")
    private Boolean subPergunta3Observacao;

    @Column(name = "SUB_PERGUNTA4_OBSERVACAO")
    private Boolean subPergunta4Observacao;

    public Integer getIdItem() {
        return idItem;
    }

    public void setIdItem(Integer idItem) {
        this.idItem = idItem;
    }

    public Integer getIdQuestionario() {
        return idQuestionario;
    }

    public void setIdQuestionario(Integer idQuestionario) {
        this.idQuestionario = idQuestionario;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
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

    public Boolean getAtivo() {
        return ativo;
    }

    public void setAtivo(Boolean ativo) {
        this.ativo = ativo;
    }

    public Integer getOrdem() {
        return ordem;
    }

    public void setOrdem(Integer ordem) {
        this.ordem = ordem;
    }

    /**
     * Looked up by name from getPergunta(1), like every getSubPergunta1… accessor; the name must
     * match the pattern exactly.
     */
    public String getSubPergunta1() {
        return subPergunta1;
    }

    public void setSubPergunta1(String subPergunta1) {
        this.subPergunta1 = subPergunta1;
    }

    public String getSubPergunta1Tipo() {
        return subPergunta1Tipo;
    }

    public void setSubPergunta1Tipo(String subPergunta1Tipo) {
        this.subPergunta1Tipo = subPergunta1Tipo;
    }

    public String getSubPergunta1Opcoes() {
        return subPergunta1Opcoes;
    }

    public void setSubPergunta1Opcoes(String subPergunta1Opcoes) {
        this.subPergunta1Opcoes = subPergunta1Opcoes;
    }

    public String getSubPergunta1Condicao() {
        return subPergunta1Condicao;
    }

    public void setSubPergunta1Condicao(String subPergunta1Condicao) {
        this.subPergunta1Condicao = subPergunta1Condicao;
    }

    public Boolean getSubPergunta1Obrigatorio() {
        return subPergunta1Obrigatorio;
    }

    public void setSubPergunta1Obrigatorio(Boolean subPergunta1Obrigatorio) {
        this.subPergunta1Obrigatorio = subPergunta1Obrigatorio;
    }

    /**
     * Level 2 accessors, found by getPergunta(2) through names such as getSubPergunta2Tipo.
     */
    public String getSubPergunta2() {
        return subPergunta2;
    }

    public void setSubPergunta2(String subPergunta2) {
        this.subPergunta2 = subPergunta2;
    }

    public String getSubPergunta2Tipo() {
        return subPergunta2Tipo;
    }

    public void setSubPergunta2Tipo(String subPergunta2Tipo) {
        this.subPergunta2Tipo = subPergunta2Tipo;
    }

    public String getSubPergunta2Opcoes() {
        return subPergunta2Opcoes;
    }

    public void setSubPergunta2Opcoes(String subPergunta2Opcoes) {
        this.subPergunta2Opcoes = subPergunta2Opcoes;
    }

    public String getSubPergunta2Condicao() {
        return subPergunta2Condicao;
    }

    public void setSubPergunta2Condicao(String subPergunta2Condicao) {
        this.subPergunta2Condicao = subPergunta2Condicao;
    }

    public Boolean getSubPergunta2Obrigatorio() {
        return subPergunta2Obrigatorio;
    }

    public void setSubPergunta2Obrigatorio(Boolean subPergunta2Obrigatorio) {
        this.subPergunta2Obrigatorio = subPergunta2Obrigatorio;
    }

    /**
     * Level 3 accessors, found by getPergunta(3) through built names.
     */
    public String getSubPergunta3() {
        return subPergunta3;
    }

    public void setSubPergunta3(String subPergunta3) {
        this.subPergunta3 = subPergunta3;
    }

    public String getSubPergunta3Tipo() {
        return subPergunta3Tipo;
    }

    public void setSubPergunta3Tipo(String subPergunta3Tipo) {
        this.subPergunta3Tipo = subPergunta3Tipo;
    }

    public String getSubPergunta3Opcoes() {
        return subPergunta3Opcoes;
    }

    public void setSubPergunta3Opcoes(String subPergunta3Opcoes) {
        this.subPergunta3Opcoes = subPergunta3Opcoes;
    }

    public String getSubPergunta3Condicao() {
        return subPergunta3Condicao;
    }

    public void setSubPergunta3Condicao(String subPergunta3Condicao) {
        this.subPergunta3Condicao = subPergunta3Condicao;
    }

    public Boolean getSubPergunta3Obrigatorio() {
        return subPergunta3Obrigatorio;
    }

    public void setSubPergunta3Obrigatorio(Boolean subPergunta3Obrigatorio) {
        this.subPergunta3Obrigatorio = subPergunta3Obrigatorio;
    }

    /**
     * Level 4 accessors, found by getPergunta(4) through built names.
     */
    public String getSubPergunta4() {
        return subPergunta4;
    }

    public void setSubPergunta4(String subPergunta4) {
        this.subPergunta4 = subPergunta4;
    }

    public String getSubPergunta4Tipo() {
        return subPergunta4Tipo;
    }

    public void setSubPergunta4Tipo(String subPergunta4Tipo) {
        this.subPergunta4Tipo = subPergunta4Tipo;
    }

    public String getSubPergunta4Opcoes() {
        return subPergunta4Opcoes;
    }

    public void setSubPergunta4Opcoes(String subPergunta4Opcoes) {
        this.subPergunta4Opcoes = subPergunta4Opcoes;
    }

    public String getSubPergunta4Condicao() {
        return subPergunta4Condicao;
    }

    public void setSubPergunta4Condicao(String subPergunta4Condicao) {
        this.subPergunta4Condicao = subPergunta4Condicao;
    }

    public Boolean getSubPergunta4Obrigatorio() {
        return subPergunta4Obrigatorio;
    }

    public void setSubPergunta4Obrigatorio(Boolean subPergunta4Obrigatorio) {
        this.subPergunta4Obrigatorio = subPergunta4Obrigatorio;
    }

    /**
     * Each observation getter is reached from getPergunta with the suffix Observacao, e.g. nivel 1
     * gives getSubPergunta1Observacao.
     */
    public Boolean getSubPergunta1Observacao() {
        return subPergunta1Observacao;
    }

    public void setSubPergunta1Observacao(Boolean subPergunta1Observacao) {
        this.subPergunta1Observacao = subPergunta1Observacao;
    }

    public Boolean getSubPergunta2Observacao() {
        return subPergunta2Observacao;
    }

    public void setSubPergunta2Observacao(Boolean subPergunta2Observacao) {
        this.subPergunta2Observacao = subPergunta2Observacao;
    }

    public Boolean getSubPergunta3Observacao() {
        return subPergunta3Observacao;
    }

    public void setSubPergunta3Observacao(Boolean subPergunta3Observacao) {
        this.subPergunta3Observacao = subPergunta3Observacao;
    }

    public Boolean getSubPergunta4Observacao() {
        return subPergunta4Observacao;
    }

    public void setSubPergunta4Observacao(Boolean subPergunta4Observacao) {
        this.subPergunta4Observacao = subPergunta4Observacao;
    }

    /**
     * Gathers text, type, options, required flag, observation flag and condition for one level of
     * this item into a new QuestionarioItemPerguntaVO. Level 0 is the main question; any other
     * value is turned into getter names by string concatenation.
     */
    public QuestionarioItemPerguntaVO getPergunta(int nivel) {
        String pergunta;
        String tipo;
        String opcoes;
        Boolean obrigatorio;
        Boolean observacao;
        String condicao;

        // The main question has no condition column, so its condition is set to an empty string
        // rather than left unset.
        if (nivel == 0) {
            pergunta = descricao;
            tipo = this.tipo;
            opcoes = this.opcoes;
            obrigatorio = this.obrigatorio;
            observacao = this.observacao;
            condicao = "";
        } else {
            // For nivel 3 this builds names such as getSubPergunta3Condicao and
            // getSubPergunta3Tipo. Each result is cast to String or Boolean, so those getters must
            // keep those return types or the cast throws ClassCastException.
            condicao = (String) GlobalUtil.genericInvokMethod(this, "getSubPergunta" + nivel + "Condicao", 0);
            pergunta = (String) GlobalUtil.genericInvokMethod(this, "getSubPergunta" + nivel, 0);
            tipo = (String) GlobalUtil.genericInvokMethod(this, "getSubPergunta" + nivel + "Tipo", 0);
            opcoes = (String) GlobalUtil.genericInvokMethod(this, "getSubPergunta" + nivel + "Opcoes", 0);
            obrigatorio = (Boolean) GlobalUtil.genericInvokMethod(this, "getSubPergunta" + nivel + "Obrigatorio", 0);
            observacao = (Boolean) GlobalUtil.genericInvokMethod(this, "getSubPergunta" + nivel + "Observacao", 0);
            condicao = (String) GlobalUtil.genericInvokMethod(this, "getSubPergunta" + nivel + "Condicao", 0);
        }

        // Passing nivel along lets the receiver tell the main question (0) from a sub-question
        // slot.
        return new QuestionarioItemPerguntaVO(idItem, nivel, pergunta, tipo, opcoes, obrigatorio, observacao, condicao);
    }

    /**
     * Static accessor for the serialization constant; it returns the class-wide value, not
     * per-instance data.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

}
