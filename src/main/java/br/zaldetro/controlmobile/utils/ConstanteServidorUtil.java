/*
 * Centralizes server settings and routes the app's network targets. getURL picks the services URL
 * by host name or by IP, depending on a flag that setAccessServer stores after probing the server.
 * When the system property read by servidorSubstituto is set, endereco and apontarAWS redirect
 * fixed addresses and AWS clients to that one substitute server. getCredentials returns AWS keys
 * from a base64 JSON cache in shared preferences while the cache is fresh. Otherwise
 * buscaNovasCredenciais fetches new keys with the user's Basic credentials and refreshes the
 * cache.
 */
package br.zaldetro.controlmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.sqs.AmazonSQS;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URI;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public final class ConstanteServidorUtil {

	// WEBSERVICE

	public static final String AMBIENTE = "(PRD)";
	public static final String SERVER_PROTOCOL_NAME = "https://";
	public static final String SERVER_PROTOCOL_IP = "http://";
	private static final String PORTA = "";
	private static final String SERVER_NAME =  "app-server.example";
	private static final String SERVER_IP = "203.0.113.10";

	private static final String CM_URL_SERVICES = "/servicos-apk-v2";
	private static final String URL_CREDENTIALS = "/sync-credentials";

	/**
	 * Preference key holding V when the server answered by name and F otherwise; getURL reads it.
	 */
	public static final String RESOLVE_NAME = "APP_RESOLVE_NAME";
	// Número de identificação do projeto Control Mobile [Google Push]
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String EXTRA_MESSAGE = "message";
	// Chave para salvar o identificador do aparelho nas preferências do app.
	public static final String PROPERTY_REG_ID = "registration_id";
	// Código de auto-erro do serviço Google Play
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	/**
	 * Milliseconds, used as the connect timeout when probing the server.
	 */
	public static final int TIMEOUT = 30000;

	public static final Regions REGIAO_AWS = Regions.SA_EAST_1;

	public static final String URL_ERROR_REPORT = endereco("http://teste.app-server.example:9056/error-assistente/registrar");
	public static final String URL_APK = "https://s3.amazonaws.com/cm-arquivos/apk/";

	public static final String TAG = "Control Mobile";
	public static final String SQS_QUEUE = "CONTROLMOBILE-PROMOTOR";

	/**
	 * Preference keys for the base64 credential JSON and for the time it was saved.
	 */
	private static final String SYNC_KEY = "CM_SYNC_KEY";
	private static final String SYNC_KEY_TIME = "CM_SYNC_KEY_TIME_EXPIRE";

	public static final String S3_ARQUIVOS = "cm-arquivos";
	public static final String S3_VISITAS = "visitas";
	public static final String S3_DESLOCAMENTO = "deslocamentos";
	public static final String S3_EVENTOS = "log-eventos";
	public static final String S3_ENTREGAS = "entregas";

	/**
	 * Writes only Integer, String and Boolean values; other types and null values are skipped
	 * without error. commit writes synchronously before returning.
	 */
	public static void savePreferences(Context context, Map<String, Object> values){

		SharedPreferences.Editor editor = getPreferences(context).edit();

		for (Map.Entry<String, Object> objeto : values.entrySet()) { 
			String key = objeto.getKey();
			if (objeto.getValue() instanceof Integer){
				editor.putInt(key, Integer.valueOf(objeto.getValue().toString()));
			}
			if (objeto.getValue() instanceof String){
				editor.putString(key, objeto.getValue().toString());
			}
			if (objeto.getValue() instanceof Boolean){
				editor.putBoolean(key, Boolean.valueOf(objeto.getValue().toString()));
			}
		}  

		editor.commit();
	}

	/**
	 * Private preferences file named after this class's package.
	 */
	public static SharedPreferences getPreferences(Context context){
		return context.getSharedPreferences(ConstanteServidorUtil.class.getPackage().getName(), Context.MODE_PRIVATE);
	}

	/**
	 * Probes the server by name and records V or F under RESOLVE_NAME. Name lookup and connect can
	 * block for up to TIMEOUT, and Android rejects network calls on the main thread, so this must
	 * run on a background thread.
	 */
	public static void setAccessServer(Context context){

		InetAddress server;

		String strServer = "";

		try {

			// The port comes from the URI: 80 for the fixed address, or the substitute's own port
			// when the override is set.
			URI alvo = URI.create(endereco("http://" + SERVER_NAME + ":80"));
			server = InetAddress.getByName(alvo.getHost());

			int serverPort = alvo.getPort();
			int timeout = TIMEOUT;

			if (pingServer(server,serverPort,timeout)) {
				strServer = "V";
				android.util.Log.i(TAG, "SERVIDOR ACESSIVEL PELO NOME");
			} else {
				strServer = "F";
				android.util.Log.i(TAG, "SERVIDOR NAO ACESSIVEL PELO NOME");
			}

		} catch (UnknownHostException e) {
			strServer = "F";
			android.util.Log.i(TAG, "SERVIDOR NAO ACESSIVEL PELO NOME. (EXCEPTION)");
		}

		SharedPreferences.Editor editor = getPreferences(context).edit();

		editor.putString(RESOLVE_NAME, strServer);

		editor.commit();
	}

	/**
	 * Returns true when a TCP connection opens within timeout ms; any IOException, including a
	 * timeout, gives false. The socket is closed in every case.
	 */
	private static boolean pingServer(InetAddress server, Integer port, Integer timeout) {

		Socket socket = new Socket();
		IOException ex = null;

		try {

			socket.connect(new InetSocketAddress(server, port), timeout);

		} catch (IOException e) {

			ex = e;

			android.util.Log.e(TAG, e.getMessage());

		} finally {
			try {
				socket.close();
			} catch (IOException e) {}
		}

		return ex == null;

	}

	public static String getURL(Context context){

		String url = "";

		SharedPreferences sharedPreferences = getPreferences(context);

		// Defaults to V, so the name URL is used until setAccessServer records F.
		String strAccessValue = sharedPreferences.getString(RESOLVE_NAME,"V");

		// The name URL uses https, while the IP fallback uses plain http.
		if (strAccessValue.equals("V")){
			url = endereco(SERVER_PROTOCOL_NAME + SERVER_NAME + PORTA + CM_URL_SERVICES);
		}else{
			url = endereco(SERVER_PROTOCOL_IP + SERVER_IP + PORTA + CM_URL_SERVICES);
		}

		return url;
	}

	/**
	 * Servidor substituto: a propriedade de sistema "controlmobile.servidor" (ex.: http://127.0.0.1:8080),
	 * quando definida, troca o protocolo e o host de todo endereco fixo do app por ela; sem ela, vale o fixo.
	 */
	private static String servidorSubstituto() {
		String servidor = System.getProperty("controlmobile.servidor");
		return servidor == null || servidor.isEmpty() ? null : servidor;
	}

	public static String endereco(String fixo) {
		return servidorSubstituto() == null ? fixo : servidorSubstituto() + fixo.replaceFirst("^[a-z]+://[^/]*", "");
	}

	/**
	 * Points the SQS client at the substitute server when one is set; otherwise the endpoint is
	 * left as it was.
	 */
	public static void apontarAWS(AmazonSQS cliente) {
		if (servidorSubstituto() != null) cliente.setEndpoint(servidorSubstituto());
	}

	public static void apontarAWS(AmazonS3 cliente) {
		if (servidorSubstituto() == null) return;
		cliente.setEndpoint(servidorSubstituto());
		// Path-style access puts the bucket in the path rather than the host name, so a single
		// substitute host can serve every bucket.
		cliente.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
	}

	/**
	 * Returns cached keys while they are fresh and fetches new ones otherwise. A cache entry
	 * without SECRET_KEY yields null without a refetch. Throws on an unparsable saved time or a
	 * failed fetch.
	 */
	public static Map<String, String> getCredentials(Context context, UsuarioVO usuario) throws  Exception{

		Map<String, String> credenciais = null;

		Type type = new TypeToken<Map<String, String>>() {}.getType();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();

		String strCredentials = "";

		Date hoje = new Date();
		String dataSaved = GlobalUtil.getSharedString(context, ControlMobileApplication.PREFERENCES_NAME, SYNC_KEY_TIME, "");
		Date dataExpire;
		if (!dataSaved.isEmpty()){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			dataExpire = sdf.parse(dataSaved);
		}else{
			// With no saved time the age is zero, so any cached value present is treated as fresh.
			dataExpire = new Date();
		}

		long diferenca = hoje.getTime() - dataExpire.getTime(); // data atual - data guardada
		// Age in whole days, with one hour added before integer division. At 23 h, (82,800,000 +
		// 3,600,000) / 86,400,000 = 1, so the cache is reused. At 47 h the result is exactly 2,
		// which forces a fetch. A saved time in the future gives 0 or less.
		long dias = ((diferenca + 3600000) / 86400000);

		strCredentials = GlobalUtil.getSharedString(context, ControlMobileApplication.PREFERENCES_NAME, SYNC_KEY, "");

		if (!strCredentials.isEmpty() && dias <= 1){

			// The cache holds the raw response body base64-encoded, so it is decoded back to JSON
			// before parsing.
			byte[] data = Base64.decode(strCredentials.getBytes(),Base64.DEFAULT);

			String decode = new String(data,"UTF-8");

			credenciais = gson.fromJson(decode,type);

			if (credenciais != null && credenciais.containsKey("SECRET_KEY")){
				android.util.Log.i(TAG, "CREDENCIAIS DE COMUNICACAO JA SALVA");
			}else{
				android.util.Log.i(TAG, "SEM CREDENCIAIS DE COMUNICACAO NO SISTEMA");
				return null;
			}

		}else{

			//Buscar novas credenciais
			credenciais = buscaNovasCredenciais(context, usuario);

		}

		return credenciais;
	}

	/**
	 * GETs the credentials endpoint on the current services URL with Basic auth built from the
	 * user's getCpfCnpj and getSenha. It parses the body as a string map and caches the base64
	 * body and the current time only when SECRET_KEY is present. Returns null for an empty
	 * response or a map without SECRET_KEY.
	 */
	private static Map<String, String> buscaNovasCredenciais(Context context, UsuarioVO usuario) throws IOException{

		Type type = new TypeToken<Map<String, String>>() {}.getType();
		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();

		Map<String, String> credenciais = null;
		HttpClient httpClient = new DefaultHttpClient();
		try {
		String strEndereco = getURL(context) + URL_CREDENTIALS;

		HttpGet httpGet = new HttpGet(strEndereco);

		httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));

		HttpResponse httpResponse = httpClient.execute(httpGet);

		HttpEntity entity = httpResponse.getEntity();
		Long dataAtual;

		if(entity != null){

			InputStream inputStream = entity.getContent();

			String strCredentials = GlobalUtil.convertStreamToString(inputStream);

			inputStream.close();

			credenciais = gson.fromJson(strCredentials,type);

			if (credenciais != null && credenciais.containsKey("SECRET_KEY")){

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

				dataAtual = new Date().getTime();

				GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, SYNC_KEY, new String( Base64.encode(strCredentials.getBytes(), Base64.DEFAULT),"UTF-8"));
				// Saved in the same yyyy-MM-dd HH:mm:ss format that getCredentials parses.
				GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, SYNC_KEY_TIME, sdf.format(new Date()));

				android.util.Log.i(TAG, "CREDENCIAIS DE COMUNICACAO ATUALIZADAS");

			}else{
				credenciais = null;
			}

		}
		} finally {
			// Closes the client's connections whether or not the request succeeded.
			httpClient.getConnectionManager().shutdown();
		}

		return credenciais;

	}

}
