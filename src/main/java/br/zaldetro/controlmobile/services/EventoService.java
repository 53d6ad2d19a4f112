package br.zaldetro.controlmobile.services;

import android.content.Context;
import android.content.pm.PackageManager;

import br.zaldetro.controlmobile.dao.EventoDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ArquivoS3VO;
import br.zaldetro.controlmobile.vos.EventoLogVO;
import br.zaldetro.controlmobile.vos.EventoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
 * Loads the event catalogue (EVENTO) from the server and sends the finished event logs
 * (EVENTO_LOG) with their photos to AWS, marking them synchronized locally.
 */
public class EventoService {

    private final String TAG = "Control Mobile [Evento Service]";
    private final String URL_CARREGAR = "/eventos-carregar";

    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
    private Context context;
    private UsuarioVO usuario;
    private EventoDAO eventoDAO;

    public EventoService(Context context, UsuarioVO usuario) {
        this.context = context;
        this.usuario = usuario;
        eventoDAO = new EventoDAO(context);
    }

    /** Solicita ao Servidor a lista de eventos e atualiza a base local do Smartphone */
    public void carregarServidor() throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            httpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(30000));
            httpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(30000));
            String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
            HttpGet get = new HttpGet(url);
            get.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));

            HttpResponse response = httpClient.execute(get);

            Log.i(TAG, url + " " + response.getStatusLine().toString());

            // Any status other than 200 leaves the local events as they were.
            if (response.getStatusLine().getStatusCode() != 200) return;

            HttpEntity respEntity = response.getEntity();

            if (respEntity != null) {
                InputStream stream = respEntity.getContent();
                String json = GlobalUtil.convertStreamToString(stream);

                stream.close();

                Type collectionType = new TypeToken<List<EventoVO>>(){}.getType();
                List<EventoVO> eventos = gson.fromJson(json, collectionType);

                for (EventoVO evento : eventos) {
                    eventoDAO.cadastrar(evento);
                }
                // Events the server sent as inactive are dropped.
                eventoDAO.removeInativos();

                Log.i(TAG, "EVENTOS CARREGADOS QTD: " + eventos.size());
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    private boolean enviarFila(EventoLogVO log) {
        ObjetoSQS objetosqs = new ObjetoSQS(Integer.valueOf(usuario.getIdUsuario().intValue()), TipoObjetoSQS.LOG_EVENTO, log);
        return AWSUtil.enviaSQS(context, objetosqs, 1);
    }

    /**
     * A log without that photo needs no upload. The photo goes under the company id, e.g. company
     * 3 and photo "a.jpg" give "3/a.jpg".
     */
    private boolean enviarFoto(String foto) {
        if (foto == null)
            return true;
        ArquivoS3VO arquivoFoto = new ArquivoS3VO(usuario.getIdEmpresa() + "/" + foto, foto, ConstanteServidorUtil.S3_EVENTOS, "image/jpeg");
        return AWSUtil.enviarArquivoS3(context, arquivoFoto, null, null, false);
    }

    /**
     * Logs are marked synchronized only when the queue takes them, and a log with photos only
     * after its photos are uploaded; the rest stay for the next call. Synchronized logs are then
     * removed. The throws clause is the one RegistroEventoFragment catches.
     */
    public void enviarLogFila() throws PackageManager.NameNotFoundException {
        Log.i(TAG, "EXECUTANDO EVENTO SERVICE");
        if (!GlobalUtil.estaConectado(context))
            return;

        for (EventoLogVO log : eventoDAO.logsPendentes()) {
            if (enviarFila(log))
                eventoDAO.marcaLogSincronizado(log);
        }

        for (EventoLogVO log : eventoDAO.logsPendentesComFoto()) {
            if (enviarFoto(log.getFotoInicio()) && enviarFoto(log.getFotoFim()) && enviarFila(log))
                eventoDAO.marcaLogSincronizado(log);
        }

        eventoDAO.limpaLogsSincronizados();
    }
}
