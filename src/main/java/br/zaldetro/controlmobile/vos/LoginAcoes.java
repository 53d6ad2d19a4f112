/*
 * Six fixed constants naming login results; their declaration order sets ordinal() and the order
 * of values().
 */
package br.zaldetro.controlmobile.vos;

public enum LoginAcoes {

	ERRO,
	NAO_ENCONTRADO,
	SENHA_INCORRETA,
	BLOQUEIO_IMEI,
	BLOQUEIO_USUARIO,
	SUCESSO,
}
