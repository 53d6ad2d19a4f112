/*
 * Maps one TIPO_TRANSPORTE row: a caller-supplied key, a name, a Boolean ticket flag and a company
 * id.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "TIPO_TRANSPORTE")
public class TipoTransporteVO implements Serializable {

	private static final long serialVersionUID = 1589050789987082069L;

	/**
	 * Not autoincrement, so the id arrives already set on each object and must be unique in the
	 * table.
	 */
	@Column(primary = true, name = "ID_TIPO_TRANSPORTE")
	private Integer idTipoTransporte;
	@Column(name = "NOME")
	private String nome;
	/**
	 * Boxed Boolean: null is possible until set, so Boolean.TRUE.equals(getTicket()) tests it
	 * without the NullPointerException that unboxing would give.
	 */
	@Column(name = "TICKET")
	private Boolean ticket;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;

	public Integer getIdTipoTransporte() {
		return idTipoTransporte;
	}
	public void setIdTipoTransporte(Integer idTipoTransporte) {
		this.idTipoTransporte = idTipoTransporte;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public Boolean getTicket() {
		return ticket;
	}
	public void setTicket(Boolean ticket) {
		this.ticket = ticket;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
}
