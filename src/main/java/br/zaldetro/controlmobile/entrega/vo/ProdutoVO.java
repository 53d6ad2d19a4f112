/*
 * Maps the inherited base ProdutoVO to the PRODUTO table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name="PRODUTO")
public class ProdutoVO extends br.zaldetro.controlmobile.vos.ProdutoVO {

}
