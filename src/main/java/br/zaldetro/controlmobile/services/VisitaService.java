/*
 * Synchronises visits between the device and the server for the logged-in user as an Android
 * IntentService. Each intent carries an "acoes" string array, and that array picks which of the
 * load, random-send, queue-send and full-sync steps run, always in that fixed order. Loading reads
 * a VisitaSincronizacaoVO JSON over HTTP basic auth and writes its lists into the local DAOs,
 * moving server ids into the remote-id columns. Random visits and their new points of sale are
 * posted directly over HTTP, while queued visits and the current visit's entry are handed to
 * AWSUtil.enviaSQS. After a load, or when a load is skipped, the server is asked which local
 * visits to delete.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.CidadeDAO;
import br.zaldetro.controlmobile.dao.MarcacaoDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.PerguntaDAO;
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.dao.QuestionarioDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dao.VisitaMarcacaoDAO;
import br.zaldetro.controlmobile.dao.VisitaOcorrenciaDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CidadeVO;
import br.zaldetro.controlmobile.vos.MarcacaoVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.PerguntaVO;
import br.zaldetro.controlmobile.vos.PesquisaVO;
import br.zaldetro.controlmobile.vos.QuestionarioVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaOcorrenciaVO;
import br.zaldetro.controlmobile.vos.VisitaSincronizacaoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Every DAO is built with the user known at construction; only visitaDAO gets a later user,
 * through setUsuario in carregarServidor.
 */
public class VisitaService extends IntentService {
	// Constantes 
	public static final String CARREGAR = "carregar_visita";
	/**
	 * Action values are matched by equality against the entries of the "acoes" extra.
	 */
	public static final String ENVIAR = "enviar_visita";
	public static final String SINCRONIZAR_TUDO = "sincronizar_visita";
	/**
	 * Declared as Object but holding a String, so List.contains still matches an
	 * "enviar_aleatoria" entry by String.equals; being private, senders must write the literal.
	 */
	private static final Object ENVIAR_ALEATORIA = "enviar_aleatoria";
	/**
	 * Relative paths, each appended to ConstanteServidorUtil.getURL(context) before a request.
	 */
	private static final String URL_ENVIAR_ALEATORIA = "/cadastrar-visita"; 
	private static final String URL_ENVIAR_PDV_ALEATORIA = "/cadastrar-pdv";
	private static final String URL_VALIDA_SITUACAO_VISITAS = "/visitas/validar-situacao-visitas/";
	
	// Status GPS
	public static final String GPS_HABILITADO = "H";
	public static final String GPS_INATIVO = "D";
	public static final String GPS_SEM_SINAL = "A";
	
	// Dados Gerais
	private final String TAG = "Control Mobile [Visita Service]";
	private Context context;
	private final String URL_CARREGAR = "/visitas-carregar";
	private final String URL_CARREGAR_CIDADES_ALEATORIA = "/visitas/arquivo-cidades-carregar";
	private final String URL_CARREGAR_PDVS_ALEATORIA = "/lista-pdvs-associados";
	/**
	 * Shared date format for parsing server payloads; random visits are serialised with the
	 * space-separated pattern built in enviaAleatoria instead.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
	private UsuarioVO usuario;
	
	// Daos
	private PdvDAO pdvDAO;
	private VisitaDAO visitaDAO;
	private CidadeDAO cidadeDAO;
	private QuestionarioDAO questionarioDAO;
	private PerguntaDAO perguntaDAO;
	private MarcacaoDAO marcacaoDAO;
	private PesquisaDAO pesquisaDAO;
	private VisitaMarcacaoDAO visitaMarcacaoDAO;
	
	/**
	 * The service itself serves as the Context for the user lookup and every DAO.
	 */
	public VisitaService() {
		super("VisitaService");
		context = this;
		usuario = GlobalUtil.getUsuarioLogado(context);
		instanceDao(context);
	}

	/**
	 * Lets other components call the load and send methods directly with their own Context.
	 */
	public VisitaService(Context context) {
		super("VisitaService");
		this.context = context;
		usuario = GlobalUtil.getUsuarioLogado(context);
		instanceDao(context);
	}
	
	/**
	 * Must run after usuario is assigned, since VisitaDAO and VisitaMarcacaoDAO receive the user
	 * at construction.
	 */
	private void instanceDao(Context context){
		pdvDAO = new PdvDAO(context);
		visitaDAO = new VisitaDAO(context, usuario);
		cidadeDAO = new CidadeDAO(context);
		questionarioDAO = new QuestionarioDAO(context);
		perguntaDAO = new PerguntaDAO(context);
		marcacaoDAO = new MarcacaoDAO(context);
		pesquisaDAO = new PesquisaDAO(context);
		visitaMarcacaoDAO = new VisitaMarcacaoDAO(context, usuario); 
	}
	
 	@Override
	protected void onHandleIntent(Intent intent) {

		// No connection, a missing extra or an empty array all end the intent with no work done.
		if(!GlobalUtil.estaConectado(context))
			return;
 		
 		// define o uso para verificar o que realizar na inicializacao
 		if(intent.getStringArrayExtra("acoes") == null)
 			return;
 		List<String> uso = Arrays.asList(intent.getStringArrayExtra("acoes"));
 		if(uso.size() == 0)
 			return;
     
 		// obtem o usuario logado no sistema
 		usuario = GlobalUtil.getUsuarioLogado(context);
 		
 		// carregar as visitas referente ao usuario
 		if (uso.contains(CARREGAR))
 			try {
				// Exceptions from loading and from the random send are only printed, so later
				// actions in the same intent still run.
				this.carregarServidor(usuario);
			} catch (Exception e) {
				e.printStackTrace();
			}
 		
 		// enviar as visitas aleatorias pendentes do usuario
 		if (uso.contains(ENVIAR_ALEATORIA))
 			try {
 				this.enviaAleatoria(usuario);
			} catch (Exception e) {
				e.printStackTrace();
			}
 		
 		// enviar visitas que estiverem pendente
 		if (uso.contains(ENVIAR)) {  
 			// No try here because enviarFila catches its own exceptions and reports through its
 			// boolean.
 			this.enviarFila(usuario);
		}
 		
 		// enviar visitas e carregar atualizacoes do servidor
 		if (uso.contains(SINCRONIZAR_TUDO)) {
 			try {
 				// An intent with both CARREGAR and SINCRONIZAR_TUDO loads twice; the queue is sent
 				// even when this load throws.
 				this.carregarServidor(usuario);
			} catch (Exception e) {
				e.printStackTrace();
			}
 			this.enviarFila(usuario);
 		} 
 	
	}
	
	/**
	 * For each pending random visit, first makes sure its point of sale has a remote id, then
	 * posts the visit and stores the id the server returns. Network IOException leaves the method,
	 * so one failing visit stops the rest of the list; a null list returns at once.
	 */
	public void enviaAleatoria(UsuarioVO usuario) throws ParseException, IOException{
		if(!GlobalUtil.estaConectado(context))
			return;
		
		// busca as visitas aleatorias pendentes
		List<VisitaVO> aleatorias = visitaDAO.aleatoriasPendentes(usuario);
		if(aleatorias == null)
			return;
		
		String urlVisita = ConstanteServidorUtil.getURL(context) + URL_ENVIAR_ALEATORIA;
		String urlPdv = ConstanteServidorUtil.getURL(context) + URL_ENVIAR_PDV_ALEATORIA;
		
		for (VisitaVO visitaAleatoria : aleatorias) {
			// The visit still holds the local PDV id here; it is swapped for the remote one only
			// just before sending.
			PdvVO pdv = pdvDAO.buscaPorId(visitaAleatoria.getIdPdv());

			// Null and 0 both mean the point of sale has never been registered on the server.
			if(pdv.getIdPdvRemoto() == null || pdv.getIdPdvRemoto() == 0){
				HttpPost post = new HttpPost(urlPdv);
				post.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));
				post.setEntity(new UrlEncodedFormEntity(pdvToSend(pdv)));
				
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(post);
					HttpEntity entity = response.getEntity();
					// An empty body leaves the PDV without a remote id, so the check below skips
					// this visit and it stays pending.
					String pdvEnviado = EntityUtils.toString(entity);
					if(pdvEnviado != null && !pdvEnviado.equals("")){
						PdvVO pdvRemoto = this.gson.fromJson(pdvEnviado, PdvVO.class);
						if(pdvRemoto.getIdPdvRemoto() != null && pdvRemoto.getIdPdvRemoto() > 0 ){
							// Puts the local id on the same object as the new remote id so
							// atualizarIdRemoto has both.
							pdv.setIdPdv(visitaAleatoria.getIdPdv());
							pdv.setIdPdvRemoto(pdvRemoto.getIdPdvRemoto());
							pdvDAO.atualizarIdRemoto(pdv);
						}
					}
				} finally {
					client.getConnectionManager().shutdown();
				}
			}
			
			// o pdv pode continuar sem id remoto se o servidor nao o cadastrou
			if(pdv.getIdPdvRemoto() != null && pdv.getIdPdvRemoto() > 0){
				// Dates go out as "yyyy-MM-dd HH:mm:ss" here, not the ISO-like pattern of the
				// shared gson.
				Gson gsonLocal = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
				List<NameValuePair> valores = new ArrayList<NameValuePair>(1);
				// The server must receive its own PDV id; after this line the in-memory visit no
				// longer holds the local PDV id.
				visitaAleatoria.setIdPdv(pdv.getIdPdvRemoto());
				valores.add(new BasicNameValuePair("body",gsonLocal.toJson(visitaAleatoria)));
				String parametros = URLEncodedUtils.format(valores, "UTF-8");
				// The visit JSON travels as the URL-encoded query parameter "body" and the POST
				// carries no entity, e.g. ".../cadastrar-visita?body=%7B%22...".
				String url = urlVisita + "?" + parametros;
				
				HttpPost post = new HttpPost(url);
				post.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));
				
				HttpClient client = new DefaultHttpClient();
				try {
					HttpResponse response = client.execute(post);
					HttpEntity entity = response.getEntity(); 
					String idVisitaRemoto = EntityUtils.toString(entity);
					// The body is expected to be a bare integer. An empty reply or an HTML page
					// (containing DOCTYPE) leaves the visit pending; any other non-numeric text
					// makes parseInt throw NumberFormatException out of the method.
					if(idVisitaRemoto != null && !idVisitaRemoto.equals("") && !idVisitaRemoto.contains("DOCTYPE")){
						visitaAleatoria.setIdVisitaRemoto(Integer.parseInt(idVisitaRemoto));
						visitaAleatoria.setIdPdv(pdv.getIdPdvRemoto());
					
						if(visitaAleatoria.getIdVisitaRemoto() != null && 
								visitaAleatoria.getIdVisitaRemoto() > 0 ){
							// The second update runs only if the first returned true, and the
							// success log needs both.
							if(visitaDAO.atualizaIdVisitaRemoto(visitaAleatoria))
								if(visitaDAO.atualizarIdVisitaRemoto(visitaAleatoria))
									Log.i(TAG, "VISITA ALEATORIA SINCRONIZADA COM SUCESSO!, PREPARADA PARA ENVIO");
						}
					}
				} finally {
					// Each request builds its own client, so each one is shut down right after
					// use.
					client.getConnectionManager().shutdown();
				}
			}	
		}
	}
	 
	/**
	 * Skips every download while a visit is ACONTECENDO, but still runs the server validation.
	 * Otherwise it sends pending random visits first, then applies the sync payload, then
	 * validates. IOException from the GET or from the random-visit file downloads reaches the
	 * caller.
	 */
	public void carregarServidor(UsuarioVO usuario) throws IOException {
		
		// verifica se a atual visita esta em progresso, ou seja a fase de finalizacao.
		// então não sera possivel inserir novos dados, e ou pegar informacoes do servidor.
		VisitaVO visitaAtual = visitaDAO.visitaAcontecendo(usuario.getIdUsuario());
		// visitaAcontecendo can return a visit in another situation; only ACONTECENDO blocks the
		// load.
		if (visitaAtual != null && visitaAtual.getIdSituacao() == VisitaDAO.ACONTECENDO){
			verificaSituacaoVisitas(usuario);
			Log.i(TAG, "VISITA ABERTA NÃO SERA SINCRONIZADO NADA DAS VISITAS");
			return;
		}
		
		// continua a execucao atualizacao do servidor, pois a visita atual ja foi sincronizada
		// com o servidor.
		visitaDAO.setUsuario(usuario);
		
		// envia as visita aleatorias
		// A failed send does not stop the load below. Visits left unsent go with the next sync.
		try {
			enviaAleatoria(usuario);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// One client serves the GET; the finally shuts it down on every return inside the try.
		HttpClient client = new DefaultHttpClient();
		try {
		
			String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
		
			HttpGet get = new HttpGet(url);
			get.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));
		
			HttpResponse response = client.execute(get);
			Log.i(TAG, url + " " + response.getStatusLine().toString());
		
			HttpEntity entity = response.getEntity();
		
			// A null entity skips all local writes but still falls through to
			// verificaSituacaoVisitas.
			if(entity != null){
				InputStream instream = entity.getContent();
			
		        String result= GlobalUtil.convertStreamToString(instream);
		        // The stream is fully read into result before closing, so parsing works on the
		        // string.
		        instream.close();
	        
		        Type type = new TypeToken<VisitaSincronizacaoVO>() {}.getType();
		        VisitaSincronizacaoVO sincronizacao = gson.fromJson(result, type);
		        // An empty body parses to null in Gson; validation still runs and the finally
		        // still shuts the client down.
		        if(sincronizacao == null){
		        	verificaSituacaoVisitas(usuario);
		        	return;
		        }

		        // Cities, PDVs, visits, products and cancellations are applied only when at least
		        // one visit arrives; questions, questionnaires, surveys and markings below are
		        // applied regardless.
		        if(sincronizacao != null && sincronizacao.getVisitas() != null && sincronizacao.getVisitas().size() > 0){
			        
			        List<CidadeVO> cids = sincronizacao.getCidadesVisita(); 
			        List<PdvVO> pdvs = sincronizacao.getPdvs();
			        List<VisitaVO> visitas = sincronizacao.getVisitas();
			        List<Integer> visitasCanceladas = sincronizacao.getVisitasCanceladas();
		        
					// manter apenas as cidades que estao vinculadas a visita
					if(cids != null && cids.size() > 0){
						for (CidadeVO cidadeVO : cids) {
							// The server id moves into the remote column and the local id is
							// cleared for the DAO to assign, e.g. server city 42 is stored with
							// idCidadeRemoto 42 and a new local key.
							cidadeVO.setIdCidadeRemoto(cidadeVO.getIdCidade());
							cidadeVO.setIdCidade(null); // id ja existe
							cidadeDAO.cadastrar(cidadeVO);
						}
						Log.i(TAG, "CIDADES CADASTRADAS: " + cids.size());
					}
				
					if(pdvs != null && pdvs.size() > 0){
						for(PdvVO pdv : pdvs){
							// Same remapping as cities: the server's idPdv becomes idPdvRemoto.
							pdv.setIdPdvRemoto(pdv.getIdPdv());
							pdv.setIdPdv(null); // id ja existe
							pdvDAO.cadastrar(pdv);
						}
					}
				
					if(visitas != null){
						for(VisitaVO visita : visitas) {
							// Same remapping for visits, so idVisitaRemoto keeps the server id
							// used by excluirPorIdRemoto.
							visita.setIdVisitaRemoto(visita.getIdVisita());
							visita.setIdVisita(null); // id ja existe
							visitaDAO.cadastrar(visita);
						}
					}
				
					if(sincronizacao.getProdutos() != null){
						visitaDAO.cadastrarProdutos(sincronizacao.getProdutos());
					}
				
					if(visitasCanceladas != null){
						for(Integer idVisitaRemoto : visitasCanceladas){
							// Cancelled entries are server visit ids, matched against the
							// remote-id column.
							visitaDAO.excluirPorIdRemoto(idVisitaRemoto);
						}
					}
		        }
		    
		        List<PerguntaVO> perguntas = sincronizacao.getPerguntas();
		        List<QuestionarioVO> questionarios = sincronizacao.getQuestionarios();
		        List<MarcacaoVO> marcacoes = sincronizacao.getMarcacoes();
		        List<PesquisaVO> pesquisas = sincronizacao.getPesquisas();
	        
		        // salvar nova lista de perguntas recebida
		        if(perguntas != null){
		        	// Associations are cleared before inserting, so a non-null empty list clears
		        	// them while a null list leaves them untouched.
		        	perguntaDAO.limparAssociacao();
		        	for(PerguntaVO perguntaVO : perguntas){
		        		perguntaDAO.cadastrar(perguntaVO, usuario.getIdEmpresa());
		        	}
		        }
	        
		        // salvar os novos questionarios
				if(questionarios != null){
					for(QuestionarioVO questionarioVO : questionarios){
	            		// Questionnaires are added without clearing the existing ones first.
	            		questionarioDAO.cadastrar(questionarioVO);
	            	}
				}
			
				// salva as pesquisas
				if(pesquisas != null){
					// exclui as pesquisas inativas
					pesquisaDAO.removePesquisasInativas();
				
					// cadastra novamente as que estao ativas
					for(PesquisaVO pesquisaVO : pesquisas){
						// Inserted after removePesquisasInativas, so the stored set reflects this
						// payload's active surveys.
						pesquisaDAO.salvarPesquisa(pesquisaVO);
						Log.i(TAG, "PESQUISA CARREGADA: " + pesquisaVO.getIdPesquisa());
					}
				}
			
				// salvar novas marcacoes
				if(marcacoes != null){
				
					// excluir marcacoes existentes
					marcacaoDAO.removeMarcacoesEmpresa(usuario.getIdEmpresa());
				
					// The company's markings are replaced as a whole; an empty list leaves none.
					for(MarcacaoVO marcacao : marcacoes)
						marcacaoDAO.cadastrar(marcacao);
				} 
			
				// carregar arquivos das visitas aleatorias
				if(usuario.getEmpresa().isComVisitaAleatoria()){
					// The city file is fetched before the PDV file; an IOException in the first
					// skips the second and leaves the method.
					carregarArquivoCidades(usuario);
					carregarArquivoPdvs(usuario);
				}
			
			
				Log.i(TAG, "VISITAS CARREGADAS: " + sincronizacao);
			}
		
			// Also runs after a successful load, pruning visits the server no longer assigns to
			// this user.
			verificaSituacaoVisitas(usuario);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	// remove as visitas canceladas, reprovadas, aprovadas ou de outro promotor
	private void verificaSituacaoVisitas(UsuarioVO usuario){
		// The client is created only when there are ids to check, hence the null test in finally.
		HttpClient client = null;
		try {
			// The pairs from the DAO become the form-encoded POST body.
			List<NameValuePair> ids = visitaDAO.idsParaValidacao();
			if(ids.size() > 0){
				client = new DefaultHttpClient();
				String url =  ConstanteServidorUtil.getURL(context) +URL_VALIDA_SITUACAO_VISITAS;
				
				HttpPost post = new HttpPost(url);
				post.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));
				post.setHeader("Accept", "application/json");
				post.setHeader("Content-type", "application/json");
				post.setEntity(new UrlEncodedFormEntity(ids, "UTF-8"));
				
				HttpResponse response = client.execute(post);
				// A non-200 status is only logged; the body is still parsed.
				if (response.getStatusLine().getStatusCode() != 200) 
					Log.e(TAG, url + " nao acessivel no momento.");
				
				Log.i(TAG, url + " " + response.getStatusLine().toString());
				
				HttpEntity entity = response.getEntity();
				if(entity != null) {
					String result = GlobalUtil.convertStreamToString(entity.getContent());
					
					Type type = new TypeToken<List<Map<String, Integer>>>() {}.getType();
					// Expects a JSON array of objects with integer ID_SITUACAO, ID_VISITA and
					// ID_PROMOTOR.
					List<Map<String, Integer>> registros = gson.fromJson(result, type);
					
					for (Map<String, Integer> registro : registros) {
						Integer idSituacao = registro.get("ID_SITUACAO");
						Integer idVisita = registro.get("ID_VISITA");
						Integer idPromotor = registro.get("ID_PROMOTOR");

						// Example: {ID_SITUACAO:1, ID_VISITA:10, ID_PROMOTOR:7} for user 9 deletes
						// remote visit 10 because the promoter differs; situations 2, 3 and 5
						// delete regardless of promoter. A missing key yields null and a
						// NullPointerException, caught below, which stops the remaining records.
						if(idSituacao.intValue() == 2 
								|| idSituacao.intValue() == 5 
								|| idSituacao.intValue() == 3 
								|| idPromotor.intValue() != usuario.getIdUsuario().intValue()){
							visitaDAO.excluirPorIdRemoto(idVisita);
							Log.e(TAG, "VISITA CANCELADA REMOVIDA:" + idVisita);
						}
					}
				}
			}
		} catch (Exception e) {
			// All failures are swallowed so callers continue with their next step.
			e.printStackTrace();
		} finally {
			if(client != null) client.getConnectionManager().shutdown();
		} 
	}
	
	/**
	 * Returns false only when offline or on an exception. A single send returning false still ends
	 * in true; that visit stays unmarked and is selected again on the next call.
	 */
	public boolean enviarFila(UsuarioVO usuario){
		
		if(!GlobalUtil.estaConectado(context))
			return false;

		// exibe mensagem de visita sendo enviada
		Intent intent = new Intent(context, VisitaService.class);
		// The notification's intent targets this service; it is cancelled on both the success and
		// the exception path.
		GlobalUtil.exibeNotificacao(context, context.getText(R.string.enviando_visita).toString(), intent);
		
		List<VisitaVO> visitas = visitaDAO.selecionaVisitasNaoEnviadas(usuario.getIdUsuario().intValue());
		
		try { 
			// enviando visitas que nao possuem ainda id remoto. 
			if(visitas != null){
				for (VisitaVO visitaVO : visitas) { 
					ObjetoSQS obj = new ObjetoSQS(usuario.getIdUsuario().intValue(), TipoObjetoSQS.VISITA, visitaVO);
					// A visit is marked synchronised only when enviaSQS returns true.
					if(AWSUtil.enviaSQS(context, obj, 1))
						visitaDAO.marcarComoSincronizado(visitaVO);
				}
			}
			
			// enviar a entrada da visita se ja não foi enviado pois não se
			// conseguiu imediatamente a comunicacao com o servidor
			VisitaVO visitaAtual = visitaDAO.visitaAcontecendo(usuario.getIdUsuario());
			// Only an explicit false flag resends the entry; a null flag counts as nothing to
			// send.
			if(visitaAtual != null && visitaAtual.getEnvioEntradaVisita() != null && !visitaAtual.getEnvioEntradaVisita()){
				ObjetoSQS obj = new ObjetoSQS(usuario.getIdUsuario().intValue(), TipoObjetoSQS.VISITA, visitaAtual);
				if(AWSUtil.enviaSQS(context, obj, 1)){
					visitaDAO.marcaEnvioEntrada(visitaAtual, true);
				}
			}
			GlobalUtil.cancelaNotificacao();
			return true;
			
		} catch (Exception e) {
			GlobalUtil.cancelaNotificacao();
			e.printStackTrace();
		}
		
		return false;
		
	}
	 
	/**
	 * Offline, the entry is recorded as not sent so a later enviarFila picks it up. Online,
	 * pending visits go first, then this entry, and the flag is set true in memory and in the DAO.
	 */
	public boolean enviarChegada(UsuarioVO usuario, VisitaVO visitaAtual){
		try {
			if(!GlobalUtil.estaConectado(context)){
				visitaDAO.marcaEnvioEntrada(visitaAtual, false);
				return false;
			}
			
			// exibe mensagem de visita sendo enviada
			Intent intent = new Intent(context, MensagemService.class);
			GlobalUtil.exibeNotificacao(context, context.getText(R.string.enviando_visita).toString(), intent);
				
			// enviar a entrada apenas se ela não foi enviada ainda.
			if(visitaAtual != null && visitaAtual.getEnvioEntradaVisita() != null && !visitaAtual.getEnvioEntradaVisita()){
				
				// envia antes as visitas pendentes
				enviarFila(usuario);
				
				ObjetoSQS obj = new ObjetoSQS(usuario.getIdUsuario().intValue(), TipoObjetoSQS.VISITA, visitaAtual);
				// The entry below is marked as sent only when this send succeeded, or when it was
				// skipped.
				if(!AWSUtil.enviaSQS(context, obj, 1)){
					GlobalUtil.cancelaNotificacao();
					return false;
				}
				
				Log.i(TAG, "ENTRADA NA VISISTA FOI ENVIADA");
			}
			
			// A null or true flag skipped the send above and lands here, marking the entry as sent
			// again.
			visitaAtual.setEnvioEntradaVisita(true);
			visitaDAO.marcaEnvioEntrada(visitaAtual, true);
			GlobalUtil.cancelaNotificacao();
			return true;
		} catch (Exception e) {
			GlobalUtil.cancelaNotificacao();
			e.printStackTrace();
		}
		
		return false;
		
	}
	
	/**
	 * Builds the form fields for registering a PDV. idCidade and idEmpresa are converted with
	 * toString, so a null in either throws NullPointerException; other null fields are passed as
	 * they are.
	 */
	private List<NameValuePair> pdvToSend(PdvVO pdv){
		List<NameValuePair> dados = new ArrayList<NameValuePair>();
		dados.add(new BasicNameValuePair("razaoSocial", pdv.getRazaoSocial()));
		dados.add(new BasicNameValuePair("nomeFantasia", pdv.getNomeFantasia()));
		dados.add(new BasicNameValuePair("cnpj", pdv.getCnpj()));
		dados.add(new BasicNameValuePair("endereco", pdv.getEndereco()));
		dados.add(new BasicNameValuePair("numero", pdv.getNumero()));
		dados.add(new BasicNameValuePair("cep", pdv.getCep()));
		dados.add(new BasicNameValuePair("bairro", pdv.getBairro()));
		dados.add(new BasicNameValuePair("idCidade", pdv.getIdCidade().toString()));
		dados.add(new BasicNameValuePair("idEmpresa", pdv.getIdEmpresa().toString()));
		return dados;
	}
	
	public void enviarVisitaOcorrencia(){
		VisitaOcorrenciaDAO ocorrenciaDao = new VisitaOcorrenciaDAO(null, context);
		List<VisitaOcorrenciaVO> ocorrencias = ocorrenciaDao.listaOcorrenciasVisitaNAOSincronizadas();
		
		if (ocorrencias.size() > 0){
			// Uses the usuario field, set at construction and refreshed by each handled intent.
			ObjetoSQS objetoSQS = new ObjetoSQS(usuario.getIdUsuario().intValue(), TipoObjetoSQS.VISITA_OCORRENCIA, ocorrencias);
			// The log line is written whatever enviaSQS returns.
			AWSUtil.enviaSQS(context, objetoSQS, 1);
			Log.i(TAG, "OCORRENCIA FOI ENVIADA");
		}
	}
	
	public void enviarVisitaMarcacao(){
		// All sending and marking is done inside VisitaMarcacaoDAO.enviarServidor.
		visitaMarcacaoDAO.enviarServidor();
		Log.i(TAG, "MARCACOES DAS VISITAS ENVIADAS");
	}
	
	/**
	 * Downloads the random-visit city list and stores it raw in a private file named per company,
	 * e.g. company 7 gives "CIDADES_7.dat".
	 */
	public void carregarArquivoCidades(UsuarioVO usuario) throws IOException {
		
		String nomeArquivo = "CIDADES_"+ usuario.getIdEmpresa() + ".dat";
		
		HttpClient client = new DefaultHttpClient();
		try {
			String url =  ConstanteServidorUtil.getURL(context) + URL_CARREGAR_CIDADES_ALEATORIA ;
		
			HttpGet get = new HttpGet(url);
			get.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));
		
			HttpResponse response = client.execute(get);
			// A non-200 status is logged and the previous file is kept.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e(TAG, url + " nao acessivel no momento.");
				return;
			}
		
			Log.i(TAG, url + " " + response.getStatusLine().toString());
		
			HttpEntity entity = response.getEntity();
		
			if(entity != null){
				InputStream instream = entity.getContent();
			
		        String result= GlobalUtil.convertStreamToString(instream);
	        
		        FileOutputStream saveFile = null;
		        try{
		        	// The old file is deleted first, so a write that fails after this point leaves
		        	// no city file at all.
		        	context.deleteFile(nomeArquivo);
		        	saveFile =  context.openFileOutput(nomeArquivo, Context.MODE_PRIVATE); 
	    			// getBytes uses the platform default charset, which is UTF-8 on Android.
	    			saveFile.write(result.getBytes());
		        	// Closed here and again in finally; the second close on a closed
		        	// FileOutputStream does nothing.
		        	saveFile.close();
		        }catch(Exception e){
		        	Log.e(TAG, url + " nao acessivel no momento.");
		        }finally{
		        	if(saveFile != null){
		        		try{ saveFile.close(); }catch(IOException ignored){ }
		        	}
		        }
		        // If reading the stream throws, this close is skipped, but the client shutdown in
		        // the outer finally still runs.
		        instream.close();
		   	}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
	
	/**
	 * Same download-and-store steps as carregarArquivoCidades, but the file is keyed by user id,
	 * e.g. user 12 gives "PDV_12.dat".
	 */
	public void carregarArquivoPdvs(UsuarioVO usuario) throws IOException {
		
		String nomeArquivo = "PDV_"+ usuario.getIdUsuario() + ".dat";
		HttpClient client = new DefaultHttpClient();
		try {
			String url =  ConstanteServidorUtil.getURL(context) + URL_CARREGAR_PDVS_ALEATORIA ;
		
			HttpGet get = new HttpGet(url);
			get.addHeader(BasicScheme.authenticate(new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));
		
			HttpResponse response = client.execute(get);
			// A non-200 status is logged and the previous file is kept.
			if (response.getStatusLine().getStatusCode() != 200) {
				Log.e(TAG, url + " nao acessivel no momento.");
				return;
			}
		
			Log.i(TAG, url + " " + response.getStatusLine().toString());
		
			HttpEntity entity = response.getEntity();
		
			if(entity != null){
				InputStream instream = entity.getContent();
			
		        String result= GlobalUtil.convertStreamToString(instream);
	        
		        FileOutputStream saveFile = null;
		        try{
		        	// Deleting first means a failed write leaves no PDV file; the failure is only
		        	// logged.
		        	context.deleteFile(nomeArquivo);
		        	saveFile =  context.openFileOutput(nomeArquivo, Context.MODE_PRIVATE); 
	    			saveFile.write(result.getBytes());
		        	saveFile.close();
		        }catch(Exception e){
		        	Log.e(TAG, url + " nao acessivel no momento.");
		        }finally{
		        	if(saveFile != null){
		        		try{ saveFile.close(); }catch(IOException ignored){ }
		        	}
		        }
		        instream.close();
		   	}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
