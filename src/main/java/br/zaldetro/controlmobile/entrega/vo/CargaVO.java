/*
 * Maps the inherited base CargaVO to the CARGA table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name = "CARGA")
public class CargaVO extends br.zaldetro.controlmobile.vos.CargaVO {
}
