/*
 * Sends pending questionnaire answer items through AWSUtil.enviaSQS, marks each one sent, then
 * deletes the synchronized items locally. processarQuestionarios sets the usuario and intent
 * fields, and enviarFila and removeSincronizados read them afterwards, so it has to run first. The
 * second constructor lets callers run this processing without starting the service.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.QuestionarioDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;

import java.util.Arrays;
import java.util.List;

public class QuestionarioService extends IntentService {

    private final String TAG = "Control Mobile [Questionario Service]";
    public static final String ENVIAR = "enviar_questionario";

    private UsuarioVO usuario;
    private QuestionarioDAO questionarioDAO;
    private Context context;
    private Intent intent;

    public QuestionarioService() {
        super("QuestionarioService");
        context = this;
        questionarioDAO = new QuestionarioDAO(context);
    }

    public QuestionarioService(Context context) {
        super("QuestionarioService");
        this.context = context;
        questionarioDAO = new QuestionarioDAO(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // The intent must carry an "acoes" array, or Arrays.asList throws NullPointerException.
        List<String> lista = Arrays.asList(intent.getStringArrayExtra("acoes"));
        processarQuestionarios(lista, context);
    }

    /**
     * The context parameter is used for the connectivity check, the user lookup and the
     * notification intent, while the DAOs and the sending use the context field.
     */
    public void processarQuestionarios(List<String> listaAcoes, Context context) {

        this.intent = new Intent(context, MensagemService.class);
        Log.i(TAG, "EXECUTANDO QUESTIONARIO SERVICE");

        if (!GlobalUtil.estaConectado(context)) {
            return;
        }

        if (listaAcoes.size() == 0) {
            return;
        }

        this.usuario = GlobalUtil.getUsuarioLogado(context);

        // Sending comes before cleanup, so items marked in this run are removed in the same call.
        if (listaAcoes.contains(ENVIAR)) {
            enviarFila(this.usuario);
            removeSincronizados();
        }

        // Reached only when connected and the action list is non-empty; the early returns leave
        // the notification as it is.
        GlobalUtil.cancelaNotificacao();
    }

    private boolean enviarFila(UsuarioVO usuario) {

        // The caller ignores this return value.
        if (usuario == null) return false;

        VisitaDAO visitaDAO = new VisitaDAO(context, usuario);
        GlobalUtil.exibeNotificacao(context, context.getText(R.string.enviando_perguntas).toString(), intent);

        List<VisitaQuestionarioItemVO> listaItens = visitaDAO.selecionaQuestionarioItensNaoEnviados();

        int cont = 1;

        // Items that fail to send stay unsent and are queried again each round, up to 40 rounds
        // (cont runs from 1 to 40).
        while (listaItens != null && listaItens.size() > 0 && cont <= 40) {

            for (VisitaQuestionarioItemVO vqiVO : listaItens) {

                // The item object is changed in place so that it carries the remote visit id as
                // idVisita; this same object is then passed to the marking call.
                vqiVO.setIdVisita(vqiVO.getIdVisitaRemoto());
                vqiVO.setIdVisitaRemoto(null);

                ObjetoSQS objeto = new ObjetoSQS(Integer.valueOf(usuario.getIdUsuario().intValue()), TipoObjetoSQS.VISITA_QUESTIONARIO_ITEM, vqiVO);

                boolean sincronizado = AWSUtil.enviaSQS(this.context, objeto, 1);

                if (sincronizado) {
                    questionarioDAO.marcaItemQuestionarioSincronizado(vqiVO);
                }

            }

            listaItens = visitaDAO.selecionaQuestionarioItensNaoEnviados();
            cont++;

        }

        return true;
    }

    /**
     * Relies on the usuario field set by processarQuestionarios.
     */
    public void removeSincronizados(){
        VisitaDAO visitaDAO = new VisitaDAO(context, usuario);
        visitaDAO.removeQuestionarioItensSincronizados();
    }

}
