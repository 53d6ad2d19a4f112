package br.zaldetro.controlmobile.entrega.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Area de assinatura das entregas: a mesma de br.zaldetro.controlmobile.activity.MainDrawingView
 * (o botao de salvar das entregas ja comeca habilitado).
 */
public class MainDrawingView extends br.zaldetro.controlmobile.activity.MainDrawingView {

    public MainDrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
