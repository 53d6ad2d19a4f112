/*
 * Holds the values of a CARGA_CODIGO row mapped through Hadi annotations; the class declares no
 * accessors, so it exposes no fields to other code.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.util.Date;

@Table(name = "CARGA_CODIGO")
public class CargaCodigoVO {

    @Column(name = "ID_ENTREGADOR")
    private Integer idEntregador;
    @Column(name = "DATA_DOCUMENTO")
    private Date dataDocumento;
    @Column(name = "CODIGO_INTERNO_ROMANEIO")
    private String codigoInterno;
    private br.zaldetro.controlmobile.vos.CargaClienteVO cliente;
    @Column(name = "NRO_DOCUMENTO")
    private String nroDocumento;
    @Column(name = "QTD_VOLUMES")
    private Integer qtdVolumes ;


}
