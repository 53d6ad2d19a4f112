/*
 * An IntentService that, when the device is connected and the intent's "acoes" extra contains
 * CARREGAR, downloads a JSON list of MarcacaoVO from the server path URL_CARREGAR and stores each
 * item through MarcacaoDAO.cadastrar. onHandleIntent looks up the logged-in user and hands it to
 * carregarServidor, which authenticates with HTTP Basic credentials built from getCpfCnpj and
 * getSenha. The context field, set by either constructor, is shared by the DAO, the connectivity
 * check and the URL lookup. Any failure during the download is logged and swallowed, so callers
 * never see an exception.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.dao.MarcacaoDAO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.MarcacaoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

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

/**
 * Servico de carregamento das marcacoes 
 */
public class MarcacaoService extends IntentService {
	/**
	 * Dates in the response must follow this pattern, with milliseconds after the seconds; a date
	 * in another form makes fromJson throw, which ends in the catch block of carregarServidor.
	 */
	private final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
	private final String TAG = "Control Mobile [Marcacoes Service]";
	
	private MarcacaoDAO marcacaoDAO;
	
	private final String URL_CARREGAR = "/marcacoes-carregar";
	
	private Context context;
	private UsuarioVO usuario;
	
	public final static String CARREGAR = "carregar_marcacoes";
	
	/**
	 * Used when the platform creates the service; the service itself then acts as the context for
	 * the DAO and the lookups.
	 */
	public MarcacaoService() {
		super("JustificativaService");
		
		context = this;
		marcacaoDAO = new MarcacaoDAO(context);
	}
	
	/**
	 * Lets a caller run carregarServidor directly with its own context instead of sending an
	 * intent.
	 */
	public MarcacaoService(Context ctx) {
		super("JustificativaService");
		
		context = ctx;
		marcacaoDAO = new MarcacaoDAO(context);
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
			carregarServidor(usuario);
		}
	}

	/**
	 * Nothing here removes earlier rows before inserting, so each downloaded item simply goes
	 * through cadastrar.
	 */
	public void carregarServidor(UsuarioVO usr) {
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			
			String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
			
			HttpGet get = new HttpGet(url);
            // The final false makes BasicScheme build an Authorization header rather than a
            // Proxy-Authorization one; the credentials are encoded as UTF-8.
            Header autenticacao = BasicScheme.authenticate(new UsernamePasswordCredentials(usr.getCpfCnpj(), usr.getSenha()), "UTF-8", false);
            get.addHeader(autenticacao);
            
			HttpResponse response = httpClient.execute(get);
			// The status line is only logged, so a non-2xx response that has a body is still
			// parsed as a list.
			Log.i(TAG, url + " " + response.getStatusLine().toString());
			HttpEntity respEntity = response.getEntity();
			
			if (respEntity != null) {
				InputStream stream = respEntity.getContent();
				String jsonMarcacoes = GlobalUtil.convertStreamToString(stream);

				stream.close();

				Type collectionType = new TypeToken<List<MarcacaoVO>>(){}.getType();	
				// An empty body makes fromJson return null, and the loop below then throws, which
				// lands in the catch block with nothing stored.
				List<MarcacaoVO> listaObj = gson.fromJson(jsonMarcacoes, collectionType);				
				
				for (MarcacaoVO marcacao : listaObj) {
					marcacaoDAO.cadastrar(marcacao);
				}
				
				Log.i(TAG, "MARCACOES CARREGADAS: " + listaObj.size());
			}
		} catch (Exception e) {
			// Because this catches Exception, network, parse and DAO errors all end the run after
			// logging, without reaching the caller.
			e.printStackTrace();
			Log.e(TAG, "NAO FOI POSSIVEL CARREGAR AS MARCACOES, " + e.getCause() + " " + e.getMessage());
		} finally {
			if (httpClient != null) {
				// Releases the client's connections on both success and failure.
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
