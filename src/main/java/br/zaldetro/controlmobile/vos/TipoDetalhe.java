/*
 * Four constants; ordinal() follows declaration order, so reordering them changes ordinals.
 */
package br.zaldetro.controlmobile.vos;

public enum TipoDetalhe {

    VISITA, DESLOCAMENTO, tipoDetalhe, DESPESAS;

}
