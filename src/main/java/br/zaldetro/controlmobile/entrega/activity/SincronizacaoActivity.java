/*
 * Runs a data synchronization between the device and the server on a background thread, driven by
 * the "acoes" string array in the launching intent. An empty array or one containing
 * SINCRONIZAR_TUDO runs the full fixed sequence; any other array runs each named action in order.
 * Both paths reload the user from the CM_USER preference, call the services that download
 * reference data or upload queued records, move the inherited progress display, and clear
 * "sincronizacao.em.andamento" when done. On success they broadcast
 * SINCRONIZACAO_EFETUADA_ENTREGAS locally with ACAO_REFRESH_HOME so the home screen reloads, then
 * finish. The full run first refreshes the user and active company from the server and records
 * daily device events and a throttled battery event.
 */
package br.zaldetro.controlmobile.entrega.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.TimingLogger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.EventoDAO;
import br.zaldetro.controlmobile.entrega.ControlMobileEntregaApplication;
import br.zaldetro.controlmobile.services.CargaService;
import br.zaldetro.controlmobile.services.ControlMobileService;
import br.zaldetro.controlmobile.services.DeslocamentoService;
import br.zaldetro.controlmobile.entrega.services.EntregaService;
import br.zaldetro.controlmobile.services.MensagemService;
import br.zaldetro.controlmobile.entrega.services.OcorrenciaService;
import br.zaldetro.controlmobile.services.ProdutoService;
import br.zaldetro.controlmobile.services.RastreamentoService;
import br.zaldetro.controlmobile.services.TipoTransporteService;
import br.zaldetro.controlmobile.services.UsuarioService;
import br.zaldetro.controlmobile.services.VisitaService;
import br.zaldetro.controlmobile.services.ErrosService;
import br.zaldetro.controlmobile.services.EventoService;
import br.zaldetro.controlmobile.services.FeriadoService;
import br.zaldetro.controlmobile.services.JustificativaService;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.AplicativoVO;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.EventoLogVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class SincronizacaoActivity extends br.zaldetro.controlmobile.activity.SincronizacaoActivity{
	
	private static String TAG = SincronizacaoActivity.class.getCanonicalName();
	
	/**
	 * Action keys matched by the switch in sincronizarAcoes and forwarded to the services as their
	 * action lists; the launching intent must use these exact values.
	 */
	public static final String COMANDO_SQL_REMOTO = "COMANDO_SQL_REMOTO"; 
	public static final String SINCRONIZAR_TUDO = "SINCRONIZAR_TUDO";
	public static final String GPS_ALTERADO = "GPS_ALTERADO";
	public static final String SINCRONIZAR_MENSAGENS = "sincronizar_mensagens"; 
	public static final String CARREGAR_MENSAGENS = "carregarMensagem"; 
	public static final String ENVIAR_ENTREGAS = "enviar_entregas";
	public static final String ENVIAR_EVENTOS = "enviar_eventos";
	public static final String CARREGAR_OCORRENCIAS = "carregar_ocorrencias";
	public static final String CARREGAR_USUARIOS = "carregar_usuarios";
	public static final String CARREGAR_TIPO_TRANSPORTE = "carregar_tipo_transporte";
	public static final String CARREGAR_RASTREAMENTO = "carregar_agenda_rastreamento";
	public static final String ENVIAR_DESLOCAMENTO = "enviar_deslocamento";
	public static final String ENVIAR_RASTREAMENTO = "enviar_log_rastreamento";
	public static final String ENVIAR_MENSAGENS = "enviarMensagem";
	public static final String CARREGAR_CARGAS = "carga_carregar";
	
	/**
	 * Extra key carried by every SINCRONIZACAO_EFETUADA_ENTREGAS broadcast; this class sends
	 * ACAO_REFRESH_HOME after a sync and ACAO_REFRESH_USUARIO after the user is refreshed.
	 */
	public static final String ACAO_LOCAL = "ACAO_LOCAL";
	public static final int ACAO_REFRESH_HOME = 100;
	public static final int ACAO_REFRESH_USUARIO = 144;
	public static final int ACAO_REFRESH_MENSAGEM= 122;
	/**
	 * Path appended to the server base URL by atualizarMeusDados.
	 */
	public static final String URL_CARREGAR_MEU_USUARIO = "/atualizar-usuario";
	
	/**
	 * Reloaded from CM_USER at the start of each sync and replaced by atualizarMeusDados when the
	 * server returns a user with a positive id; the services and the event records read their user
	 * id from it.
	 */
	private UsuarioVO usuarioLogado;
	private Context context;
	/**
	 * One Gson instance reads and writes both the CM_USER and CM_EMPRESA JSON, so the same date
	 * pattern applies in both directions.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
	private LocalBroadcastManager broadcaster;
	/**
	 * Parsed from CM_EMPRESA; decides whether the tracking schedule is downloaded and which
	 * company atualizarMeusDados keeps selected.
	 */
	private EmpresaVO empresaAtiva;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Created before the worker thread starts because both sync paths broadcast through it.
		broadcaster = LocalBroadcastManager.getInstance(this);
		
		if (usuarioLogado == null) {
			usuarioLogado = GlobalUtil.getUsuarioLogado(this);
		}

		context = this;
		
		// Network work runs off the main thread. The launching intent must carry a string array
		// under "acoes", since the thread reads it without a null check.
		new Thread() {
			public void run(){
				String[] acoesArray = getIntent().getExtras().getStringArray("acoes");
				List<String> acaoList = new ArrayList<String>();
				acaoList = Arrays.asList(acoesArray);
				// For example {"enviar_entregas", "SINCRONIZAR_TUDO"} runs only the full sequence;
				// the other entry is not run separately.
				if(acaoList.size() == 0){
					sincronizarTudo();
				}else{
					if(acaoList.contains(SINCRONIZAR_TUDO)){
						sincronizarTudo();
					}else{
						sincronizarAcoes(acaoList);
					}
				}
			}
		}.start();
		// Runs on the UI thread right after the worker starts and clears the sub-item label.
		atualizaSubItem("");
	}

	/**
	 * Runs only the requested actions. The progress maximum is the number of actions, and each
	 * action that does work advances the bar by one. Every action has its own try, so one failure
	 * does not stop the rest. After the last action the notification is cleared, the in-progress
	 * flag is reset, and the home refresh is broadcast. The activity finishes only if no action
	 * threw.
	 */
	private void sincronizarAcoes(List<String> acoes){
		valorMaximoProgresso(acoes.size());
		int progresso = 0;
		boolean terminou = true;
		int executadas = 0;
		// With no connection it returns before any action, so the finally block below never runs:
		// no broadcast, no finish, and the activity stays open behind the alert.
		if(!GlobalUtil.estaConectado(context)){
			Log.i(TAG,"Sem conexao nada a sincronizar ACOES.");
			alertErro("No momento você não tem internet ativa para realizar a sincronização dos dados!");
			return;
		}else{
			// The stored JSON is parsed as the delivery UsuarioVO subtype so the services get the
			// module's richer user object.
			String jsonUser = GlobalUtil.getSharedString(this, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null);
			usuarioLogado = gson.fromJson(jsonUser, br.zaldetro.controlmobile.entrega.vo.UsuarioVO.class);
			// Sets the bar to 1 before any work. The first counted action sets it to 1 again
			// because progresso starts at 0; with three actions the bar reads 1, 1, 2, 3.
			atualizaProgresso(1);
			for (String acao : acoes) {
				try {
					switch (acao) {
					// Delegated to ControlMobileService through the inherited ACOES extra. It does
					// not advance the bar, and it is counted as executed as soon as startService
					// returns.
					case COMANDO_SQL_REMOTO:
						startService(new Intent(context, ControlMobileService.class).putExtra(ACOES, new String[]{COMANDO_SQL_REMOTO}));
						break;
					// Does no work of its own. It still counts toward executadas, so the
					// completion broadcast that refreshes the home screen is still sent.
					case GPS_ALTERADO:
						Log.i(TAG,"GPS ALTERADO APENAS REFRESH HOME");
						break;
					case SINCRONIZAR_MENSAGENS:
						atualizaItem("Sincronizando mensagens...");
						MensagemService mensService = new MensagemService(context);
						mensService.processarMensagem(Arrays.asList(new String[]{SINCRONIZAR_MENSAGENS}), context);
						// Only the message, user and transport-type actions update the
						// last-synchronization time in this path.
						salvaDataUltimaSincronizacao();
						progresso++;
						atualizaProgresso(progresso);
						break;
					case CARREGAR_MENSAGENS:
						atualizaItem("Recebendo mensagens...");
						MensagemService mensService2 = new MensagemService(context);
						mensService2.processarMensagem(Arrays.asList(new String[]{CARREGAR_MENSAGENS}), context);
						salvaDataUltimaSincronizacao();
						progresso++;
						atualizaProgresso(progresso);
						break;
					case ENVIAR_ENTREGAS:
						atualizaItem("Enviando entregas...");
						EntregaService entregaService = new EntregaService(context, usuarioLogado);
						entregaService.processarEntregas(Arrays.asList(new String[]{ENVIAR_ENTREGAS}));
						progresso++;
						atualizaProgresso(progresso);
						break;
					case ENVIAR_EVENTOS:
						atualizaItem("Enviando eventos...");
						new EventoService(context, usuarioLogado).enviarLogFila();
						progresso++;
						atualizaProgresso(progresso);
						break;
					case CARREGAR_OCORRENCIAS:
						atualizaItem("Carregando ocorrências...");
						new OcorrenciaService(context, usuarioLogado).carregarServidor();
						progresso++;
						atualizaProgresso(progresso);
						break;
					case CARREGAR_USUARIOS:
						atualizaItem("Carregando destinatários...");
						UsuarioService usrService = new UsuarioService(context);
						usrService.carregarServidor(usuarioLogado);
						salvaDataUltimaSincronizacao();
						progresso++;
						atualizaProgresso(progresso);
						break;
					case CARREGAR_TIPO_TRANSPORTE:
						atualizaItem("Tipos de Transporte...");
						TipoTransporteService tpService = new TipoTransporteService(context);
						tpService.carregarServidor(usuarioLogado);
						salvaDataUltimaSincronizacao();
						progresso++;
						atualizaProgresso(progresso);
						break;
					case CARREGAR_RASTREAMENTO:
						atualizaItem("Caregando agenda rastreamento...");
						new RastreamentoService(context).carregarServidor(usuarioLogado);
						progresso++;
						atualizaProgresso(progresso);
						break;
					case ENVIAR_DESLOCAMENTO:
						atualizaItem("Enviando deslocamentos...");
						DeslocamentoService envioDS = new DeslocamentoService(context, usuarioLogado);
						envioDS.processarDeslocamento(Arrays.asList(new String[]{ENVIAR_DESLOCAMENTO}), context);
						progresso++;
						atualizaProgresso(progresso);
						break;
					case ENVIAR_RASTREAMENTO:
						atualizaItem("Enviando rastreamento...");
						// Sends the stored positions first, then the current GPS status, each
						// through a fresh service instance.
						new RastreamentoService(context).enviarRastreamentoServidor(usuarioLogado);
						new RastreamentoService(context).enviarSituacaoGPS(usuarioLogado);
						progresso++;
						atualizaProgresso(progresso);
						break;
					case CARREGAR_CARGAS:
						atualizaItem("Carregando cargas/romaneios...");
						new CargaService(context).carregarServidor(usuarioLogado);
						progresso++;
						atualizaProgresso(progresso);
						break;
					case ENVIAR_MENSAGENS:
						atualizaItem("Enviando mensagens...");
						MensagemService mService = new MensagemService(context);
						mService.processarMensagem(Arrays.asList(new String[]{ENVIAR_MENSAGENS}), context);
						salvaDataUltimaSincronizacao();
						progresso++;
						atualizaProgresso(progresso);
						break;
					// Unknown actions are only logged, but the finally block still counts them, so
					// completion still fires.
					default:
						Log.w(TAG,"NENHUMA SINCRONIZACAO FOI EXECUTADA - "+acao);
					}
				} catch (Exception e) {
					terminou = false;
					Log.e(TAG, "ERRO AO EXEXUTAR SERVICO. "+e.getMessage());
					alertErro("Não foi possivel realizar o envio das informações corretamente, verifique sua conexão com a internet. \nAviso:"+e.getMessage());
				}finally{
					executadas++;
					if(executadas == acoes.size()){
						GlobalUtil.cancelaNotificacao();
						GlobalUtil.setSharedValue(this, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
						Intent intent = new Intent("SINCRONIZACAO_EFETUADA_ENTREGAS");
						intent.putExtra(ACAO_LOCAL, ACAO_REFRESH_HOME);
						boolean ok = broadcaster.sendBroadcast(intent);
						Log.i(TAG,"Atualizacao Home enviada -> "+ok);
						if(terminou){
							finish();
						}
					}
				}
			}
		}
		
	}
	
	/**
	 * Full sync in two phases. The download phase refreshes the user, messages, users and app
	 * version, occurrences, events, transport types, tracking schedule, products, loads, visits
	 * and related lists, then sends error reports. The upload phase sends movements, deliveries,
	 * queued events and tracking. Each step advances the bar; the two tracking steps are skipped
	 * when the company has tracking off. TimingLogger splits mark each step, and dumpToLog prints
	 * them only when verbose logging is enabled for the tag.
	 */
	private void sincronizarTudo(){
		valorMaximoProgresso(13);
		int progresso = 0;
		TimingLogger timing = new TimingLogger( getClass().getSimpleName(), "SINCRONIZACAO");
		// Without a connection it returns before touching preferences, so the activity stays open
		// behind the alert.
		if(!GlobalUtil.estaConectado(context)){
			Log.i(TAG,"Sem conexao nada a sincronizar.");
			alertErro("No momento você não tem internet ativa para realizar a sincronização dos dados!");
			return;
		}
		
		String jsonUser = GlobalUtil.getSharedString(this, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null);
		
		usuarioLogado = gson.fromJson(jsonUser, br.zaldetro.controlmobile.entrega.vo.UsuarioVO.class);
		
		// With no stored user it returns silently: no broadcast and no finish.
		if(usuarioLogado == null){
			return;
		}
		
		// Daily events are written before any network call and use the id of the user just loaded.
		verificaEventosDiarios();
		timing.addSplit("EVENTOS_DIARIOS");
		
		// Read before atualizarMeusDados, which uses this value to keep the same company selected
		// and then reloads it.
		empresaAtiva = getEmpresaAtiva();
		
		Log.i(TAG,"SINCRONIZACAO COMPLETA");
		
		// Empty intent used only as the payload of the progress notifications.
		Intent intent = new Intent();
		Intent intent1 = new Intent("SINCRONIZACAO_EFETUADA_ENTREGAS");
		intent1.putExtra(ACAO_LOCAL, ACAO_REFRESH_HOME);
		// An early home refresh is sent before the download begins, and the in-progress flag is
		// then raised.
		broadcaster.sendBroadcast(intent1);
		GlobalUtil.setSharedValue(this, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", true);
		
		try {
			atualizaItem("Atualizando dados do usuário...");
			progresso++;
			atualizaProgresso(progresso);
			// Returns the server's user on success, or the argument unchanged on failure. On
			// success usuarioLogado is also replaced, so later steps that use usuarioLogado or
			// usuarioAtualizado see the same object.
			UsuarioVO usuarioAtualizado = atualizarMeusDados(usuarioLogado);
			
			timing.addSplit("ATUALIZAR MEUS DADOS");
			
			atualizaItem("Verificando mensagens...");
			GlobalUtil.exibeNotificacao(context, "Verificando mensagens...", intent); 
			
			MensagemService mensService = new MensagemService(context);
			mensService.setUsuario(usuarioLogado);
			mensService.processarMensagem(Arrays.asList(new String[]{SINCRONIZAR_MENSAGENS}), context);
			
			timing.addSplit("MENSAGENS");
			progresso++;
			atualizaProgresso(progresso);
			GlobalUtil.exibeNotificacao(context, "Sincronizando usuários...", intent); 
			
			UsuarioService usrService = new UsuarioService(context);
			usrService.carregarServidor(usuarioAtualizado);
			// A new version is flagged only when the server version is higher than the installed
			// versionCode and the APK type matches. For example, server 42 against installed 40
			// with the same type sets CM_NOVA_VERSAO to true. A null result leaves the flag as it
			// was.
			AplicativoVO appVO = usrService.consultarVersao(usuarioAtualizado);
			if(appVO != null){
				PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				if((appVO.getVersao().intValue() > pInfo.versionCode) && ControlMobileEntregaApplication.TIPO_APK.equals(appVO.getTipoApk())){
					GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_NOVA_VERSAO", true);
					Log.i(TAG,"NOVA VERSAO DISPONIVEL");
				}else{
					GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_NOVA_VERSAO", false);
				}
			}
			progresso++;
			atualizaProgresso(progresso);	
			timing.addSplit("LISTA_USUARIOS");
			
			atualizaItem("Atualizando ocorrencias de entrega...");
			OcorrenciaService ocService = new OcorrenciaService(context, usuarioAtualizado);
			ocService.carregarServidor();
			progresso++;
			atualizaProgresso(progresso);	
			timing.addSplit("OCORRENCIAS_ENTREGAS");
			
			atualizaItem("Atualizando eventos...");
			new EventoService(context, usuarioLogado).carregarServidor();
			progresso++;
			atualizaProgresso(progresso);	
			timing.addSplit("CARREGAR_EVENTOS");
						
			atualizaItem("Carregando tipos de transporte...");
			GlobalUtil.exibeNotificacao(context, "Recebendo Tipos de transporte...", intent); 
			TipoTransporteService tipoTransporteService = new TipoTransporteService(context);
			tipoTransporteService.carregarServidor(usuarioAtualizado);
			progresso++;
			atualizaProgresso(progresso);
			timing.addSplit("TIPOS_TRANSPORTES");
			

			// A null tracking flag counts as off, and so does a missing company.
			if(empresaAtiva != null && empresaAtiva.getRastreamento() != null && empresaAtiva.getRastreamento()){
				atualizaItem("Carregando agenda de rastreamento...");
				new RastreamentoService(context).carregarServidor(usuarioAtualizado);
				
				progresso++;
				atualizaProgresso(progresso);	
				timing.addSplit("AGENDA_RASTREAMENTO");
			}			
			atualizaItem("Carregando lista de produtos...");
			new ProdutoService(context).carregarServidor(usuarioAtualizado);
			progresso++;
			atualizaProgresso(progresso);	
			timing.addSplit("LISTA_DE_PRODUTOS");
			
			atualizaItem("Atualizando cargas/romaneio...");
			new CargaService(context).carregarServidor(usuarioLogado);
			progresso++;
			atualizaProgresso(progresso);	
			timing.addSplit("CARREGAR_CARGAS");
			
			// Visits, the generic occurrences, justifications and holidays share one progress step
			// with the error report below.
			atualizaItem("Carregando agenda de visitas...");
			VisitaService visitaService = new VisitaService(context);
			visitaService.carregarServidor(usuarioAtualizado);
			visitaService.enviarFila(usuarioAtualizado);
			new br.zaldetro.controlmobile.services.OcorrenciaService(context).carregarServidor(usuarioAtualizado);
			new JustificativaService(context).carregarServidor(usuarioAtualizado);
			new FeriadoService(context).carregarServidor(usuarioAtualizado);
			
			atualizaItem("Enviando relatórios...");
			new ErrosService(context).enviaDados();
			progresso++;
			atualizaProgresso(progresso);
			timing.addSplit("RELATORIO_DE_ERROS");
			
			// The last-synchronization time is stored once the whole download phase succeeds,
			// before any upload.
			salvaDataUltimaSincronizacao();
			
		} 
		catch (ClientProtocolException e) {
			alertErro("Não foi possivel realizar o envio das informações corretamente, verifique sua conexão com a internet. \nAviso:"+e.getMessage());
			Log.e(TAG,"Nao foi possivel enviar a requisicao. "+e.getMessage());
			return;
		} 
		catch (IOException e) {
			alertErro("Não foi possivel realizar o envio das informações corretamente, verifique sua conexão com a internet. \nAviso:"+e.getMessage());
			Log.e(TAG,"Nao foi possivel enviar a requisicao. "+e.getMessage());
			return;
		}catch (Exception e) {
			alertErro("Não foi possivel realizar o envio das informações corretamente, verifique sua conexão com a internet. \nAviso:"+e.getMessage());
			Log.e(TAG,"ERRO AO SINCRONIZAR INFORMACOES, RELATORIO ENVIADO.");
			e.printStackTrace();
			return;
		}finally{
			Log.i(TAG,"SINCRONIZACAO FINALIZADA");
			
			GlobalUtil.setSharedValue(this, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
		}
		
		
		try {
			// Raised again because the previous finally cleared it.
			GlobalUtil.setSharedValue(this, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", true);
			atualizaItem("Enviando deslocamentos...");
			GlobalUtil.exibeNotificacao(context, "Sincronizando deslocamentos...", intent); 
			DeslocamentoService envioDS = new DeslocamentoService(context, usuarioLogado);
			envioDS.processarDeslocamento(Arrays.asList(new String[]{ENVIAR_DESLOCAMENTO}), context);
			progresso++;
			atualizaProgresso(progresso);
			timing.addSplit("ENVIO_DESLOCAMENTOS");	
			
			atualizaItem("Enviando entregas...");
			EntregaService entregaService = new EntregaService(context, usuarioLogado);
			entregaService.processarEntregas(Arrays.asList(new String[]{ENVIAR_ENTREGAS}));
			progresso++;
			atualizaProgresso(progresso);	
			timing.addSplit("ENVIO_ENTREGAS");	
			
			atualizaItem("Enviando eventos...");
			new EventoService(context, usuarioLogado).enviarLogFila(); 
			progresso++;
			atualizaProgresso(progresso);
			timing.addSplit("ENVIO_EVENTOS");	
			
			RastreamentoService rastreamentoService = new RastreamentoService(context);
			// Upload of tracking is gated by the user's own company, not by empresaAtiva, and
			// needs getEmpresa() to be non-null.
			if(usuarioLogado.getEmpresa().getRastreamento() != null && usuarioLogado.getEmpresa().getRastreamento()){
				atualizaItem("Enviando rastramento...");
				rastreamentoService.enviarRastreamentoServidor(usuarioLogado);
				rastreamentoService.enviarSituacaoGPS(usuarioLogado);
				progresso++;
				atualizaProgresso(progresso);
				timing.addSplit("ENVIO_RASTREAMENTO");	
			}
			
			salvaDataUltimaSincronizacao();
		} catch (Exception e) {
			alertErro("Não foi possivel realizar o envio das informações corretamente, verifique sua conexão com a internet. \nAviso:"+e.getMessage());
			Log.e(TAG,"ERRO AO SINCRONIZAR/ENVIAR INFORMACOES, RELATORIO ENVIADO.");
			e.printStackTrace();
			finish();
			return;
		}finally{
			Log.i(TAG,"ENVIO FINALIZADO");
			GlobalUtil.setSharedValue(this, ControlMobileApplication.PREFERENCES_NAME, "sincronizacao.em.andamento", false);
		}
		
	    Log.i(TAG,"UPDATE HOME ENVIADO...");
	    GlobalUtil.cancelaNotificacao();
	    
	    // Final refresh so the home screen shows the data written by both phases.
	    Intent goToNextActivity = new Intent("SINCRONIZACAO_EFETUADA_ENTREGAS");
	    goToNextActivity.putExtra(ACAO_LOCAL, ACAO_REFRESH_HOME);
	    boolean ok = broadcaster.sendBroadcast(goToNextActivity);
	    Log.i(TAG,"ATUALIZACAO HOME ENTREGAS ENVIADA -> "+ok);
	    
	    timing.dumpToLog();
	    GlobalUtil.cancelaNotificacao();
	    finish();
	}

	/**
	 * Stores the current time as "dd/MM/yyyy HH:mm:ss" under ULTIMA_SINCRONIZACAO; it is called
	 * after each successful phase and after some single actions.
	 */
	private void salvaDataUltimaSincronizacao() {
		Date data = new Date();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		GlobalUtil.setSharedValue(context,ControlMobileApplication.PREFERENCES_NAME, "ULTIMA_SINCRONIZACAO", format.format(data));
	}
	
	/**
	 * Sends the device model, the app's last-update time, the version name and code, and the
	 * battery level as URL-encoded query parameters, with basic authentication from the user's
	 * CPF/CNPJ and password. It returns the refreshed user only when the response parses to a user
	 * with a positive id. No entity, an unusable body or a refused connection returns the
	 * argument. Other exceptions propagate to sincronizarTudo.
	 */
	public UsuarioVO atualizarMeusDados(UsuarioVO usuario) throws Exception{
		
		HttpClient httpClient = null;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Defaults to 0 when no level was stored; gravaEventoBateria then records nothing, but
			// the 0 is still sent in the query.
			Integer bateria = GlobalUtil.getSharedInt(context, ControlMobileApplication.PREFERENCES_NAME, "CM_BATERIA", 0);
			String aparelho = URLEncoder.encode(GlobalUtil.getModelo(), "UTF-8");
			String instalacao = URLEncoder.encode(pInfo.lastUpdateTime+"", "UTF-8");
			String versao = URLEncoder.encode(pInfo.versionName+" ("+pInfo.versionCode+")", "UTF-8");
			
			httpClient = new DefaultHttpClient();
			// TIMEOUT comes from the base activity and applies to both the connect and the read
			// timeout.
			httpClient.getParams().setParameter("http.connection.timeout", TIMEOUT);
			httpClient.getParams().setParameter("http.socket.timeout", TIMEOUT);
			String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR_MEU_USUARIO + "/?aparelho="+aparelho+"&instalacao="+instalacao+"&versao="+versao+"&bateria="+bateria;
			
			// Recorded before the request, so the battery event is written even when the server
			// call later fails.
			gravaEventoBateria(bateria);
			HttpGet httpGet = new HttpGet(url);
			httpGet.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));
			HttpResponse response =  httpClient.execute(httpGet);
			
			Log.i(TAG, url +" "+ response.getStatusLine().toString());

			HttpEntity entity = response.getEntity();
		
			if (entity != null) {
		    	InputStream in = entity.getContent();
		    	String json =  GlobalUtil.convertStreamToString(in);
		    	in.close();
		    	
		    	br.zaldetro.controlmobile.entrega.vo.UsuarioVO usuarioAtualizado = gson.fromJson(json, br.zaldetro.controlmobile.entrega.vo.UsuarioVO.class);
		    	// A body without a positive id, such as an error object, leaves every stored value
		    	// untouched and falls through to return the argument.
		    	if(usuarioAtualizado != null && usuarioAtualizado.getIdUsuario() > 0L){
		    		usuarioLogado = usuarioAtualizado;
		    		// The server's raw JSON is stored instead of a re-serialized copy; both sync
		    		// paths parse it at their next start.
		    		GlobalUtil.setSharedValue(context,ControlMobileApplication.PREFERENCES_NAME, "CM_USER", json);
		    		GlobalUtil.setSharedValue(context,ControlMobileApplication.PREFERENCES_NAME, "QUESTIONARIOS_PREF", usuarioAtualizado.getQuestionarios());
		    		
					// Procura a empresa ativa entre as empresas do usuario
					if(empresaAtiva != null && usuario.getIdEmpresa() != empresaAtiva.getIdEmpresa()){
			    		// If no company in the refreshed list matches, CM_EMPRESA keeps its
			    		// previous value.
			    		for (EmpresaVO empresa : usuarioAtualizado.getlEmpresa()) {
							if(empresaAtiva.getIdEmpresa().intValue() == empresa.getIdEmpresa().intValue()){
								GlobalUtil.setSharedValue(context,ControlMobileApplication.PREFERENCES_NAME, "CM_EMPRESA", gson.toJson(empresa));
								break;
							}
			    		}
					}else{
						// Also reached when no company was active yet, so the user's default
						// company becomes the active one.
						GlobalUtil.setSharedValue(context,ControlMobileApplication.PREFERENCES_NAME, "CM_EMPRESA", gson.toJson(usuarioAtualizado.getEmpresa()));
					}
		    		
		    		// Re-read so the field matches what was just stored; the log line needs a
		    		// non-null result.
		    		empresaAtiva = getEmpresaAtiva();
					Log.i(TAG,"EMPRESA ATIVA ATUALIZADA "+empresaAtiva.getIdEmpresa());
					
					// The JSON travels with the broadcast so receivers can refresh the user
					// without reading preferences.
					Intent intent = new Intent("SINCRONIZACAO_EFETUADA_ENTREGAS");
					intent.putExtra(ACAO_LOCAL, ACAO_REFRESH_USUARIO);
					intent.putExtra("CM_USER", json);
					boolean ok = broadcaster.sendBroadcast(intent);
					
					Log.i(TAG,"MEUS DADOS ATUALIZADOS ENVIADO -> "+ok);
					
					
		    		return usuarioAtualizado;
		    	}
		    }
		}catch(HttpHostConnectException e){
			Log.i(TAG,"ERRO DE CONEXAO.");
		}finally{
			// Releases the client's connections on every exit path, including propagated
			// exceptions.
			if(httpClient != null){
				httpClient.getConnectionManager().shutdown();
			}
		}
	    return usuario;
	 }
	
	/**
	 * Seeds CM_EMPRESA with the logged user's company when it is absent, then reads it back. This
	 * needs usuarioLogado to be set, and it returns null only if the preference is still missing.
	 */
	private EmpresaVO getEmpresaAtiva() {
		String jsonEmpresa = GlobalUtil.getSharedString(this, ControlMobileApplication.PREFERENCES_NAME, "CM_EMPRESA", null);
		if(jsonEmpresa == null){
			GlobalUtil.setSharedValue(context,ControlMobileApplication.PREFERENCES_NAME, "CM_EMPRESA", gson.toJson(usuarioLogado.getEmpresa()));
		}
		jsonEmpresa = GlobalUtil.getSharedString(this, ControlMobileApplication.PREFERENCES_NAME, "CM_EMPRESA", null);
		if(jsonEmpresa == null){
			return null;
		}
		return gson.fromJson(jsonEmpresa, EmpresaVO.class);
	}
	
	/**
	 * Records disk-space, network-traffic and GPS-status events at most once per day-of-month
	 * value. It compares today's "dd" with the stored value, so a stored "07" against today's "08"
	 * records the events. A run on the 7th of the next month, though, matches the stored "07" and
	 * records nothing.
	 */
	public void verificaEventosDiarios(){
		SimpleDateFormat formatoDia = new SimpleDateFormat("dd");
		String ultimoDia = GlobalUtil.getSharedString(context,ControlMobileApplication.PREFERENCES_NAME, "CM_EVENTOS_DIARIOS", null);
		Boolean proximoEvento = false;
		try {
			Date data = new Date();
			if(ultimoDia != null){
				try {
					if(!formatoDia.format(data).equals(ultimoDia)){
						proximoEvento = true;
					}
				} catch (Exception e) {
					proximoEvento = true;
				}
			}else{
				proximoEvento = true;
			}
			
			if(proximoEvento){
				// Free disk space goes in as the start value of the event.
				EventoDAO eventoDAO = new EventoDAO(context);
				String espacoDisco = GlobalUtil.avaiableDiskSpace(context);
				EventoLogVO eventoVo = new EventoLogVO();
				eventoVo.setDataHoraEvento(data);
				eventoVo.setValorInicio(espacoDisco);
				eventoVo.setIdEvento(GlobalUtil.EVENTO_ESPACO_EM_DISCO);
				eventoVo.setIdPromotor(usuarioLogado.getIdUsuario().intValue());
				eventoVo.setDataInicio(data);
				eventoVo.setDataFim(data);
				eventoDAO.cadatrarLog(eventoVo);
				Log.i(TAG,"EVENTO DE ESPACO EM DISCO CRIADO");
				
				EventoLogVO eventoTrafico = new EventoLogVO();
				eventoTrafico.setDataHoraEvento(data);
				eventoTrafico.setIdEvento(GlobalUtil.EVENTO_TRAFEGO_DE_REDE);
				eventoTrafico.setIdPromotor(usuarioLogado.getIdUsuario().intValue());
				eventoTrafico.setDataInicio(data);
				eventoTrafico.setDataFim(data);
				
				int uid = getApplication().getApplicationInfo().uid;
				long sent = TrafficStats.getUidTxBytes(uid);
				long received = TrafficStats.getUidRxBytes(uid);
				// When per-app counters are unavailable, zeros are stored with an explanatory note
				// instead of the sizes.
				if((sent == TrafficStats.UNSUPPORTED) || (received == TrafficStats.UNSUPPORTED)){
					eventoTrafico.setValorInicio("0");
					eventoTrafico.setValorFim("0");
					eventoTrafico.setObservacao("DISPOSITIVO NÃO SUPORTA ESTE RECURSO");
				}else{
					// Device-wide received plus sent bytes go in the note after the uptime, as
					// "UPTIME|TOTAL". The app's own sent and received bytes become the start and
					// end values.
					long totalBytes = 0;
					totalBytes = totalBytes + TrafficStats.getTotalRxBytes();
					totalBytes = totalBytes + TrafficStats.getTotalTxBytes();
				
					eventoTrafico.setValorInicio(Formatter.formatFileSize(context, Math.abs(sent)));
					eventoTrafico.setValorFim(Formatter.formatFileSize(context, Math.abs(received)));
					eventoTrafico.setObservacao(GlobalUtil.msToString(SystemClock.elapsedRealtime()).toUpperCase()+"|"+Formatter.formatFileSize(context, Math.abs(totalBytes)));
				}
				eventoDAO.cadatrarLog(eventoTrafico);
				Log.i(TAG,"EVENTO DE TRAFEGO DE REDE");
				
				
				// The current GPS on/off state is stored as a finished event not yet synchronized.
				String statusGPS = GlobalUtil.getGpsHabilitado(context)? "GPS ATIVADO" : "GPS DESLIGADO";
				EventoLogVO eventoGPS = new EventoLogVO();
				eventoGPS.setIdPromotor(usuarioLogado.getIdUsuario().intValue());
				eventoGPS.setIdEvento(GlobalUtil.EVENTO_ALTERACAO_GPS);
				eventoGPS.setDataHoraEvento(data);
				eventoGPS.setDataInicio(data);
				eventoGPS.setDataFim(data);
				eventoGPS.setSincronizado(false);
				eventoGPS.setValorInicio(statusGPS);
				eventoGPS.setFinalizado(true);
				eventoDAO.cadatrarLog(eventoGPS);
				Log.i(TAG,"EVENTO DE SITUACAO GPS");
				
				// The day is stored only after all three events are written. If one insert throws,
				// the catch below skips this line, and the next sync writes the full set again.
				GlobalUtil.setSharedValue(context,ControlMobileApplication.PREFERENCES_NAME, "CM_EVENTOS_DIARIOS", formatoDia.format(new Date()));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Writes at most one battery event every ten minutes. If the last one was stored at 14:00:00,
	 * a call at 14:09 records nothing and one at 14:10:01 records a new event. Because the
	 * comparison is strictly after, 14:10:00 itself is skipped. Levels of zero or below are
	 * ignored.
	 */
	private void gravaEventoBateria(Integer nivelBateria){
		if(nivelBateria <= 0){
			return;
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String bateriaHorario = GlobalUtil.getSharedString(context,ControlMobileApplication.PREFERENCES_NAME, "CM_BATERIA_HORARIO", null);
		Boolean proximaCarga = false;
		try {
			Date horario = new Date();
			
			if(bateriaHorario != null){
				// If the stored timestamp cannot be parsed, the exception is caught below and
				// nothing is recorded. The timestamp is not rewritten, so later calls fail the
				// same way.
				Date registroBateria = sdf.parse(bateriaHorario);
				Calendar cal = Calendar.getInstance();
				cal.setTime(registroBateria);
				cal.add(Calendar.MINUTE, 10);
				if(horario.after(cal.getTime())){
					proximaCarga = true;
				}
			}else{
				proximaCarga = true;
			}
			if(proximaCarga){
				EventoLogVO eventoBateria = new EventoLogVO();
				eventoBateria.setDataInicio(horario);
				eventoBateria.setDataFim(horario);
				eventoBateria.setIdEvento(GlobalUtil.EVENTO_BATERIA);
				eventoBateria.setValorInicio(nivelBateria.toString());
				eventoBateria.setValorFim(nivelBateria.toString());
				eventoBateria.setDataHoraEvento(horario);
				eventoBateria.setIdPromotor(usuarioLogado.getIdUsuario().intValue());
				eventoBateria.setSincronizado(false);
				eventoBateria.setFinalizado(true);
				
				new EventoDAO(context).cadatrarLog(eventoBateria);
				GlobalUtil.setSharedValue(context,ControlMobileApplication.PREFERENCES_NAME, "CM_BATERIA_HORARIO", sdf.format(new Date()));
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,"ERRO AO GRAVAR EVENTO DE BATERIA");
		}
	}
	
	/**
	 * Without a call to super, the back key does not close the screen; the activity ends only
	 * through the finish calls in the sync paths.
	 */
	@Override
	public void onBackPressed() {
		Log.i(TAG,"Aguardando finalizar sincronizacao");
	}

}
