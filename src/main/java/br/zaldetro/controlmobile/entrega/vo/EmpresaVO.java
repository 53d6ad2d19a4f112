/*
 * Maps the inherited base EmpresaVO to the EMPRESA table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name = "EMPRESA")
public class EmpresaVO extends br.zaldetro.controlmobile.vos.EmpresaVO {
}
