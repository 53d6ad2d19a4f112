/*
 * Maps one row of the QUESTIONARIO table with hadi annotations, storing the questionnaire's
 * description, owning company and counters of total and answered questions and sub-questions. Its
 * items live in a separate list field that has no column annotation. The counters are stored
 * values; nothing in this class derives them from the items or keeps answered counts within
 * totals.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.List;

@Table(name = "QUESTIONARIO")
public class QuestionarioVO implements Serializable {

    private static final long serialVersionUID = -2122955619375418182L;

    /**
     * Primary key, matching the ID_QUESTIONARIO column that QuestionarioItemVO uses to refer back
     * to its questionnaire.
     */
    @Column(name = "ID_QUESTIONARIO", primary = true)
    private Integer idQuestionario;

    /**
     * The field name differs from its column, ID_EMPRESA; queries must use the column name.
     */
    @Column(name = "ID_EMPRESA")
    private Integer empresa;

    @Column(name = "DESCRICAO")
    private String descricao;

    /**
     * Boxed Integers, so a row read without these values gives null, not 0; callers doing
     * arithmetic must handle that.
     */
    @Column(name = "QTD_PERGUNTA_TOTAL")
    private Integer qtdPerguntaTotal;

    @Column(name = "QTD_PERGUNTA_RESPONDIDA")
    private Integer qtdPerguntaRespondida;

    @Column(name = "QTD_SUB_PERGUNTA_TOTAL")
    private Integer qtdSubPerguntaTotal;

    @Column(name = "QTD_SUB_PERGUNTA_RESPONDIDA")
    private Integer qtdSubPerguntaRespondida;

    private List<QuestionarioItemVO> itens;

    public Integer getIdQuestionario() {
        return idQuestionario;
    }

    public void setIdQuestionario(Integer idQuestionario) {
        this.idQuestionario = idQuestionario;
    }

    public Integer getEmpresa() {
        return empresa;
    }

    public void setEmpresa(Integer empresa) {
        this.empresa = empresa;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Integer getQtdPerguntaTotal() {
        return qtdPerguntaTotal;
    }

    public void setQtdPerguntaTotal(Integer qtdPerguntaTotal) {
        this.qtdPerguntaTotal = qtdPerguntaTotal;
    }

    public Integer getQtdPerguntaRespondida() {
        return qtdPerguntaRespondida;
    }

    public void setQtdPerguntaRespondida(Integer qtdPerguntaRespondida) {
        this.qtdPerguntaRespondida = qtdPerguntaRespondida;
    }

    public Integer getQtdSubPerguntaTotal() {
        return qtdSubPerguntaTotal;
    }

    public void setQtdSubPerguntaTotal(Integer qtdSubPerguntaTotal) {
        this.qtdSubPerguntaTotal = qtdSubPerguntaTotal;
    }

    public Integer getQtdSubPerguntaRespondida() {
        return qtdSubPerguntaRespondida;
    }

    public void setQtdSubPerguntaRespondida(Integer qtdSubPerguntaRespondida) {
        this.qtdSubPerguntaRespondida = qtdSubPerguntaRespondida;
    }

    public List<QuestionarioItemVO> getItens() {
        return itens;
    }

    public void setItens(List<QuestionarioItemVO> itens) {
        this.itens = itens;
    }
}
