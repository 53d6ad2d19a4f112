/*
 * An IntentService that, for the ENVIAR action, sends the answered questions of each finished
 * visit through AWSUtil.enviaSQS and marks each answer that was accepted. onHandleIntent reads the
 * "acoes" extra and delegates to processarPesquisa, which checks connectivity, loads the logged-in
 * user and runs enviarFila. The context and pesquisaDAO fields come either from the Context
 * constructor or from the first intent handled. enviarFila uses them together with the intent
 * field that processarPesquisa creates for the notification.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.PesquisaVisitaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.Arrays;
import java.util.List;

public class PesquisaService extends IntentService {
	private final String TAG = "Control Mobile [PesquisaService]";

	public static final String ENVIAR = "enviar_pesquisa";

	private Context context;
	private Intent intent;
	
	private UsuarioVO usuario;
	private PesquisaDAO pesquisaDAO;

	/**
	 * Leaves context and pesquisaDAO unset; onHandleIntent fills them in before any work.
	 */
	public PesquisaService() {
		super("PesquisaService");

		Log.i(TAG, "INICIALIZADO COM CONSTRUTOR DEFAULT");
	}

	public PesquisaService(Context ctx) {
		super("PesquisaService");

		context = ctx;
		pesquisaDAO = new PesquisaDAO(context);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Fills in context and the DAO for instances made by the default constructor; instances
		// made with a Context keep their own.
		if (context == null) {
			context = this;
			pesquisaDAO = new PesquisaDAO(context);
		}

		// An intent without the "acoes" extra does nothing.
		if (intent.getStringArrayExtra("acoes") == null) {
			return;
		}
		List<String> acoes = Arrays.asList(intent.getStringArrayExtra("acoes"));

		processarPesquisa(acoes, context);
	}

	public void processarPesquisa(List<String> acoes, Context ctx) {
		intent = new Intent(ctx, PesquisaService.class);
		
		Log.i(TAG, "EXECUTANDO PESQUISA SERVICE");

		if (!GlobalUtil.estaConectado(ctx)) {
			return;
		}

        if (acoes.size() == 0) {
            return;
        }

        usuario = GlobalUtil.getUsuarioLogado(ctx);

        if (acoes.contains(ENVIAR)) {
            enviarFila(usuario);
        }

        // Runs whether or not ENVIAR was present, and also after enviarFila returned false without
        // ever showing a notification.
        GlobalUtil.cancelaNotificacao();
    }

    /**
     * Returns false when there is no user, no user id or no finished visit. Returns true once it
     * has tried to send, even if every enviaSQS call failed.
     */
    private boolean enviarFila(UsuarioVO usr) {
        if (usr == null || usr.getIdUsuario() == null) {
            return false;
        }

        // Finished visits are selected by the user's id, and the answers for each visit are
        // fetched separately below.
        List<VisitaVO> listaObj = new VisitaDAO(context, usr).selecionaVisitasFinalizadas(usr.getIdUsuario().intValue());

        if (listaObj == null || listaObj.size() == 0) {
            Log.i(TAG, "SEM PESQUISAS PARA SINCRONIZAR");
            return false;
        }

        // The notification is shown only when at least one finished visit exists.
        GlobalUtil.exibeNotificacao(context, context.getText(R.string.enviando_pesquisas).toString(), intent);

        
        for (VisitaVO visitaVO : listaObj) {
            List<PesquisaVisitaVO> perguntaVisitaVOs = pesquisaDAO.buscarPerguntasVisitaSincronizacao(visitaVO);

            if (perguntaVisitaVOs != null) {
                for (PesquisaVisitaVO perguntaVisitaVO : perguntaVisitaVOs) {


                    ObjetoSQS objeto = new ObjetoSQS(usr.getIdUsuario().intValue(), TipoObjetoSQS.VISITA_PESQUISA, perguntaVisitaVO);

                    // Only answers accepted by enviaSQS are marked, so rejected ones are offered
                    // again on the next run.
                    if(AWSUtil.enviaSQS(context, objeto, 1)){
                        pesquisaDAO.marcaPerguntaComoSincronizada(perguntaVisitaVO);
                    }
                }
            }
        }

        return true;
    }
}
