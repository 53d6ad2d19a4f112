/*
 * Loads the company's visit justifications with an authenticated GET and replaces the stored ones
 * through JustificativaDAO. The service holds the context and the DAO. The user is passed to
 * carregarServidor on each call for the credentials and the company id. Every failure stays inside
 * carregarServidor, so a caller cannot tell a successful load from a failed one.
 */
package br.zaldetro.controlmobile.services;

import android.content.Context;

import br.zaldetro.controlmobile.dao.JustificativaDAO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.JustificativaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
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
 * Servico de carregamento das justificativas de visita da empresa
 */
public class JustificativaService {

	private final Gson gson = new Gson();
	private final String TAG = "Control Mobile [Justificativa Service]";

	private final String URL_CARREGAR = "/justificativas-carregar";

	private Context context;
	private JustificativaDAO justificativaDAO;

	public JustificativaService(Context ctx) {
		context = ctx;
		justificativaDAO = new JustificativaDAO(context);
	}

	/**
	 * Every exception is caught and logged here. The company's list is cleared only after the reply
	 * is parsed, so a failed load keeps the stored justifications.
	 */
	public void carregarServidor(UsuarioVO usr) {
		// Starts as null so the finally block can tell whether the client was ever created.
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();

			String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;

			HttpGet get = new HttpGet(url);
			// HTTP Basic header from the user's CPF/CNPJ and password, encoded as UTF-8. It is
			// sent as a server header, not a proxy one.
			Header autenticacao = BasicScheme.authenticate(new UsernamePasswordCredentials(usr.getCpfCnpj(), usr.getSenha()), "UTF-8", false);
			get.addHeader(autenticacao);

			HttpResponse response = httpClient.execute(get);
			Log.i(TAG, url + " " + response.getStatusLine().toString());
			HttpEntity respEntity = response.getEntity();

			// Without a body, nothing is cleared or saved.
			if (respEntity != null) {
				InputStream stream = respEntity.getContent();
				String jsonJustificativas = GlobalUtil.convertStreamToString(stream);

				stream.close();

				Type collectionType = new TypeToken<List<JustificativaVO>>(){}.getType();
				List<JustificativaVO> listaObj = gson.fromJson(jsonJustificativas, collectionType);

				if (listaObj == null) {
					// A null parse result, such as from an empty body, is turned into an
					// exception. It is then logged by the catch like a network failure, before
					// anything is cleared.
					throw new IllegalStateException("RESPOSTA SEM JUSTIFICATIVAS");
				}

				// An empty array "[]" passes the null check, so the company's justifications are
				// cleared and none are saved.
				justificativaDAO.limparJustificativasEmpresa(usr.getIdEmpresa());

				for (JustificativaVO justificativa : listaObj) {
					justificativaDAO.salvarJustificativa(justificativa);
				}

				Log.i(TAG, "JUSTIFICATIVAS CARREGADAS: " + listaObj.size());
			}
		} catch (Exception e) {
			e.printStackTrace();
			// getCause() is often null, so for a refused connection the line reads "null" followed
			// by the message.
			Log.e(TAG, "NAO FOI POSSIVEL CARREGAR AS JUSTIFICATIVAS, " + e.getCause() + " " + e.getMessage());
		} finally {
			// Still null only if the DefaultHttpClient constructor itself threw.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
	}
}
