package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.UsuarioAparelhoDAO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.AplicativoVO;
import br.zaldetro.controlmobile.vos.UsuarioAparelhoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Servico que carrega os usuarios da empresa, consulta a versao do aplicativo no servidor,
 * busca a chave unica e envia o token FCM.
 */
public class UsuarioService extends IntentService{
	/**
	 * Log tag shared by every message this service writes.
	 */
	private final String TAG = "Control Mobile [Usuario Service]";
	public static final String CARREGAR = "carregar_usuarios";
	public static final String CONSULTAR_VERSAO = "consultar_versao";
	public static final String SINCRONIZAR_TUDO = "sincronizar_mensagens";

	private final String URL_CARREGAR = "/usuarios-carregar";
	private final String URL_VERSAO = "/consultar-versao/";
	private final String URL_BUSCA_CHAVE_UNICA = "/busca-chave-unica/";
	private final String URL_ENVIAR_FCM_ID = "/sincronizar-fcm";
	private UsuarioVO usuario;
	private Context context;
	private Gson gson;
	private UsuarioAparelhoDAO usuarioAparelhoDAO;

	public UsuarioService(){
		super("UsuarioService");
		// Dates are read in the form "2015-03-01T14:05:09.123", with milliseconds and no zone.
		this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
		this.context = this;
		this.usuarioAparelhoDAO = new UsuarioAparelhoDAO(context);
	}

	public UsuarioService(Context context) {
		super("UsuarioService");
		this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
		this.context = context;
		this.usuarioAparelhoDAO = new UsuarioAparelhoDAO(context);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if( !GlobalUtil.estaConectado(context)) return;

		List<String> acoes  = Arrays.asList(intent.getStringArrayExtra("acoes"));
		if(acoes.size() == 0) return;

		usuario = GlobalUtil.getUsuarioLogado(context);
		// Each action has its own try block, so the version check still runs when loading users
		// fails.
		if(acoes.contains(CARREGAR)){
			try { carregarServidor(usuario); }
			catch (Exception e) { e.printStackTrace(); }
		}
		if(acoes.contains(CONSULTAR_VERSAO)){
			try{ consultarVersao(usuario); } catch(Exception e){ e.printStackTrace(); }
		}
	}

	/** Solicita ao Servidor a lista de usuarios da empresa e atualiza a base local. */
	public void carregarServidor(UsuarioVO usuario) throws IOException{
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpParams parametros = httpClient.getParams();
			Integer tempoEspera = 30 * 1000; //30 segundos de espera
			parametros.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, tempoEspera);
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, tempoEspera);
			String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
			HttpGet httpGet = new HttpGet(url);
			Header autenticacao = BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false);
			httpGet.addHeader(autenticacao);
			HttpResponse response = httpClient.execute(httpGet);
			Log.i(TAG, url+" "+response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if( entity != null ){
				InputStream stream = entity.getContent();
				String jsonString = GlobalUtil.convertStreamToString(stream);
				stream.close();
				Type lista = new TypeToken<List<UsuarioAparelhoVO>>(){}.getType();
				List<UsuarioAparelhoVO> usuarios = gson.fromJson(jsonString, lista);
				// Users are replaced only when the server returns at least one. An empty list keeps
				// the current local users.
				if( usuario != null ){
					// Only users of the logged-in user's company are removed before saving.
					if( usuarios.size() > 0 ) usuarioAparelhoDAO.limparUsuariosEmpresa(usuario.getIdEmpresa());
					for(UsuarioAparelhoVO usuarioEmpresa : usuarios) usuarioAparelhoDAO.salvarUsuario(usuarioEmpresa);
				}
				Log.i(TAG, "USUARIOS CARREGADOS: "+usuarios.size());
			}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Este metodo consulta a versão atual do aplicativo no servidor e guarda a resposta nas preferencias.
	 * @return objeto de aplicativo com a versao mais recente do aplicativo no servidor.
	 */
	public AplicativoVO consultarVersao(UsuarioVO usuario) throws IOException{
		Integer idUsuario = usuario.getIdUsuario().intValue();
		Integer idEmpresa = usuario.getIdEmpresa();
		// Falls back to "NA" when there is no APK or no APK type. The URL then ends in
		// "/consultar-versao/NA".
		String tipoAPK = usuario.getApk()!=null&&usuario.getApk().getTipoApk()!=null?usuario.getApk().getTipoApk():"NA";
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30 * 1000);
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 30 * 1000);
			String url = ConstanteServidorUtil.getURL(context) + URL_VERSAO+tipoAPK;
			HttpGet httpGet = new HttpGet(url);
			Header autenticacao = BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false);
			httpGet.addHeader(autenticacao);
			HttpResponse response = httpClient.execute(httpGet);
			Log.i(TAG, url+" "+response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if( entity != null ){
				InputStream stream = entity.getContent();
				String jsonString = GlobalUtil.convertStreamToString(stream);
				// A 200 reply is saved raw before parsing, so the preference changes even if parsing
				// later fails; any other status leaves it as it was.
				if( response.getStatusLine().getStatusCode() == HttpStatus.SC_OK ) GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_NOVA_VERSAO_APK", jsonString);
				stream.close();
				AplicativoVO versao = gson.fromJson(jsonString, AplicativoVO.class);
				return versao;
			}
			// Null means the response had no body. A parse failure throws instead.
			return null;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Este metodo consulta a chave unica no servidor.
	 * @return a chave unica, ou null em caso de erro.
	 */
	@SuppressWarnings("unchecked")
	public String buscaChaveUnicaServidor(Long idEmpresa){
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			String url = ConstanteServidorUtil.getURL(context) + URL_BUSCA_CHAVE_UNICA;
			HttpPost httpPost = new HttpPost(url);
			Header autenticacao = BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false);
			httpPost.addHeader(autenticacao);
			HttpResponse response = httpClient.execute(httpPost);
			Log.i(TAG, url+" "+response.getStatusLine().toString());
			HttpEntity entity = response.getEntity();
			if( entity != null ){
				InputStream stream = entity.getContent();
				String jsonString = GlobalUtil.convertStreamToString(stream);
				stream.close();
				TypeToken<Map<String, Object>> typeToken = new TypeToken<Map<String,Object>>(){};
				Map<String, Object> dados = gson.fromJson(jsonString, typeToken.getType());
				// A reply without "OPERACAO" returns null without logging. Any value other than
				// "OK" logs "MENSAGEM" and also returns null.
				if( dados.containsKey("OPERACAO") ){
					if( dados.get("OPERACAO").toString().equals("OK") ) return dados.get("CHAVE").toString();
					else Log.w(TAG, "BUSCA DA CHAVE UNICA OCASIONOU UM ERRO:"+dados.get("MENSAGEM").toString());
				}
			}
			return null;
		} catch (Exception e) {
			Log.w(TAG, "BUSCA DA CHAVE UNICA OCASIONOU UMA EXCEPTION:"+e.getMessage());
			e.printStackTrace();
			return null;
		} finally {
			if( httpClient != null ) httpClient.getConnectionManager().shutdown();
		}
	}
	
	/** Metodo que envia para o servidor o token do Firebase Cloud Messaging */
	public void enviaTokenFCM(Integer idUsuario, String token){
		// A null or empty token sends nothing.
		if( token == null || token.isEmpty() ){
			Log.i(TAG, "TOKEN NAO ENCONTRADO");
			return;	
		} 
		HttpClient httpClient = null;
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			nameValuePairs.add(new BasicNameValuePair("idUsuario", idUsuario.toString()));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			httpClient = new DefaultHttpClient();
			// Uses 5-second limits, shorter than the 30 seconds of the other requests.
			httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 5 * 1000);
			httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, 5 * 1000);
			String url = ConstanteServidorUtil.getURL(context) + URL_ENVIAR_FCM_ID;
			HttpPost httpPost = new HttpPost(url);
			// The id and token are sent as a form-encoded body, as fields "idUsuario" and "token".
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httpPost);
			Log.i(TAG, url+" "+response.getStatusLine().toString());
		} catch (Exception e) {
			// Failures are only logged and the response status is not checked, so the caller never
			// learns whether the token arrived.
			Log.i(TAG, "ERRO AO ENVIAR FCM ID PARA O SERVIDOR");
		} finally {
			if( httpClient != null ) httpClient.getConnectionManager().shutdown();
		}		
	}
}
