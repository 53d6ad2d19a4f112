/*
 * Maps one DESPESA row: a local key the database generates, the user id and a Boolean sync flag.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

/**
 * REGISTRO_DESPESA is the table of RegistroVendaVO, so expenses have a table of their own.
 */
@Table(name = "DESPESA")
public class RegistroDespesaVO implements Serializable {

	private static final long serialVersionUID = 8646428242351771231L;

	@Column(autoincrement = true, primary = true, name = "ID_LOCAL")
	private Integer idLocal;
	@Column(name = "ID_USUARIO")
	private Integer idUsuario;
	/**
	 * Boxed Boolean, so it has three states: true, false and null before it is set; unboxing it in
	 * a condition throws NullPointerException on null.
	 */
	@Column(name = "SINCRONIZADO")
	private Boolean sincronizado;

	public Integer getIdLocal() {
		return idLocal;
	}
	public void setIdLocal(Integer idLocal) {
		this.idLocal = idLocal;
	}
	public Integer getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}
	public Boolean getSincronizado() {
		return sincronizado;
	}
	public void setSincronizado(Boolean sincronizado) {
		this.sincronizado = sincronizado;
	}
}
