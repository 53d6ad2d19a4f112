/*
 * Declares a public class with no fields, methods or behaviour.
 */
package br.zaldetro.controlmobile.utils;

public class AtualizacaoUtil {
}
