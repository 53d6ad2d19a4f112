/*
 * Maps the inherited base UsuarioAparelhoVO to USUARIO_APARELHO through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name="USUARIO_APARELHO")
public class UsuarioAparelhoVO extends br.zaldetro.controlmobile.vos.UsuarioAparelhoVO {

}
