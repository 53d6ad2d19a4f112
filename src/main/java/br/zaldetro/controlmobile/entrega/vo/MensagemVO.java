/*
 * Maps the inherited base MensagemVO to the MENSAGEM table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name="MENSAGEM")
public class MensagemVO extends br.zaldetro.controlmobile.vos.MensagemVO {

}
