/*
 * Maps a row of the REGISTRO_DESPESA table with hadi annotations, holding the date, user,
 * point-of-sale id, product, quantity, value, observation and a synchronized flag for one record.
 * It holds only plain accessors, with no logic or validation. Every field is a boxed type, so any
 * column can come back as null.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "REGISTRO_DESPESA")
public class RegistroVendaVO implements Serializable {

    private static final long serialVersionUID = -8128969000887333494L;

    /**
     * Flagged autoincrement and primary, so the key comes from the store on insert; a new instance
     * holds null here until it is set.
     */
    @Column(name = "ID_LOCAL", autoincrement = true, primary = true)
    private Integer idLocal;

    @Column(name = "DATA_VENDA")
    private Date dataVenda;

    @Column(name = "ID_USUARIO")
    private Integer idUsuario;

    /**
     * The field is named idPdv but maps to the ID_PDV_REMOTO column, so queries must use the
     * column name.
     */
    @Column(name = "ID_PDV_REMOTO")
    private Integer idPdv;

    @Column(name = "ID_PRODUTO")
    private Integer idProduto;

    /**
     * Float quantity and value keep only about seven significant digits, so totals summed from
     * many rows can drift by small rounding amounts.
     */
    @Column(name = "QUANTIDADE")
    private Float quantidade;

    @Column(name = "VALOR")
    private Float valor;

    @Column(name = "NOME_PRODUTO")
    private String nomeProduto;

    @Column(name = "COD_INTERNO")
    private String codInterno;

    @Column(name = "OBSERVACAO")
    private String observacao;

    /**
     * A Boolean, so null stays distinct from false; nothing in this class sets it.
     */
    @Column(name = "SINCRONIZADO")
    private Boolean sincronizado;

    public Integer getIdLocal() {
        return idLocal;
    }

    public void setIdLocal(Integer idLocal) {
        this.idLocal = idLocal;
    }

    public Date getDataVenda() {
        return dataVenda;
    }

    public void setDataVenda(Date dataVenda) {
        this.dataVenda = dataVenda;
    }

    public Integer getIdUsuario() {
        return idUsuario;
    }

    public void setIdUsuario(Integer idUsuario) {
        this.idUsuario = idUsuario;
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

    public Float getQuantidade() {
        return quantidade;
    }

    public void setQuantidade(Float quantidade) {
        this.quantidade = quantidade;
    }

    public Float getValor() {
        return valor;
    }

    public void setValor(Float valor) {
        this.valor = valor;
    }

    public String getNomeProduto() {
        return nomeProduto;
    }

    public void setNomeProduto(String nomeProduto) {
        this.nomeProduto = nomeProduto;
    }

    public String getCodInterno() {
        return codInterno;
    }

    public void setCodInterno(String codInterno) {
        this.codInterno = codInterno;
    }

    public String getObservacao() {
        return observacao;
    }

    public void setObservacao(String observacao) {
        this.observacao = observacao;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }

    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }

}
