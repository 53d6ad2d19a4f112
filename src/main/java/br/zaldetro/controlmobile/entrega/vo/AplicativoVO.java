/*
 * Maps the inherited base AplicativoVO to the APLICATIVO table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name="APLICATIVO")
public class AplicativoVO extends br.zaldetro.controlmobile.vos.AplicativoVO {

}
