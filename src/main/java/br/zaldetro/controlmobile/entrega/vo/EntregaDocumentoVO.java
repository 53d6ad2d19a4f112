/*
 * Describes one document delivery record mapped by Hadi to ENTREGA_DOCUMENTO. It holds a local
 * auto-increment key, company, occurrence, delivery person, document identifiers, coordinates,
 * receiver data, notes and a sync flag. Annotated fields hold the column values, while the
 * occurrence, the delivery person and the photo list are plain object fields with no column. Every
 * accessor simply reads or writes one field with no checks or conversion. No id field is ever
 * derived from its related object.
 */
package br.zaldetro.controlmobile.entrega.vo;

import br.zaldetro.controlmobile.vos.PromotorVO;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.util.Date;
import java.util.List;

@Table(name = "ENTREGA_DOCUMENTO")
public class EntregaDocumentoVO {

    private static final long serialVersionUID = 1859323318354398513L;

    /**
     * The local row key, declared primary and autoincrement; it is separate from
     * idEntregaDocumento, and the two are never set from each other.
     */
    @Column(primary = true, autoincrement = true, name = "ID_LOCAL")
    private Integer idLocal;
    private Integer idEntregaDocumento;
    @Column(name = "ID_EMPRESA")
    private Integer idEmpresa;
    /**
     * Stored as a plain id. setOcorrencia does not update it, so this id and the object in
     * ocorrencia can disagree unless the caller sets both.
     */
    @Column(name = "ID_ENTREGA_OCORRENCIA")
    private Integer idEntregaOcorrencia;
    /**
     * A Double, so fractional quantities are kept; null means no quantity was set.
     */
    @Column(name = "QTD_ENTREGUE")
    private Double qtdEntregue;
    @Column(name = "DATA_ENTREGA")
    private Date dataEntrega;

    private EntregaOcorrenciaVO ocorrencia;

    /**
     * No column; setEntregador leaves idEntregador untouched, so the object and the id must be set
     * separately.
     */
    private PromotorVO entregador;
    @Column(name = "ID_ENTREGADOR")
    private Integer idEntregador;

    @Column(name = "NRO_DOC")
    private Integer nroDoc;
    @Column(name = "COMPLEMENTO_DOC")
    private String complementoDoc;
    @Column(name = "CODIGO_INTERNO_CARGA")
    private String codigoInternoCarga;
    @Column(name = "DATA_EMISSAO_DOC")
    private Date dataEmissaoDoc;

    /**
     * Latitude and longitude are kept as strings, so no numeric parsing or range check happens in
     * this class.
     */
    @Column(name = "LATITUDE")
    private String latitude;
    @Column(name = "LONGITUDE")
    private String longitude;

    /**
     * No column. Each EntregaFotoVO carries its own NRO_DOC and DATA_ENTREGA columns, and nothing
     * here fills those from this record.
     */
    private List<EntregaFotoVO> fotos;

    @Column(name = "RECEBEDOR")
    private String recebedor;
    @Column(name = "RECEBEDOR_DOCUMENTO")
    private String recebedorDocumento;
    @Column(name = "ID_CARGA_DOCUMENTO")
    private Integer idCargaDocumento;
    @Column(name = "OBSERVACAO")
    private String observacao;
    @Column(name = "CHAVE_NFE")
    private String chaveNFE;
    /**
     * A Boolean wrapper, so the value may be true, false or null, and callers that unbox it must
     * handle null.
     */
    @Column(name = "SINCRONIZADO")
    private Boolean sincronizado;

    public Integer getIdEntregaDocumento() {
        return idEntregaDocumento;
    }

    public void setIdEntregaDocumento(Integer idEntregaDocumento) {
        this.idEntregaDocumento = idEntregaDocumento;
    }

    public Integer getIdEmpresa() {
        return idEmpresa;
    }

    public void setIdEmpresa(Integer idEmpresa) {
        this.idEmpresa = idEmpresa;
    }

    public EntregaOcorrenciaVO getOcorrencia() {
        return ocorrencia;
    }

    public void setOcorrencia(EntregaOcorrenciaVO ocorrencia) {
        this.ocorrencia = ocorrencia;
    }


    public PromotorVO getEntregador() {
        return entregador;
    }

    public void setEntregador(PromotorVO entregador) {
        this.entregador = entregador;
    }

    public Date getDataEntrega() {
        return dataEntrega;
    }

    public void setDataEntrega(Date dataEntrega) {
        this.dataEntrega = dataEntrega;
    }

    public Integer getNroDoc() {
        return nroDoc;
    }

    public void setNroDoc(Integer nroDoc) {
        this.nroDoc = nroDoc;
    }

    public String getComplementoDoc() {
        return complementoDoc;
    }

    public void setComplementoDoc(String complementoDoc) {
        this.complementoDoc = complementoDoc;
    }

    public Date getDataEmissaoDoc() {
        return dataEmissaoDoc;
    }

    public void setDataEmissaoDoc(Date dataEmissaoDoc) {
        this.dataEmissaoDoc = dataEmissaoDoc;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getRecebedor() {
        return recebedor;
    }

    public void setRecebedor(String recebedor) {
        this.recebedor = recebedor;
    }

    public String getRecebedorDocumento() {
        return recebedorDocumento;
    }

    public void setRecebedorDocumento(String recebedorDocumento) {
        this.recebedorDocumento = recebedorDocumento;
    }

    public Integer getIdLocal() {
        return idLocal;
    }

    public void setIdLocal(Integer idLocal) {
        this.idLocal = idLocal;
    }

    public Integer getIdEntregaOcorrencia() {
        return idEntregaOcorrencia;
    }

    public void setIdEntregaOcorrencia(Integer idEntregaOcorrencia) {
        this.idEntregaOcorrencia = idEntregaOcorrencia;
    }

    public Integer getIdEntregador() {
        return idEntregador;
    }

    public void setIdEntregador(Integer idEntregador) {
        this.idEntregador = idEntregador;
    }

    public List<EntregaFotoVO> getFotos() {
        return fotos;
    }

    public void setFotos(List<EntregaFotoVO> fotos) {
        this.fotos = fotos;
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

    public String getChaveNFE() {
        return chaveNFE;
    }

    public void setChaveNFE(String chaveNFE) {
        this.chaveNFE = chaveNFE;
    }

    public void setIdCargaDocumento(Integer idCargaDocumento) {
        this.idCargaDocumento = idCargaDocumento;
    }

    public Integer getIdCargaDocumento() {
        return idCargaDocumento;
    }


    public Double getQtdEntregue() {
        return qtdEntregue;
    }

    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getCodigoInternoCarga() {
        return codigoInternoCarga;
    }

    public void setCodigoInternoCarga(String codigoInternoCarga) {
        this.codigoInternoCarga = codigoInternoCarga;
    }

    public void setQtdEntregue(Double qtdEntregue) {
        this.qtdEntregue = qtdEntregue;
    }
}
