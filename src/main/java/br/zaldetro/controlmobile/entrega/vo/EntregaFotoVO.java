/*
 * Represents one photo row in ENTREGA_FOTO, mapped by Hadi and Serializable with a fixed
 * serialVersionUID. A row stores a file name, capture time, a type code, a rotation angle, the
 * delivery date, the document number and a sync flag. AdapterImg and GalleryImageAdapter read
 * getFoto to load the image file. AdapterImg also reads getTipoFoto to choose the caption style.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;
import java.util.Date;

@Table(name = "ENTREGA_FOTO")
public class EntregaFotoVO implements Serializable {

    private static final long serialVersionUID = 8656084124219025271L;

    /**
     * Local key, declared primary and autoincrement in ID_LOCAL.
     */
    @Column(autoincrement = true, name = "ID_LOCAL", primary = true)
    private Integer idLocal;
    @Column(name = "ID_ENTREGA")
    private Integer idEntrega;

    @Column(name = "ANGULO_ROTACAO")
    private Integer anguloRotacao;
    /**
     * The field name differs from its CAMINHO_FOTO column. Both adapters prefix the value with
     * getFilesDir() and /, so it has to be a path relative to that directory.
     */
    @Column(name = "CAMINHO_FOTO")
    private String foto;


    @Column(name = "DATA_HORA_FOTO")
    private Date dataHoraFoto;
    /**
     * AdapterImg calls equals("A") on this value, so a null type throws NullPointerException when
     * the page is built.
     */
    @Column(name = "TIPO_FOTO")
    private String tipoFoto;
    @Column(name = "DATA_ENTREGA")
    private Date dataEntrega;
    @Column(name = "NRO_DOC")
    private Integer nroDocumento;
    /**
     * A Boolean wrapper, so null is possible alongside true and false.
     */
    @Column(name = "SINCRONIZADO")
    private Boolean sincronizado;

    public Integer getIdLocal() {
        return idLocal;
    }

    public void setIdLocal(Integer idLocal) {
        this.idLocal = idLocal;
    }

    public Integer getIdEntrega() {
        return idEntrega;
    }

    public void setIdEntrega(Integer idEntrega) {
        this.idEntrega = idEntrega;
    }


    public Integer getAnguloRotacao() {
        return anguloRotacao;
    }

    public void setAnguloRotacao(Integer anguloRotacao) {
        this.anguloRotacao = anguloRotacao;
    }


    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public Boolean getSincronizado() {
        return sincronizado;
    }


    public void setSincronizado(Boolean sincronizado) {
        this.sincronizado = sincronizado;
    }


    public Date getDataHoraFoto() {
        return dataHoraFoto;
    }


    public void setDataHoraFoto(Date dataHoraFoto) {
        this.dataHoraFoto = dataHoraFoto;
    }


    public String getTipoFoto() {
        return tipoFoto;
    }


    public void setTipoFoto(String tipoFoto) {
        this.tipoFoto = tipoFoto;
    }

    public Date getDataEntrega() {
        return dataEntrega;
    }

    public void setDataEntrega(Date dataEntrega) {
        this.dataEntrega = dataEntrega;
    }

    public Integer getNroDocumento() {
        return nroDocumento;
    }

    public void setNroDocumento(Integer nroDocumento) {
        this.nroDocumento = nroDocumento;
    }
}
