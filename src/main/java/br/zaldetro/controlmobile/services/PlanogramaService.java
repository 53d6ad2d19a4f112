/*
 * An IntentService that, for the CARREGAR action, replaces the current user's company planograms
 * with the list the server returns. onHandleIntent checks connectivity, loads the logged-in user
 * and calls carregarServidor, printing any exception it throws. carregarServidor authenticates
 * with HTTP Basic credentials from getCpfCnpj and getSenha, parses the body with a date-only Gson
 * and writes through PlanogramaDAO. The DAO uses the context set by whichever constructor built
 * the instance.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.dao.PlanogramaDAO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.PlanogramaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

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

public class PlanogramaService extends IntentService{
	private final String TAG = "Control Mobile [Planograma Service]";

	private final String URL_CARREGAR = "/planograma-carregar/";
	
	public static final String CARREGAR = "carregar_planograma";
	
	private UsuarioVO usuario;
	
	/**
	 * Planogram dates are read as plain yyyy-MM-dd values.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	private PlanogramaDAO planogramaDAO;
	
	private Context context;
	
	public PlanogramaService(){
		super("PlanogramaService");
		
		context = this;
		planogramaDAO = new PlanogramaDAO(context);
	}
	
	/**
	 * For direct calls to carregarServidor with a caller's context.
	 */
	public PlanogramaService(Context ctx){
		super("FeriadoService");
		
		context = ctx;
		planogramaDAO = new PlanogramaDAO(context);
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
	 * The client is created before the try so the finally block can always shut it down, including
	 * after the early return on a null list.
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
            // The status line is only logged, so a non-2xx response with a body is still parsed.
            Log.i(TAG, url + " " + response.getStatusLine().toString());
            HttpEntity respEntity = response.getEntity();

            if (respEntity != null) {
                InputStream stream = respEntity.getContent();
                String json = GlobalUtil.convertStreamToString(stream);

                stream.close();

                Type collectionType = new TypeToken<List<PlanogramaVO>>(){}.getType();
                List<PlanogramaVO> listaObj = gson.fromJson(json, collectionType);
                // An empty body parses to null and returns before the delete, keeping the existing
                // planograms.
                if (listaObj == null) {
                    return;
                }
            
                // Deletes by the user's company id before inserting, so the stored list for that
                // company is rebuilt from the response. A JSON "[]" leaves it empty.
                planogramaDAO.limparPlanogramasEmpresa(usr.getIdEmpresa());

                for (PlanogramaVO planogramaVO : listaObj) {
                	planogramaDAO.salvarPlanograma(planogramaVO);
                }

                Log.i(TAG, "FERIADOS CARREGADOS QTD: " + listaObj.size());
            }
        } finally {
            // Runs on every exit, success, early return or exception.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
