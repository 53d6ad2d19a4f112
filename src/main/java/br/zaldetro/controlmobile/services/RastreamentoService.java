package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.RastreamentoDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.DatabaseNoSQL;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.PromotorLocalizacaoVO;
import br.zaldetro.controlmobile.vos.RastreamentoVO;
import br.zaldetro.controlmobile.vos.SituacaoGPSVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.snappydb.SnappydbException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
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

/**
 * Serviço executado em um IntentService rodando em background quando recebe uma intent com um "extra" chamado "acoes". Este
 * "extra" é um array de strings e deve conter uma das duas ações, caso contrário, o serviço é encerrado sem mais processamentos. <br>
 * As ações podem ser:<br>
 * <ul><li>carregar_agenda_rastreamento</li> <li>enviar_log_rastreamento</li></ul>
 * */
public class RastreamentoService extends IntentService{
	/**
	 * Log tag shared by every message this service writes.
	 */
	private final String TAG = "Control Mobile [Sincronizar Rastreamento Service]";
	/**
	 * Key prefix for stored locations; enviarRastreamentoServidor finds every key starting with
	 * it.
	 */
	public static final String KEY_LOCALIZACAO = "localizacao";
	/**
	 * Key prefix for stored GPS status entries read by enviarSituacaoGPS.
	 */
	public static final String KEY_SITUACAO_GPS = "situacaoGPS";
	/** Utilizada em conjunto com a chave "acoes" para indicar ao servico que ele precisa apenas baixar a agenda de rastreamento **/
	public static final String CARREGAR = "carregar_agenda_rastreamento";
	/** Utilizada em conjunto com a chave "acoes" para indicar ao servico que ele precisa enviar as localizações para o Servidor **/
	public static final String ENVIAR = "enviar_log_rastreamento";

	private UsuarioVO usuario;
	private Context context;
	private Gson gson;
	private RastreamentoDAO rastreamentoDAO;
	private final String URL_CARREGAR = "/usuario-carregar-rastreamento/";

	/**
	 * No-argument constructor used when the system starts the service; the service itself serves
	 * as the context.
	 */
	public RastreamentoService(){
		super("RastreamentoService");
		// The agenda's dates carry only a time of day, such as "08:30:00", so parsed dates have no
		// calendar day.
		this.gson = new GsonBuilder().setDateFormat("HH:mm:ss").create();
		this.context = this;
		this.rastreamentoDAO = new RastreamentoDAO(context);
	}

	/**
	 * Lets other components call the public methods directly with their own context, without going
	 * through an intent.
	 */
	public RastreamentoService(Context context) {
		super("RastreamentoService");
		this.gson = new GsonBuilder().setDateFormat("HH:mm:ss").create();
		this.context = context;
		this.rastreamentoDAO = new RastreamentoDAO(context);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if( !GlobalUtil.estaConectado(context)) return;

		if( intent.getStringArrayExtra("acoes") == null ) return;
		List<String> acoes  = Arrays.asList(intent.getStringArrayExtra("acoes"));
		if(acoes.size() == 0) return;

		usuario = GlobalUtil.getUsuarioLogado(context);
		// This is an else-if, so CARREGAR wins: an intent carrying both actions only loads the
		// agenda and sends nothing.
		if(acoes.contains(CARREGAR)){
			try { carregarServidor(usuario); }
			catch (Exception e) { e.printStackTrace(); }
		}	else
		if(acoes.contains(ENVIAR)){
			try{ 
				// Locations go before GPS status. An unchecked exception while sending locations
				// skips the GPS send for this intent.
				this.enviarRastreamentoServidor(usuario);
				this.enviarSituacaoGPS(usuario);
			} catch(Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * Solicita ao Servidor a lista de rastreamentos de um usuario e atualiza a agenda do Smartphone
	 */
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
			Type lista = new TypeToken<List<RastreamentoVO>>(){}.getType();
			// Parsing happens before the local agenda is cleared, so malformed JSON throws and
			// leaves the stored agenda untouched.
			List<RastreamentoVO> agenda = gson.fromJson(jsonString, lista);
			if( agenda == null ) return;

			// Replaces the user's whole agenda. A server reply of "[]" leaves the phone with no
			// agenda days.
			rastreamentoDAO.limparAgendaUsuario(usuario.getIdUsuario().intValue());
			for(RastreamentoVO dia : agenda) rastreamentoDAO.salvar(dia);
			Log.i(TAG, "AGENDA DO RASTREAMENTO SINCRONIZADO QTD DIAS: "+agenda.size());
		}
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	/** Envia as localizações armazenadas no aparelho para o Servidor via SQS, em lotes */
	public void enviarRastreamentoServidor(UsuarioVO usuario){
		DatabaseNoSQL database = new DatabaseNoSQL(context);
		database.safeOpen();
		Intent notOpenIntent = new Intent(context, RastreamentoService.class);
		GlobalUtil.exibeNotificacao(context, context.getText(R.string.sincronizando_posicoes).toString(), notOpenIntent);
		try {
			String[] keys = database.getSnappydb().findKeys(KEY_LOCALIZACAO);
			int tentativas = keys.length;
			List<PromotorLocalizacaoVO> lista = new ArrayList<PromotorLocalizacaoVO>();
			// Unsynced locations are sent in batches of 100. With 250 pending, two batches of 100
			// are sent inside the loop and the last 50 after it.
			int txLocalizacao = 0; //contador que indica ao servico quando deve conectar ao servidor
			PromotorLocalizacaoVO localizacao;
			ObjetoSQS objeto;
			for(String key : keys){
				localizacao = database.getSnappydb().getObject(key, PromotorLocalizacaoVO.class);
				// The store key is kept on the object so marcaSincronizado can write it back under
				// the same key.
				localizacao.set_ID(key);
				// Sending only marks entries; they are deleted on a later run when found already
				// marked, so removal takes two runs.
				if(localizacao.isSincronizado()) database.getSnappydb().del(key);
				else {
					if(txLocalizacao < 100){
						lista.add(localizacao);
						txLocalizacao++;
					} else{
						objeto = new ObjetoSQS();
						objeto.setUsuario(usuario.getIdUsuario().intValue());
						objeto.setObjeto(lista);
						objeto.setTipo(TipoObjetoSQS.RASTREAMENTO);
						boolean retorno = AWSUtil.enviaSQS(context, objeto, 1);
						// After a failed send the items stay unsynced, and a later run sends them
						// again.
						if( retorno ) marcaSincronizado(database, lista);

						// The same list object is reused for every batch, so it is cleared only
						// after the send and the marking are done.
						lista.clear();
						lista.add(localizacao);
						txLocalizacao = 1;
					}
				}//se o objeto nao esta sincronizado
			}//for
			
			if( lista.size() > 0 ){
				objeto = new ObjetoSQS();
				objeto.setUsuario(usuario.getIdUsuario().intValue());
				objeto.setObjeto(lista);
				objeto.setTipo(TipoObjetoSQS.RASTREAMENTO);
				boolean retorno = AWSUtil.enviaSQS(context, objeto, 1);
				if( retorno ) marcaSincronizado(database, lista);	
			}
		} catch (SnappydbException e) {
			e.printStackTrace();
		}

		// Runs even after a SnappydbException, so the notification does not stay on screen.
		GlobalUtil.cancelaNotificacao();
	}
	/**
	 * Envia a situação do GPS para o servidor.
	 */
	public void enviarSituacaoGPS(UsuarioVO usuario){
		DatabaseNoSQL database = new DatabaseNoSQL(context);
		database.safeOpen();
		Intent notOpenIntent = new Intent(context, RastreamentoService.class);
		GlobalUtil.exibeNotificacao(context, context.getText(R.string.sincronizando_gps).toString(), notOpenIntent);
		try {
			String[] keys = database.getSnappydb().findKeys(KEY_SITUACAO_GPS);
			SituacaoGPSVO localizacao;
			ObjetoSQS objeto;

			for(String key : keys){
				// Each entry has its own try, so one unreadable or failed entry does not stop the
				// rest.
				try {
					localizacao = database.getSnappydb().getObject(key, SituacaoGPSVO.class);
					objeto = new ObjetoSQS();
					objeto.setObjeto(localizacao);
					objeto.setUsuario(usuario.getIdUsuario().intValue());
					objeto.setTipo(TipoObjetoSQS.SITUACAO_GPS);
					boolean retorno = AWSUtil.enviaSQS(context, objeto, 1);
					// Unlike locations, a GPS status entry is deleted as soon as its send
					// succeeds.
					if( retorno ) database.getSnappydb().del(key);
				} catch(Exception e){
					Log.e(TAG, "OBJETO COM ERRO SITUACAO GPS "+key);
					e.printStackTrace();
				}
			}

		} catch (SnappydbException e) {
			e.printStackTrace();
		}

		GlobalUtil.cancelaNotificacao();
	}

	/**
	 * Marca os objetos como sincronizados para nao serem reenviados ao SQS.
	 */
	public void marcaSincronizado(DatabaseNoSQL database, List<PromotorLocalizacaoVO> lista) throws SnappydbException{
		for(PromotorLocalizacaoVO objeto : lista){
			objeto.setSincronizado(true);
			// Overwrites the entry under its original key with the synced flag set, so it is not
			// queued again.
			database.getSnappydb().put(objeto.get_ID(), objeto);
		}
	}
}
