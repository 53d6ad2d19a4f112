/*
 * Maps the inherited base CargaDocumentoVO to the CARGA_DOCUMENTO table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name = "CARGA_DOCUMENTO")
public class CargaDocumentoVO extends br.zaldetro.controlmobile.vos.CargaDocumentoVO {
}
