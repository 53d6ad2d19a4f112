package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.DateDeserializer;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.PreAgendamentoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;

/**
 * Loads the logged-in user's pre-schedules from the server. It also has a call that posts the
 * accept or decline answer for one pre-schedule.
 */
public class PreAgendamentoService extends IntentService {

    private final String TAG = "Control Mobile [PreAgendamento Service]";
    public static final String CARREGAR = "preagendamento_carregar";
    public static final String URL_CARREGAR = "/pre-agendamento/carregar-dados/";
    public static final String URL_ENVIAR = "/pre-agendamento/altera-situacao/";
    public static final int TIME_OUT = 10000;
    private UsuarioVO usuario;
    private Gson gson;
    private Context context;

    public PreAgendamentoService() {
        super("ProdutoService");
        // Server dates are parsed with either of two patterns: a full timestamp with milliseconds,
        // or a bare date.
        gson = new GsonBuilder().registerTypeAdapter(Date.class,
                new DateDeserializer(new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd"})).create();
        context = this;
    }

    public PreAgendamentoService(Context context) {
        super("ProdutoService");
        gson = new GsonBuilder().registerTypeAdapter(Date.class,
                new DateDeserializer(new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd"})).create();
        this.context = context;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (!GlobalUtil.estaConectado(context)) return;

        String[] acoes = intent.getStringArrayExtra("acoes");
        List<String> lista = Arrays.asList(acoes);

        if (lista.size() == 0) return;

        usuario = GlobalUtil.getUsuarioLogado(context);

        // Only CARREGAR is acted on. The loaded list is discarded here, and any exception is
        // printed and swallowed, so a failed load leaves no trace beyond the log.
        if (lista.contains(CARREGAR)) {
            try {
                this.carregarServidor(usuario);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Both timeouts are 10 s. Returns null on a non-200 status or a missing body. IOException from
     * the request or stream propagates to the caller.
     */
    public List<PreAgendamentoVO> carregarServidor(UsuarioVO usuario) throws IOException {

        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpParams httpParameters = httpClient.getParams();

            httpParameters.setParameter("http.connection.timeout", TIME_OUT);
            httpClient.getParams().setParameter("http.socket.timeout", TIME_OUT);

            InputStream is = null;
            String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
            HttpGet httpGet = new HttpGet(url);
            // Every request carries HTTP Basic credentials built from getCpfCnpj and getSenha, encoded
            // as UTF-8.
            httpGet.addHeader(BasicScheme.authenticate(
                    new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));
            List<PreAgendamentoVO> listaSaida;

            HttpResponse httpResponse = httpClient.execute(httpGet);

            Log.i(TAG, url + " " + httpResponse.getStatusLine().toString());

            if (httpResponse.getStatusLine().getStatusCode() != 200) return null;

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {

                is = httpEntity.getContent();
                String json = GlobalUtil.convertStreamToString(is);
                is.close();

                // The TypeToken keeps the generic element type, so Gson builds PreAgendamentoVO
                // objects rather than maps.
                Type listType = new TypeToken<List<PreAgendamentoVO>>() {
                }.getType();
                listaSaida = gson.fromJson(json, listType);
            } else {
                return null;
            }

            Log.i(TAG, "PRE-AGENDAMENTOS CARREGADOS QTD: " + listaSaida.size());

            return listaSaida;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * There are three outcomes. A 200 with a body returns the trimmed body text. Any other status
     * returns null. An exception, or a 200 without a body, returns "ERRO_COMUNICACAO". Timeouts
     * here are 60 s.
     */
    public String enviarServidor(UsuarioVO usuario, PreAgendamentoVO preAgend) {

        InputStream is = null;
        String json;
        HttpClient httpClient = null;

        try {

            List<NameValuePair> params = new ArrayList<NameValuePair>(1);
            // The single form field "aceite" carries the flag as the text "true" or "false".
            params.add(new BasicNameValuePair("aceite", Boolean.toString(preAgend.getAceitou())));

            httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter("http.connection.timeout", 60000);
            httpClient.getParams().setParameter("http.socket.timeout", 60000);
            // The pre-schedule id is appended to the path, so each call targets exactly one
            // record.
            String url = ConstanteServidorUtil.getURL(context) + URL_ENVIAR + preAgend.getIdPreAgendamento();
            HttpPost httpPost = new HttpPost(url);
            httpPost.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));
            httpPost.setEntity(new UrlEncodedFormEntity(params));

            HttpResponse httpResponse = httpClient.execute(httpPost);
            Log.i(TAG, url + " " + httpResponse.getStatusLine().toString());

            if (httpResponse.getStatusLine().getStatusCode() != 200) return null;

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                is = httpEntity.getContent();
                json = GlobalUtil.convertStreamToString(is);
                is.close();
                return json.trim();
            }

        } catch (Exception e) {
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }

        return "ERRO_COMUNICACAO";
    }

}
