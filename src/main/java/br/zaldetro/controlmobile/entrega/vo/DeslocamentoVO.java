/*
 * Maps the inherited base DeslocamentoVO to the DESLOCAMENTO table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name="DESLOCAMENTO")
public class DeslocamentoVO extends br.zaldetro.controlmobile.vos.DeslocamentoVO {

}
