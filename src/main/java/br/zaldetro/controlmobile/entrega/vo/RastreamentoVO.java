/*
 * Maps the inherited base RastreamentoVO to the RASTREAMENTO table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name="RASTREAMENTO")
public class RastreamentoVO extends br.zaldetro.controlmobile.vos.RastreamentoVO {
}
