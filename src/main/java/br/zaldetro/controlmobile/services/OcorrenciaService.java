/*
 * An IntentService that replaces a company's local OcorrenciaVO rows with the server's list and,
 * in a separate call, pushes unsynchronised VisitaOcorrenciaVO rows through AWSUtil.enviaSQS.
 * onHandleIntent acts only on CARREGAR. After a connectivity check it loads the logged-in user and
 * calls carregarServidor, printing any exception. enviarOcorrenciasVisita is called directly with
 * a user, not through onHandleIntent, and uses the same context field as the DAO.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.dao.OcorrenciaDAO;
import br.zaldetro.controlmobile.dao.VisitaOcorrenciaDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.OcorrenciaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaOcorrenciaVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class OcorrenciaService extends IntentService{
    private final String TAG = "Control Mobile [Ocorrencia Service]";

    private final String URL_CARREGAR = "/ocorrencias-carregar/";

    public static final String CARREGAR = "carregar_ocorrencias";
    public static final String ENVIAR_OCORRENCIAS_VISITA = "enviar_visita_ocorrencias";

    private UsuarioVO usuario;
    
    /**
     * Dates are read with a date-only pattern, unlike the millisecond timestamps used in the
     * message and marcacao downloads.
     */
    private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
    private OcorrenciaDAO ocorrenciaDAO;

    private Context context;

    public OcorrenciaService(){
        super("OcorrenciaService");

        context = this;
        ocorrenciaDAO = new OcorrenciaDAO(context);
    }

    /**
     * For direct calls with a caller's context, such as enviarOcorrenciasVisita.
     */
    public OcorrenciaService(Context ctx){
        super("OcorrenciaService");

        context = ctx;
        ocorrenciaDAO = new OcorrenciaDAO(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!GlobalUtil.estaConectado(context)) {
            return;
        }

        List<String> acoes = Arrays.asList(intent.getStringArrayExtra("acoes"));

        if (acoes.size() == 0) {
            return;
        }

        usuario = GlobalUtil.getUsuarioLogado(context);

        if (acoes.contains(CARREGAR)) {
            // Catching Exception keeps a failed download from escaping the worker thread; the
            // error is only printed.
            try {
                carregarServidor(usuario);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the occurrences of the user's company. The delete happens only after a non-null
     * list has been parsed, so a failed request or an empty body leaves the old rows in place.
     */
    public void carregarServidor(UsuarioVO usr) throws IOException {
        HttpClient httpClient = new DefaultHttpClient();
        try {

            String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
            HttpGet get = new HttpGet(url);
            // usr must be non-null here, because its CPF/CNPJ and password form the Basic header.
            Header autenticacao = BasicScheme.authenticate(new UsernamePasswordCredentials(usr.getCpfCnpj(), usr.getSenha()), "UTF-8", false);
            get.addHeader(autenticacao);

            HttpResponse response = httpClient.execute(get);

            Log.i(TAG, url + " " + response.getStatusLine().toString());

            HttpEntity respEntity = response.getEntity();

            if (respEntity != null) {
                InputStream stream = respEntity.getContent();
                String json = GlobalUtil.convertStreamToString(stream);

                stream.close();

                Type collectionType = new TypeToken<List<OcorrenciaVO>>(){}.getType();
                List<OcorrenciaVO> listaObj = gson.fromJson(json, collectionType);
                // An empty body returns here before any deletion. A JSON "[]" passes this check,
                // clears the company and inserts nothing.
                if (listaObj == null) {
                    return;
                }
            
                // Clearing and inserting are separate DAO calls, so if an insert throws, the
                // company keeps only the rows inserted before it.
                ocorrenciaDAO.limparEmpresa(usr.getIdEmpresa());

                for (OcorrenciaVO ocorrenciaVO : listaObj) {
                    ocorrenciaDAO.cadastrar(ocorrenciaVO);
                }

                Log.i(TAG, "OCORRENCIAS CARREGADOS QTD: " + listaObj.size());
            }
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Sends each unsynchronised visit occurrence and marks it synchronised only when enviaSQS
     * returns true, so failures are picked up again on the next call. The given user also replaces
     * the usuario field.
     */
    public void enviarOcorrenciasVisita(UsuarioVO usuario){
        this.usuario = usuario;

        VisitaOcorrenciaDAO visitaOcorrenciaDAO = new VisitaOcorrenciaDAO(null, context);

        List<VisitaOcorrenciaVO> listaOcorrencias = visitaOcorrenciaDAO.listaOcorrenciasVisitaNAOSincronizadas();

        for(VisitaOcorrenciaVO ocorrenciaVO : listaOcorrencias){
        	// Each queued object carries the user's id as an int, the VISITA_OCORRENCIA type and
        	// the occurrence itself.
        	ObjetoSQS objeto = new ObjetoSQS(usuario.getIdUsuario().intValue(), TipoObjetoSQS.VISITA_OCORRENCIA, ocorrenciaVO);
        	
            if(AWSUtil.enviaSQS(context, objeto, 1)){
                visitaOcorrenciaDAO.marcaComoSincronizado(ocorrenciaVO);
                Log.i(TAG, "OCORRENCIA FOI ENVIADA");
            }
        }
    }
}
