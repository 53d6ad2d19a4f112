/*
 * Maps the inherited base TipoTransporteVO to TIPO_TRANSPORTE through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name="TIPO_TRANSPORTE")
public class TipoTransporteVO extends br.zaldetro.controlmobile.vos.TipoTransporteVO {

}
