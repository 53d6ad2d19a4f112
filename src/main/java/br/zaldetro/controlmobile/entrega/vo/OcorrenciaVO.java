/*
 * Maps the inherited base OcorrenciaVO to the OCORRENCIA table through Hadi's @Table.
 */
package br.zaldetro.controlmobile.entrega.vo;

import com.the9tcat.hadi.annotation.Table;

@Table(name="OCORRENCIA")
public class OcorrenciaVO extends br.zaldetro.controlmobile.vos.OcorrenciaVO {

}
