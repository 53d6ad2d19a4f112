package br.zaldetro.controlmobile.entrega.services;

import android.app.IntentService;
import android.content.Intent;

import br.zaldetro.controlmobile.entrega.activity.SincronizacaoActivity;

/**
 * Background sync of the delivery app, started with the "acoes" extra (e.g. SINCRONIZAR_TUDO).
 * The sync itself, with its progress screen, is SincronizacaoActivity: the actions received here
 * are handed on to it unchanged.
 */
public class SincronizacaoService extends IntentService {

    public SincronizacaoService() {
        super("SincronizacaoService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent sincronizacao = new Intent(this, SincronizacaoActivity.class);
        sincronizacao.putExtra(SincronizacaoActivity.ACOES, intent.getStringArrayExtra(SincronizacaoActivity.ACOES));
        // Started from a service, so the activity needs a task of its own.
        sincronizacao.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(sincronizacao);
    }
}
