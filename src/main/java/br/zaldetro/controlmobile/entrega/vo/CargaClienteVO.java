/*
 * Maps the inherited base CargaClienteVO to CARGA_CLIENTE through Hadi's @Table, and adds
 * Serializable.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "CARGA_CLIENTE")
public class CargaClienteVO extends br.zaldetro.controlmobile.vos.CargaClienteVO implements Serializable{
}
