/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services client, which binds to the
 * Google Play services app this host lacks). The stand-ins do their work at once, so a Task is
 * made already complete (see Tasks) and a listener added to it is called right away, on the
 * calling thread.
 */
package com.google.android.gms.tasks;

import android.app.Activity;

public class Task<TResult> {

    private final TResult resultado;
    private final Exception excecao;

    Task(TResult resultado, Exception excecao) {
        this.resultado = resultado;
        this.excecao = excecao;
    }

    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        if (excecao == null) listener.onSuccess(resultado);
        return this;
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        if (excecao != null) listener.onFailure(excecao);
        return this;
    }

    public Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener) {
        listener.onComplete(this);
        return this;
    }
}
