/*
 * Maps the inherited base EventoVO to the EVENTO table through Hadi's @Table, and adds
 * Serializable.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "EVENTO")
public class EventoVO extends br.zaldetro.controlmobile.vos.EventoVO implements Serializable {
}
