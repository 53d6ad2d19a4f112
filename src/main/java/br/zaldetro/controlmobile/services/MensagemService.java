/*
 * An IntentService that syncs messages in both directions, driven by the action strings in the
 * intent's "acoes" extra. processarMensagem is the shared entry point, reached either from
 * onHandleIntent or directly with another context. It checks connectivity, loads the logged-in
 * user, and then may call enviarFila, which pushes unsent MensagemVO rows through
 * AWSUtil.enviaSQS, and carregarServidor, which downloads a JSON list and saves each message
 * locally. Both steps show a progress notification built from the intent field that
 * processarMensagem creates, and both can prune discardable messages through
 * removeMensagensDescartaveis.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.MensagemVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class MensagemService extends IntentService {
    private final String TAG = "Control Mobile [Mensagem Service]";
    private final String URL_CARREGAR = "/mensagens-carregar";

    public static final String CARREGAR = "carregarMensagem";
    public static final String ENVIAR = "enviarMensagem";
    public static final String SINCRONIZAR_TUDO = "sincronizar_mensagens";

    /**
     * Response dates are read with millisecond precision and no zone.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();

    private Context context;

    private UsuarioVO usuario;
    private MensagemDAO mensagemDAO;
	/**
	 * Created fresh on each processarMensagem call and passed to every exibeNotificacao call.
	 */
	private Intent intent;

    /**
     * For direct calls to processarMensagem or enviarFila that use the caller's context for the
     * DAO, the notifications and the server URL.
     */
    public MensagemService(Context ctx) {
        super("MensagemService");

        context = ctx;
        mensagemDAO = new MensagemDAO(context);
    }

    public MensagemService() {
        super("MensagemService");

        context = this;
        mensagemDAO = new MensagemDAO(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // An intent without the "acoes" extra, such as the notification's, does nothing. The
        // connectivity check happens later, in processarMensagem.
        if (intent.getStringArrayExtra("acoes") == null) {
            return;
        }
        List<String> acoes = Arrays.asList(intent.getStringArrayExtra("acoes"));


        try {
            // An IOException from carregarServidor ends the run here, and the notification is
            // cancelled so it does not stay on screen.
            processarMensagem(acoes, context);
        } catch (IOException e) {
            e.printStackTrace();
            GlobalUtil.cancelaNotificacao();
        }
    }

    /**
     * Actions are independent flags, so one call can run several. For example, acoes = [CARREGAR,
     * SINCRONIZAR_TUDO] downloads, then sends the queue, then downloads again, because the sync
     * branch always sends before it loads.
     */
    public void processarMensagem(List<String> acoes, Context ctx) throws IOException {
    	intent = new Intent(ctx, MensagemService.class);
    	
        Log.i(TAG, "EXECUTANDO MENSAGEM SERVICE");

        if (!GlobalUtil.estaConectado(ctx)) {
            return;
        }

        if (acoes.size() == 0) {
            return;
        }

        usuario = GlobalUtil.getUsuarioLogado(ctx);

        if (acoes.contains(CARREGAR)) {
            carregarServidor(usuario);
        }

        if (acoes.contains(ENVIAR)) {
            enviarFila(usuario);
        }

        if (acoes.contains(SINCRONIZAR_TUDO)) {
            enviarFila(usuario);
            carregarServidor(usuario);
        }
        
        // Cancels the notification after all requested steps, including when no branch matched.
        GlobalUtil.cancelaNotificacao();
    }

    /**
     * Sends every unsent message but marks a message synchronised only when enviaSQS reports
     * success, so a failed item stays unsent for the next run.
     */
    public void enviarFila(UsuarioVO usr) {
    	GlobalUtil.exibeNotificacao(context, context.getText(R.string.enviando_mensagem).toString(), intent);
    	
    	List<MensagemVO> listaObj = mensagemDAO.selecionaMensagensNaoEnviadas();

        // A null or id-less user, or an empty queue, skips sending but still reaches the pruning
        // and notification cancel below.
        if (usr != null && usr.getIdUsuario() != null && listaObj != null && listaObj.size() > 0) {
            for (MensagemVO mensagem : listaObj) {
            	ObjetoSQS objeto = new ObjetoSQS(usr.getIdUsuario().intValue(), TipoObjetoSQS.MENSAGEM, mensagem);
            	
                if (AWSUtil.enviaSQS(context, objeto, 1)) {
                    mensagem.setSituacao("L");
                    mensagemDAO.marcaMensagemSincronizada(mensagem);
                }
            }
        }

        mensagemDAO.removeMensagensDescartaveis(usr);
        GlobalUtil.cancelaNotificacao();
    }

    /**
     * Returns before any notification or request when there is no user or user id.
     */
    private void carregarServidor(UsuarioVO usr) throws IOException {
        if (usr == null || usr.getIdUsuario() == null) {
            return;
        }
        
        GlobalUtil.exibeNotificacao(context, context.getText(R.string.carregando_mensagem).toString(), intent);

        HttpClient httpClient = new DefaultHttpClient();
        try {
        
        HttpParams params = httpClient.getParams();
        // Both the connect timeout and the socket read timeout are 30000 ms (30 s). A stalled
        // server raises an IOException that propagates to onHandleIntent's catch when the call
        // came from there.
        params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
        params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);

        String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
        
        HttpGet get = new HttpGet(url);
        Header autenticacao = BasicScheme.authenticate(new UsernamePasswordCredentials(usr.getCpfCnpj(), usr.getSenha()), "UTF-8", false);
        get.addHeader(autenticacao);
        
        HttpResponse response = httpClient.execute(get);

        Log.i(TAG, url + " " + response.getStatusLine().toString());
        
        HttpEntity respEntity = response.getEntity();

        if (respEntity != null) {
            InputStream stream = respEntity.getContent();
            String json = GlobalUtil.convertStreamToString(stream);
            
            stream.close();

            Type collectionType = new TypeToken<List<MensagemVO>>(){}.getType();
            List<MensagemVO> listaObj;
            try {
                // A body that is not a JSON list of messages is logged and skipped; nothing is
                // saved or pruned, and the finally block still closes the client.
                listaObj = gson.fromJson(json, collectionType);
            } catch (JsonSyntaxException e) {
                Log.i(TAG, "RESPOSTA INVALIDA: " + e.getMessage());
                return;
            }
            // An empty body parses to null, so the method leaves here before saving or pruning.
            if (listaObj == null) {
                return;
            }
            
            for (MensagemVO mensagem : listaObj) {
            	mensagemDAO.salvarMensagem(mensagem, true);
            }
            
            // Pruning runs after the saves, so it also sees the messages just stored.
            mensagemDAO.removeMensagensDescartaveis(usr);
            
            Log.i(TAG, "MENSAGENS CARREGADAS: " + listaObj.size());
        }
        } finally {
            // Runs on every exit, including the early returns after a parse failure or a null
            // list.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * processarMensagem overwrites this field with the logged-in user on every run.
     */
    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }
}
