/*
 * Synchronizes delivery loads between the server and the local database kept by CargaDAO. When the
 * CARREGAR action arrives, carregarServidor first calls verificaCargas, which sends the ids of the
 * loads stored locally and deletes those the server lists under "remover". It then downloads the
 * user's loads as JSON and saves each through the DAO, and ends with removeCargasEntregues. Dates
 * in the JSON go through DateDeserializer with the two patterns in DATE_FORMATS.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.dao.CargaDAO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.DateDeserializer;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CargaVO;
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
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CargaService extends IntentService {
	
	private final String TAG = "Control Mobile [Carga Service]";
	//Url
	private final String URL_CARREGAR = "/cargas-carregar/";
	private final String URL_VERIFICAR = "/carga-verificar/";
	public static final String CARREGAR = "carga_carregar";
	
	private Gson gson;
	private Context context;
	private UsuarioVO usuario;
	
	private CargaDAO cargaDAO;
	
	/**
	 * Patterns handed to DateDeserializer for Date fields in the downloaded load JSON.
	 */
	private static final String[] DATE_FORMATS = new String[]{"yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd"};
	
	public CargaService() {
		super("CargaService");
		
		this.gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer(DATE_FORMATS)).create();
		this.context = this;
		
		this.cargaDAO = new CargaDAO(this.context);
	}
	
	public CargaService(Context context) {
		super("ProdutoService");
		
		this.gson = new GsonBuilder().registerTypeAdapter(Date.class, new DateDeserializer(DATE_FORMATS)).create();
		this.context = context;
		
		this.cargaDAO = new CargaDAO(this.context);
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		//Verifica se existe conexao
        if(!GlobalUtil.estaConectado(this.context)) 
            return;
        
        //Array de acoes a serem verificadas para determinado servico
        List<String> acoes = Arrays.asList(intent.getStringArrayExtra("acoes"));
        
        if(acoes.size() == 0)
        	return;
        
        // The logged-in user supplies the credentials and id for both requests of the sync.
        this.usuario = GlobalUtil.getUsuarioLogado(this.context);
        
        if(acoes.contains(CARREGAR)) {
        	try {
	        	//Carrega do servidor
        		this.carregarServidor(this.usuario);
	
	        } catch (Exception e) {
	        	e.printStackTrace();
        	}
        }
	}

	/**
	 * Carrega cargas do servidor e salva no banco de dados do telefone
	 *
	 * @param usuario
	 *
	 * @throws IOException
	 */
	public void carregarServidor(UsuarioVO usuario) throws IOException {
		// Stored first so that verificaCargas, which only looks up the logged user when the field
		// is empty, uses the same credentials.
		this.usuario = usuario;
		
		// Removal runs before the download, so it checks only the loads already stored before this
		// sync.
		this.verificaCargas(usuario.getIdUsuario().intValue()); //Verificar cargas que ja não pertencem mais ao usuario, para poder apaga-las
		
		//Efetua requisicao
		HttpClient client = new DefaultHttpClient();
		try {
			
			HttpParams params = client.getParams();
		    // Both connection and read timeouts are 30 seconds.
		    HttpConnectionParams.setConnectionTimeout(params, 30000);
		    HttpConnectionParams.setSoTimeout(params, 30000);
			
			String url = ConstanteServidorUtil.getURL(this.context) + URL_CARREGAR;
			HttpGet httpget = new HttpGet(url);
			//Handle Autenticacao do HTTP
			Credentials credenciais = new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha());
			Header auth = BasicScheme.authenticate(credenciais, "UTF-8", false);
			httpget.addHeader(auth);
			//Executa o request
			HttpResponse response = client.execute(httpget);
			Log.i(this.TAG, url+" "+response.getStatusLine().toString());
			
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				//Obtem o stream do arquivo
				InputStream imgisDados = resEntity.getContent();
				String arqStringDados = GlobalUtil.convertStreamToString(imgisDados);
				imgisDados.close();
				
				// The TypeToken keeps the generic element type, so Gson builds CargaVO objects
				// rather than untyped maps.
				Type collectionType = new TypeToken<List<CargaVO>>(){}.getType();
				List<CargaVO> cargas = gson.fromJson(arqStringDados, collectionType);
				
				// A null or empty list saves nothing, but delivered loads are still removed
				// afterwards.
				if(cargas != null && cargas.size() > 0){
					for (CargaVO cargaVO : cargas) {
						this.cargaDAO.salvarCarga(cargaVO);
					}
					
					Log.i(this.TAG, "CARGAS CARREGADAS: " + cargas.size());
				}
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
		
		// Runs only when the download did not throw; an exception leaves the finally block and
		// skips this cleanup.
		this.cargaDAO.removeCargasEntregues();
	}
	
	@SuppressWarnings("unchecked")
	public void verificaCargas(Integer idUsuario) {
		HttpClient client = null;
		try {
			if(this.usuario == null || this.usuario.getIdUsuario() == null)
				this.usuario = GlobalUtil.getUsuarioLogado(this.context);
			
			List<CargaVO> cargas = this.cargaDAO.buscaCargasUsuario(idUsuario);
			
			// With no stored loads there is nothing to check, so no request is made.
			if(cargas == null || cargas.size() == 0)
				return;

			Map<String, Object> objeto;
			Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
			
			List<Integer> carregar  = new ArrayList<Integer>();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			for (CargaVO cargaVO : cargas) {
				carregar.add(cargaVO.getIdCarga());
			}
			// The ids travel as JSON array text in the form field "ids", e.g. loads 4 and 9 give
			// ids=[4,9].
			nameValuePairs.add(new BasicNameValuePair("ids", gson.toJson(carregar)));
			
			if(nameValuePairs.size() > 0) {
				client = new DefaultHttpClient();
				String url = ConstanteServidorUtil.getURL(this.context) + URL_VERIFICAR;
				
				HttpPost post = new HttpPost(url);

        		Credentials credenciais = new UsernamePasswordCredentials(this.usuario.getCpfCnpj(), this.usuario.getSenha());
        		Header auth = BasicScheme.authenticate(credenciais, "UTF-8", false);
        		post.addHeader(auth);
        		post.setHeader("Accept", "application/json");
        		post.setHeader("Content-type", "application/json");
        		post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
        		
        		HttpResponse response = client.execute(post);
        		if(response.getStatusLine().getStatusCode() != 200)
        			Log.e(this.TAG, url+" nao acessivel no momento.");
        		Log.i(this.TAG, url+" "+response.getStatusLine().toString());
        		
        		HttpEntity resEntity = response.getEntity();
    			if (resEntity != null) {
    				String arq = GlobalUtil.convertStreamToString(resEntity.getContent());
    				Type collectionType = new TypeToken<Map<String, Object>>(){}.getType();
    				objeto = gson.fromJson(arq, collectionType);
    				
    				// Gson reads numbers in an untyped map as Double, so an id arrives as 4.0 and
    				// intValue turns it back into 4.
    				List<Double> remover = (List<Double>) objeto.get("remover");
    				for (Double idCarga  : remover) {
    					// Only the id is set on the object handed to excluiCarga.
    					CargaVO cargaVO = new CargaVO();
    					cargaVO.setIdCarga(idCarga.intValue());
    					this.cargaDAO.excluiCarga(cargaVO);
    				}
    			}
			}
		} catch (Exception e) {
			// Any failure is printed and swallowed, so carregarServidor continues with the
			// download.
			e.printStackTrace();
		} finally {
			if (client != null)
				client.getConnectionManager().shutdown();
		}
	}
}
