/*
 * Fetches the delivery occurrence types from the server with an authenticated GET and stores them
 * locally through EntregaOcorrenciaDAO. The constructor keeps the context and the user whose
 * credentials sign the request. carregarServidor sends the request, stops on any status but 200,
 * parses the JSON array with Gson and saves each entry in turn. Network and read errors reach the
 * caller as IOException, and the client is shut down whatever happens.
 */
package br.zaldetro.controlmobile.entrega.services;

import android.content.Context;

import br.zaldetro.controlmobile.entrega.dao.EntregaOcorrenciaDAO;
import br.zaldetro.controlmobile.entrega.vo.EntregaOcorrenciaVO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads the delivery occurrence types (ENTREGA_OCORRENCIA) from the server.
 */
public class OcorrenciaService {

    /**
     * Tag used for every log line of this class.
     */
    private final String TAG = "Control Mobile [Entrega Ocorrencia Service]";
    private final String URL_CARREGAR = "/entrega-ocorrencias-carregar";

    private UsuarioVO usuario;
    private Gson gson = new Gson();
    private EntregaOcorrenciaDAO entregaOcorrenciaDAO;
    private Context context;

    public OcorrenciaService(Context ctx, UsuarioVO usuario) {
        context = ctx;
        this.usuario = usuario;
        entregaOcorrenciaDAO = new EntregaOcorrenciaDAO(context);
    }

    /** Solicita ao Servidor as ocorrencias de entrega e atualiza a base local do Smartphone */
    public void carregarServidor() throws IOException {
        // A fresh client for each call; the finally block shuts it down, so it is never reused.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            // Both limits are 30000 ms: 30 s to connect and 30 s of socket silence. Either timeout
            // ends the call with an IOException.
            httpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(30000));
            httpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(30000));
            // The path is appended to the base URL that ConstanteServidorUtil.getURL returns for
            // this context.
            String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
            HttpGet get = new HttpGet(url);
            // HTTP Basic header built from the user's CPF/CNPJ and password, encoded as UTF-8.
            // false makes it a server header, not a proxy one.
            get.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));

            HttpResponse response = httpClient.execute(get);

            Log.i(TAG, url + " " + response.getStatusLine().toString());

            // Any status other than 200 leaves the local occurrences as they were.
            if (response.getStatusLine().getStatusCode() != 200) return;

            HttpEntity respEntity = response.getEntity();

            if (respEntity != null) {
                InputStream stream = respEntity.getContent();
                String json = GlobalUtil.convertStreamToString(stream);

                stream.close();

                // The anonymous TypeToken subclass keeps the generic type, so Gson builds
                // EntregaOcorrenciaVO objects rather than maps.
                Type collectionType = new TypeToken<List<EntregaOcorrenciaVO>>(){}.getType();
                List<EntregaOcorrenciaVO> listaObj = gson.fromJson(json, collectionType);

                // Inserted or updated by id; occurrences the server no longer lists stay.
                for (EntregaOcorrenciaVO ocorrencia : listaObj) {
                    entregaOcorrenciaDAO.salvarOcorrencia(ocorrencia);
                }

                Log.i(TAG, "OCORRENCIAS DE ENTREGA CARREGADAS QTD: " + listaObj.size());
            }
        } finally {
            // Runs after the early return on a non-200 status as well as on exceptions, releasing
            // the connection in every case.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
