package br.zaldetro.controlmobile.utils;

/**
 * Item do menu lateral (drawer): o texto e o id do recurso de string, que tambem identifica a acao
 * do item (EntregaPrincipalActivity.onNavigationDrawerItemSelected).
 */
public class ItemDrawer {

    private int texto;

    public ItemDrawer(int texto) {
        this.texto = texto;
    }

    public int getTexto() {
        return texto;
    }
}
