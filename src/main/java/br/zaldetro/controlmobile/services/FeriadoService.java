/*
 * Downloads the company's holidays with an authenticated GET and replaces the stored ones through
 * FeriadoDAO. The service keeps only a context and the DAO. The user is passed to carregarServidor
 * on each call and supplies both the credentials and the company id to clear. The JSON array is
 * parsed into FeriadoVO objects with a date-only Gson. IOException from the request or the read
 * goes to the caller, and the client is shut down in finally.
 */
package br.zaldetro.controlmobile.services;

import android.content.Context;

import br.zaldetro.controlmobile.dao.FeriadoDAO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.FeriadoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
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
 * Servico de carregamento dos feriados da empresa
 */
public class FeriadoService {
	/**
	 * Tag used for every log line of this class.
	 */
	private final String TAG = "Control Mobile [Feriado Service]";

	/**
	 * The trailing "/" is part of the request path.
	 */
	private final String URL_CARREGAR = "/feriados-carregar/";

	/**
	 * Holiday dates are date-only, "yyyy-MM-dd". Other layouts fail to parse.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd").create();
	private FeriadoDAO feriadoDAO;

	private Context context;

	public FeriadoService(Context ctx){
		context = ctx;
		feriadoDAO = new FeriadoDAO(context);
	}

	/**
	 * usr must be non-null. Its credentials and company id are both read.
	 */
	public void carregarServidor(UsuarioVO usr) throws IOException {
        // A fresh client for each call, shut down in the finally block.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
            HttpGet get = new HttpGet(url);
            // HTTP Basic header from the user's CPF/CNPJ and password, encoded as UTF-8. false
            // marks it as a server header, not a proxy one.
            Header autenticacao = BasicScheme.authenticate(new UsernamePasswordCredentials(usr.getCpfCnpj(), usr.getSenha()), "UTF-8", false);
            get.addHeader(autenticacao);

            HttpResponse response = httpClient.execute(get);
            Log.i(TAG, url + " " + response.getStatusLine().toString());
            HttpEntity respEntity = response.getEntity();

            // Without a body, the stored holidays are left untouched.
            if (respEntity != null) {
                InputStream stream = respEntity.getContent();
                String json = GlobalUtil.convertStreamToString(stream);

                stream.close();

                Type collectionType = new TypeToken<List<FeriadoVO>>(){}.getType();
                List<FeriadoVO> listaObj = gson.fromJson(json, collectionType);
                // Gson gives null for an empty body, and this return keeps the old holidays. An
                // empty array "[]" parses to an empty list instead, so the company's holidays are
                // cleared and none are stored.
                if (listaObj == null) {
                    return;
                }

                // The company's holidays are replaced in full, only after a successful parse.
                feriadoDAO.limparEmpresa(usr.getIdEmpresa());
                feriadoDAO.cadastrar(listaObj);

                Log.i(TAG, "FERIADOS CARREGADOS QTD: " + listaObj.size());
            }
        } finally {
            // Also runs on the early return and on exceptions, so the connection is always
            // released.
            httpClient.getConnectionManager().shutdown();
        }
    }
}
