/*
 * Maps one USUARIO_APARELHO row keyed by the user id itself, with name, block flag, company id and
 * type text.
 */
package br.zaldetro.controlmobile.vos;

import com.the9tcat.hadi.annotation.Column;
import com.the9tcat.hadi.annotation.Table;

import java.io.Serializable;

@Table(name = "USUARIO_APARELHO")
public class UsuarioAparelhoVO implements Serializable {

	private static final long serialVersionUID = 5786472681032430893L;

	/**
	 * The user id is the primary key with no autoincrement, so the table holds at most one row per
	 * user id.
	 */
	@Column(primary = true, name = "ID_USUARIO")
	private Integer idUsuario;
	@Column(name = "NOME")
	private String nome;
	/**
	 * Text, "V" for blocked: UsuarioAparelhoDAO.removeBloqueados matches BLOQUEADO = 'V'.
	 */
	@Column(name = "BLOQUEADO")
	private String bloqueado;
	@Column(name = "ID_EMPRESA")
	private Integer idEmpresa;
	/**
	 * TIPO is free text; no allowed values are defined here.
	 */
	@Column(name = "TIPO")
	private String tipo;

	public Integer getIdUsuario() {
		return idUsuario;
	}
	public void setIdUsuario(Integer idUsuario) {
		this.idUsuario = idUsuario;
	}
	public String getNome() {
		return nome;
	}
	public void setNome(String nome) {
		this.nome = nome;
	}
	public String getBloqueado() {
		return bloqueado;
	}
	/**
	 * Stores the given text as is; the class does not turn it into a boolean or check its value.
	 */
	public void setBloqueado(String bloqueado) {
		this.bloqueado = bloqueado;
	}
	public Integer getIdEmpresa() {
		return idEmpresa;
	}
	public void setIdEmpresa(Integer idEmpresa) {
		this.idEmpresa = idEmpresa;
	}
	public String getTipo() {
		return tipo;
	}
	public void setTipo(String tipo) {
		this.tipo = tipo;
	}
}
