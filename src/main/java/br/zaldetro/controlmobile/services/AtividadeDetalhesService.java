/*
 * Downloads a user's monthly activity details and points files from the server into app-private
 * storage, and parses them back into maps for display. onHandleIntent reads the "acoes" and
 * optional "mes" extras and, when the CARREGAR action is present, calls carregarServidor, which
 * fetches both files with HTTP Basic authentication and overwrites the local copies. File names
 * join the user id with the Mes constant name, e.g. DETALHES_ARQUIVO_7_ATUAL.dat, so
 * existeArquivo, carregarItensArquivo and carregarPontosArquivo only find what was downloaded for
 * the same Mes. The two readers depend on the usuario field, which the second constructor or
 * onHandleIntent must have set.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class AtividadeDetalhesService extends IntentService{
	
	private final String TAG = "Control Mobile [Atividade Detalhes Service]";
	//Url
	private final String URL_CARREGAR = "/atividade-detalhes-arquivo/";
	private final String URL_CARREGAR_PONTOS = "/sincronizar-pontuacao-arquivo/";
	
	/**
	 * Action name that onHandleIntent looks for in the "acoes" string array extra.
	 */
	public static final String CARREGAR = "carregar_detahes";
	
	private Gson gson;
	private Context context;
	private UsuarioVO usuario;
	
	public AtividadeDetalhesService() {
		super("AtividadeDetalhesService");
		this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		// The service is its own Context when Android creates it, so file paths and the server
		// base URL resolve through it.
		this.context = this;
	}
	
	/**
	 * Lets another component call the file-reading methods with its own Context and user without
	 * starting the service.
	 */
	public AtividadeDetalhesService(Context context, UsuarioVO usuario) {
		super("AtividadeDetalhesService");
		this.gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		this.context = context;
		this.usuario = usuario;
	}
	
	/* (non-Javadoc)
	 * @see android.app.IntentService#onHandleIntent(android.content.Intent)
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		//Verifica se existe conexao
        if(!GlobalUtil.estaConectado(this.context)) 
            return;
        
        //Array de acoes a serem verificadas para determinado servico
        List<String> acoes = Arrays.asList(intent.getStringArrayExtra("acoes"));
        
        // Any "mes" value other than exactly "ANTERIOR", or a missing extra, leaves the current
        // month selected.
        Mes mesRemoto = Mes.ATUAL;
        
        String mes = intent.getStringExtra("mes");
        if(mes != null) {
	        if (mes.equals(Mes.ANTERIOR.name())) {
	        	mesRemoto = Mes.ANTERIOR;
	        }
        }
        
        if(acoes.size() == 0)
        	return;
        
        // The logged-in user is loaded on every intent, replacing any user passed to the
        // constructor.
        this.usuario = GlobalUtil.getUsuarioLogado(this.context);
        
        if(acoes.contains(CARREGAR)) {
        	
        	try {
	        	//Carrega do servidor
        		this.carregarServidor(usuario, mesRemoto);
	
	        } catch (Exception e) {
	        	// Download failures are only printed, so the intent still completes.
	        	e.printStackTrace();
        	}
        }
	}
	
	//######################################################################################################
	//										MÉTODOS VARIOS
	//######################################################################################################
	
	public boolean existeArquivo(UsuarioVO usuario, Mes mes) {
		// Returns true only when the file exists and holds at least one non-empty line; a missing
		// file throws, is logged and yields false.
		try {
			String strURL = this.context.getFilesDir() + "/" + "DETALHES_ARQUIVO_" + usuario.getIdUsuario() + "_" + mes + ".dat"; 
			FileInputStream fis = new FileInputStream(new File(strURL));
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));  
			String linha;
			while ((linha = br.readLine()) != null)   {
				// Blank lines are skipped, so a file containing only empty lines counts as absent.
				if(linha.equals("")) continue;
	
				br.close();
				fis.close();
				return true;
			}
			br.close();
			fis.close();
			return false;
		} catch (Exception e) {
			Log.e(this.TAG, "ERRO AO TENTAR VERIFICAR EXISTENCIA DO ARQUIVO DE DETALHES "+e.getMessage());
			return false;
		}
	}
	
	public void carregarServidor(UsuarioVO usuario, Mes mes) throws IOException {
		// Without a user id no file name or credentials can be built, so nothing is downloaded.
		if(usuario == null || usuario.getIdUsuario() == null) 
			return;
		
		//Caminho do arquivo
		String arquivo = "DETALHES_ARQUIVO_" + usuario.getIdUsuario() + "_" + mes + ".dat";
		//Efetua requisicao
		HttpClient client = new DefaultHttpClient();
		try {
			// The month path segment is the enum name, e.g.
			// ".../atividade-detalhes-arquivo/ANTERIOR".
			String url = ConstanteServidorUtil.getURL(this.context) + URL_CARREGAR + mes;
			HttpGet httpget = new HttpGet(url);
			//Handle Autenticacao do HTTP
			Credentials credenciais = new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha());
			// Builds the Basic Authorization header up front (UTF-8, not a proxy header), so the
			// first request already carries the credentials.
			Header auth = BasicScheme.authenticate(credenciais, "UTF-8", false);
		    httpget.addHeader(auth);
			//Executa o request
			HttpResponse response = client.execute(httpget);
			if(response.getStatusLine().getStatusCode() != 200)
				Log.e(this.TAG, url+" nao acessivel no momento.");
			Log.i(this.TAG, url+" "+response.getStatusLine().toString());
			
			HttpEntity resEntity = response.getEntity();
			// The body is saved only on status 200, so after an error the previously stored file
			// stays in place.
			if (resEntity != null && response.getStatusLine().getStatusCode() == 200) {
				//Obtem o stream do arquivo
				InputStream imgisDados = resEntity.getContent();
				String arqStringDados = GlobalUtil.convertStreamToString(imgisDados);
				//Salva o arquivo
				FileOutputStream fOut = null;
				try {
					// The old file is deleted and rewritten in private mode, so its content is
					// replaced, never appended; getBytes uses the platform default charset.
					this.context.deleteFile(arquivo);
					fOut = context.openFileOutput(arquivo,
							context.MODE_PRIVATE);
					fOut.write(arqStringDados.getBytes());
					fOut.close(); 
				} catch (Exception e) {
					Log.e(this.TAG, url+" nao acessivel no momento.");
				} finally {
					if (fOut != null) {
						// The stream may already be closed by the try block; the second close is
						// harmless and its error ignored.
						try { fOut.close(); } catch (IOException ignored) { }
					}
				}
				imgisDados.close();
			}
			
			if(mes == null) {
				mes = Mes.ATUAL;
			}
			
			// Calendar.MONTH is zero-based (January is 0); adding -1 rolls the year back, so
			// ANTERIOR in January gives 11.
			Calendar calendar = Calendar.getInstance();
	        int mesRemoto = 0;
	        
	        switch (mes) {
			case ATUAL:
				calendar.setTime(new Date());
				mesRemoto = calendar.get(Calendar.MONTH);	
				break;
			case ANTERIOR:
				calendar.add(Calendar.MONTH, -1);
				mesRemoto = calendar.get(Calendar.MONTH);
				break;
			}
	        
			//Caminho do arquivo
			arquivo = "PONTOS_" + usuario.getIdUsuario() + "_" + mes + ".dat";
			//Efetua requisicao
			client.getConnectionManager().shutdown();
			client = new DefaultHttpClient();
			// The +1 turns the zero-based month into 1 to 12, e.g. ATUAL in March gives MONTH 2
			// and requests ".../sincronizar-pontuacao-arquivo/3".
			url = ConstanteServidorUtil.getURL(this.context) + URL_CARREGAR_PONTOS + (mesRemoto + 1);
			httpget = new HttpGet(url);
			//Handle Autenticacao do HTTP
			credenciais = new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha());
			auth = BasicScheme.authenticate(credenciais, "UTF-8", false);
		    httpget.addHeader(auth);
			//Executa o request
			response = client.execute(httpget);
			resEntity = response.getEntity();
			// As with the details file, the points file is replaced only on status 200.
			if (resEntity != null && response.getStatusLine().getStatusCode() == 200) {
				//Obtem o stream do arquivo
				InputStream imgisDados = resEntity.getContent();
				String arqStringDados = GlobalUtil.convertStreamToString(imgisDados);
				//Salva o arquivo
				FileOutputStream fOut = null;
				try {
					this.context.deleteFile(arquivo);
					fOut = context.openFileOutput(arquivo, context.MODE_PRIVATE);
					fOut.write(arqStringDados.getBytes());
					fOut.close(); 
				} catch (Exception e) {
					Log.e(this.TAG, url+" nao acessivel no momento.");
				} finally {
					if (fOut != null) {
						try { fOut.close(); } catch (IOException ignored) { }
					}
				}
				imgisDados.close();
			}
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public enum Mes {
		ATUAL,
		ANTERIOR
	}
	
	@SuppressWarnings({ "unchecked"})
	public Map<String, Object> carregarItensArquivo(Mes mes) {
		if(mes == null) {
			mes = Mes.ATUAL;
		}
		
		if(this.usuario == null || this.usuario.getIdUsuario() == null){ return null; }
		 
		Map<String, Object> maps            = new HashMap<String, Object>(); 
		List<Map<String, Object>> itensDes  = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> itensVis  = new ArrayList<Map<String,Object>>();
		List<Map<String, Object>> itensDesp = new ArrayList<Map<String,Object>>();
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		//Preparar string do arquivo
		String strURL = this.context.getFilesDir() + "/" + "DETALHES_ARQUIVO_" + this.usuario.getIdUsuario() + "_" + mes + ".dat";

		//Atribui Tipo;
		BufferedReader br = null;
		try {
			FileInputStream fis = new FileInputStream(new File(strURL));
			br = new BufferedReader(new InputStreamReader(fis));

			String linha;
			while ((linha = br.readLine()) != null) {
				// A line that cannot be read is skipped; the lines after it are still read.
				try {
					Map<String, Object> item = new HashMap<String, Object>();
					String[] colunas = linha.split(";");
					//Verifica o tipo da linha
					if(colunas[0].equals("VISITA")) {
						// VISITA layout: id, situation id, registration date, then arrival, exit
						// and justification date/time pairs, then trade name and company name in
						// columns 10 and 11.
						item.put("ID_VISITA", Integer.parseInt(colunas[1].toString()));
						item.put("ID_SITUACAO", Integer.parseInt(colunas[2].toString()));
						item.put("DATA_CADASTRO", formato.parse(colunas[3].toString()));
					
						// When the date column holds the text "null", both date and time become
						// null and the following time column is not read.
						if(colunas[4] == null || colunas[4].equals("null")) {
							item.put("DATA_CHEGADA",null);
							item.put("HORA_CHEGADA",null);
						}else {
							item.put("DATA_CHEGADA",formato.parse(colunas[4].toString()));
							// Both date and time columns are parsed with the full "yyyy-MM-dd
							// HH:mm:ss" pattern, so a bare time such as "14:30" fails and the
							// whole line is skipped.
							item.put("HORA_CHEGADA",formato.parse(colunas[5].toString()));
						}
					
						if(colunas[6] == null || colunas[6].equals("null")) {
							item.put("DATA_SAIDA",null);
							item.put("HORA_SAIDA",null);
						}else {
							item.put("DATA_SAIDA",formato.parse(colunas[6].toString()));
							item.put("HORA_SAIDA",formato.parse(colunas[7].toString()));
						}
					
						if(colunas[8] == null || colunas[8].equals("null")) {
							item.put("DATA_JUSTIFICATIVA",null);
							item.put("HORA_JUSTIFICATIVA",null);
						}else {
							item.put("DATA_JUSTIFICATIVA",formato.parse(colunas[8].toString()));
							item.put("HORA_JUSTIFICATIVA",formato.parse(colunas[9].toString()));
						}
					
					
						item.put("NOME_FANTASIA",colunas[10]);
						item.put("RAZAO_SOCIAL",colunas[11]);
					
						itensVis.add(item);
					} else if(colunas[0].equals("DESLOCAMENTO")) {
						item.put("ID_DESLOCAMENTO", Integer.parseInt(colunas[1].toString()));
						item.put("DATA", formato.parse(colunas[2].toString()));
						item.put("DATA_FIM", formato.parse(colunas[3].toString()));
						// TOTAL_KM is parsed as an integer, so a value such as "12.5" makes the
						// line be skipped.
						item.put("TOTAL_KM", Integer.parseInt(colunas[4].toString()));
						item.put("VALOR", Double.parseDouble(colunas[5].toString()));
						item.put("NOME", colunas[6]);

						itensDes.add(item);
					} else if(colunas[0].equals("DESPESA")){
						item.put("ID_REGISTRO_DESPESA", Integer.parseInt(colunas[1].toString()));
						item.put("DATA_HORA", formato.parse(colunas[2].toString()));
						item.put("VALOR", Double.parseDouble(colunas[3].toString()));
						item.put("OBSERVACAO", colunas[4]);
						item.put("NOME", colunas[5]);
					
						itensDesp.add(item);
					
					}else if(colunas[0].equals("DATA_GERACAO")){
						// The generation date is kept as raw text, not parsed; tags other than the
						// four handled here are ignored.
						maps.put("DATA_GERACAO", colunas[1]);
					}
				} catch (Exception e) {
					Log.e(this.TAG, "Linha ignorada no arquivo: " + linha);
				}
			}
			br.close();
			
		} catch (Exception e) {
			Log.e(this.TAG, "Erro ao pesquisar dados do arquivo");
		} finally {
			try { if (br != null) br.close(); } catch (IOException e) { }
		}
		// Lists are added after reading, so callers always find these three keys even when the
		// file could not be opened.
		maps.put("VISITAS", itensVis);
		maps.put("DESLOCAMENTOS", itensDes);
		maps.put("DESPESAS", itensDesp);
		
		return maps;
	}
	
	
	@SuppressWarnings({ "unchecked"})
	public List<Map<String, Object>> carregarPontosArquivo(Mes mes) {
		if(this.usuario == null || this.usuario.getIdUsuario() == null) 
            return null;
		
		List<Map<String, Object>> itensVis  = new ArrayList<Map<String,Object>>();
		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		//Preparar string do arquivo
		String strURL = this.context.getFilesDir() + "/" + "PONTOS_" + this.usuario.getIdUsuario() + "_" + mes + ".dat";
		
		//Atribui Tipo;
		BufferedReader br = null;
		try {
			FileInputStream fis = new FileInputStream(new File(strURL));
			br = new BufferedReader(new InputStreamReader(fis));
			String linha;
			while ((linha = br.readLine()) != null) {
				// A line that cannot be read is skipped; the lines after it are still read.
				try {
					Map<String, Object> item = new HashMap<String, Object>();
					String[] colunas = linha.split(";");
					//Verifica o tipo da linha
					if(colunas.length <= 1)
						break;
				
					item.put("ID_EMPRESA",        Integer.parseInt(colunas[0].toString()));
					item.put("ID_VISITA",         Integer.parseInt(colunas[1].toString()));
					item.put("TEMPO_MINUTOS",     Integer.parseInt(colunas[2].toString()));
					item.put("NOME_SITUACAO",     colunas[3].toString());
					item.put("COR",    		      colunas[4].toString());
					item.put("RAZAO_SOCIAL",      colunas[5].toString());
					item.put("DATA_AGENDAMENTO",  formato.parse(colunas[6].toString()));
					item.put("DATA_CHEGADA",      formato.parse(colunas[7].toString()));
					// Points are parsed as a float, so decimal values such as "2.5" are accepted.
					item.put("PONTOS",            Float.parseFloat(colunas[8].toString()));
				
					itensVis.add(item);
				} catch (Exception e) {
					Log.e(this.TAG, "Linha ignorada no arquivo: " + linha);
				}
			}
			br.close();
			
		} catch (Exception e) {
			Log.e(this.TAG, "Erro ao pesquisar dados do arquivo:" + strURL);
		} finally {
			try { if (br != null) br.close(); } catch (IOException e) { }
		}
 
		return itensVis;
	}

}
