package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.dao.TipoTransporteDAO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.TipoTransporteVO;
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
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class TipoTransporteService extends IntentService{
	public static final String CARREGAR = "carregar_tipo_transporte";
	public static final String ENVIAR = "enviar_tipo_transporte";
	/**
	 * Declared alongside the other action names but not checked in onHandleIntent.
	 */
	public static final String SINCRONIZAR_TUDO = "sincronizar_tipo_transporte";

	private final String TAG = "Control Mobile [Tipo Transporte Service]";
	private final String URL_CARREGAR = "/tipo-transporte-carregar";
	private UsuarioVO usuario;
	private Context context;
	private Gson gson;
	private TipoTransporteDAO tipoTransporteDAO;

	public TipoTransporteService(){
		super("TipoTransporteService");
		// Dates are read in the form "2015-03-01T14:05:09.123", with milliseconds and no zone.
		this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
		this.context = this;
		this.tipoTransporteDAO = new TipoTransporteDAO(context);
	}

	public TipoTransporteService(Context context) {
		super("TipoTransporteService");
		this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
		this.context = context;
		this.tipoTransporteDAO = new TipoTransporteDAO(context);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if( !GlobalUtil.estaConectado(context)) return;

		List<String> acoes  = Arrays.asList(intent.getStringArrayExtra("acoes"));
		if(acoes.size() == 0) return;

		usuario = GlobalUtil.getUsuarioLogado(context);
		// The actions are checked separately, not with else-if. Both can run on one intent, and
		// loading always comes first.
		if(acoes.contains(CARREGAR)){
			try { carregarServidor(usuario); }
			catch (Exception e) { e.printStackTrace(); }
		}
		if(acoes.contains(ENVIAR)){
			enviarFila(usuario);
		}
	}
	
	/** Solicita ao Servidor a lista de tipo de transporte e atualiza a base local do Smartphone */
	public void carregarServidor(UsuarioVO usuario) throws IOException{
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams parametros = httpClient.getParams();
		// The same 30000 ms limit applies to connecting and to waiting for data.
		Integer tempoEspera = 30 * 1000; //30 segundos de espera
		parametros.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, tempoEspera);
		httpClient.getParams().setParameter(HttpConnectionParams.SO_TIMEOUT, tempoEspera);
		String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
		HttpGet httpGet = new HttpGet(url);
		Header autenticacao = BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false);
		httpGet.addHeader(autenticacao);
		try {
		HttpResponse response = httpClient.execute(httpGet);
		Log.i(TAG, url+" "+response.getStatusLine().toString());
		
		// Any status other than 200 leaves the local transport types as they were, and the body is
		// not read.
		if( response.getStatusLine().getStatusCode() != 200 ) return; //erro de leitura do servidor
		
		HttpEntity entity = response.getEntity();
		if( entity != null ){
			InputStream stream = entity.getContent();
			String jsonString = GlobalUtil.convertStreamToString(stream);
			stream.close();
			Type lista = new TypeToken<List<TipoTransporteVO>>(){}.getType();
			List<TipoTransporteVO> tiposTransporte = gson.fromJson(jsonString, lista);
			//os tipos antigos nao sao removidos antes do cadastro
			for(TipoTransporteVO tipoIn : tiposTransporte) tipoTransporteDAO.cadastrarTipoTransporte(tipoIn);
			Log.i(TAG, "TIPO DE TRANSPORTE CARREGADO QTD: "+tiposTransporte.size());
		}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	private void enviarFila(UsuarioVO usuario){
	}
}
