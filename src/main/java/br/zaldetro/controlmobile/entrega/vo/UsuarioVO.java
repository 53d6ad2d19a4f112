/*
 * Maps the inherited base UsuarioVO to the USUARIO table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name="USUARIO")
public class UsuarioVO extends br.zaldetro.controlmobile.vos.UsuarioVO {

}
