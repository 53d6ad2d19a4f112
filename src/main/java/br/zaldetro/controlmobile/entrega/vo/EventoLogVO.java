/*
 * Maps the inherited base EventoLogVO to EVENTO_LOG through Hadi's @Table, and adds Serializable.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "EVENTO_LOG")
public class EventoLogVO extends br.zaldetro.controlmobile.vos.EventoLogVO implements Serializable {
}
