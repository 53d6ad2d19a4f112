/*
 * Holds one queue message: a type tag, an arbitrary payload and the sending user's id.
 * AWSUtil.enviaSQS turns it into JSON with Gson.
 */
package br.zaldetro.controlmobile.sqs;

import java.io.Serializable;

public class ObjetoSQS implements Serializable{

	private static final long serialVersionUID = 2658389577648611858L;

	private TipoObjetoSQS tipo;

	/**
	 * Any payload object. Gson serializes it by its runtime fields, and Java serialization also
	 * needs it to be Serializable.
	 */
	private Object objeto;

	/**
	 * Serialized under the key usuarioEnvio because Gson reads fields, even though its accessors
	 * are named getUsuario and setUsuario.
	 */
	private Integer usuarioEnvio;

	public ObjetoSQS() {
	}

	public ObjetoSQS(Integer usuarioEnvio, TipoObjetoSQS tipo, Object objeto) {
		this.tipo = tipo;
		this.objeto = objeto;
		this.usuarioEnvio = usuarioEnvio;
	}

	public TipoObjetoSQS getTipo() {
		return tipo;
	}

	public void setTipo(TipoObjetoSQS tipo) {
		this.tipo = tipo;
	}

	public Object getObjeto() {
		return objeto;
	}

	public void setObjeto(Object objeto) {
		this.objeto = objeto;
	}
	
	public Integer getUsuario() {
		return usuarioEnvio;
	}

	public void setUsuario(Integer usuario) {
		this.usuarioEnvio = usuario;
	}
}
