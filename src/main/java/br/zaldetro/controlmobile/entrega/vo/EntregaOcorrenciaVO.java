/*
 * Holds one delivery occurrence row in ENTREGA_OCCORRENCIA, with its id, owning company,
 * description and a positive-delivery flag, mapped by Hadi and Serializable. All accessors read or
 * write a single field directly.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name="ENTREGA_OCORRENCIA")
public class EntregaOcorrenciaVO implements Serializable {

    private static final long serialVersionUID = -5136038788160419299L;

    /**
     * Declared primary without the autoincrement flag that ID_LOCAL uses in the other entities, so
     * its value is whatever setIdEntregaOcorrencia receives.
     */
    @Column(primary = true, name = "ID_ENTREGA_OCORRENCIA")
    private Integer idEntregaOcorrencia;
    @Column(name = "ID_EMPRESA")
    private Integer idEmpresa;
    @Column(name = "DESCRICAO")
    private String descricao;
    /**
     * A Boolean wrapper; null is possible alongside true and false.
     */
    @Column(name = "ENTREGA_POSITIVA")
    private Boolean entregaPositiva;

    public Integer getIdEntregaOcorrencia() {
        return idEntregaOcorrencia;
    }

    public void setIdEntregaOcorrencia(Integer idEntregaOcorrencia) {
        this.idEntregaOcorrencia = idEntregaOcorrencia;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    public Boolean getEntregaPositiva() {
        return entregaPositiva;
    }

    public void setEntregaPositiva(Boolean entregaPositiva) {
        this.entregaPositiva = entregaPositiva;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
