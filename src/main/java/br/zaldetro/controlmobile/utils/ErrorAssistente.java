package br.zaldetro.controlmobile.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;

import br.zaldetro.controlmobile.vos.ErroAssistenteVO;

import com.the9tcat.hadi.DefaultDAO;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Map;

/**
 * Default handler for uncaught exceptions. It stores the report (app and device data plus the
 * stack trace, as text) in ERRO_ASSISTENTE as not sent, for ErrosService to upload on the next
 * sync, then hands the exception on to the handler it replaced.
 */
public class ErrorAssistente implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "Control Mobile [Erro Assistente]";

    private final Activity activity;
    private final Thread.UncaughtExceptionHandler handlerAnterior;
    /**
     * When true the report is also written to the system log.
     */
    private final boolean debug;

    public ErrorAssistente(Activity activity, Thread.UncaughtExceptionHandler handlerAnterior, boolean debug) {
        this.activity = activity;
        this.handlerAnterior = handlerAnterior;
        this.debug = debug;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable erro) {
        try {
            String relatorio = montaRelatorio(erro);
            if (debug) {
                android.util.Log.e(TAG, relatorio);
            }
            ErroAssistenteVO erroVO = new ErroAssistenteVO();
            erroVO.setDadosErro(relatorio);
            erroVO.setSincronizado(false);
            new DefaultDAO(activity.getApplicationContext()).insert(erroVO);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (handlerAnterior != null) {
                handlerAnterior.uncaughtException(thread, erro);
            }
        }
    }

    /**
     * One "KEY: value" line per item, then the stack trace. If the app or device data cannot be
     * read, the report still carries the stack trace.
     */
    private String montaRelatorio(Throwable erro) {
        StringBuilder relatorio = new StringBuilder();
        relatorio.append("TELA: ").append(activity.getClass().getName()).append("\n");
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            relatorio.append("VERSAO: ").append(pInfo.versionName).append(" (").append(pInfo.versionCode).append(")\n");
            for (Map.Entry<String, Object> item : GlobalUtil.info(activity).entrySet()) {
                relatorio.append(item.getKey()).append(": ").append(item.getValue()).append("\n");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        StringWriter pilha = new StringWriter();
        erro.printStackTrace(new PrintWriter(pilha));
        relatorio.append("ERRO:\n").append(pilha.toString());
        return relatorio.toString();
    }
}
