/*
 * Checked exception that carries only a detail message, passed to Exception.
 */
package br.zaldetro.controlmobile.utils;

public class ChaveAcessoException extends Exception {

	public ChaveAcessoException(String detailMessage) {
		super(detailMessage);
	}

}
