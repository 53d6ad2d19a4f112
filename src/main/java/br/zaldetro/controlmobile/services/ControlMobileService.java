/*
 * Fetches SQL commands from the server and runs them on the local database. onHandleIntent opens a
 * DatabaseManager and, when COMANDO_SQL_REMOTO is among the "acoes", calls carregarComandos, which
 * downloads the response body and splits it into commands on ';'. Each command is cleaned, then
 * executed with execSQL in order, and the database is closed at the end.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.the9tcat.hadi.DatabaseManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class ControlMobileService extends IntentService {

    private final String TAG = "Control Mobile [CM Service]";

    public static final String URL_COMANDOS = "/comandos-carregar";

    public static final int SINCRONIZAR_TUDO = 100;

    public static final String COMANDO_SQL_REMOTO = "COMANDO_SQL_REMOTO";

    private UsuarioVO usuario;
    private Context context;
    private DatabaseManager database;

    public ControlMobileService() {
        super("ControlMobileService");
        this.context = this;
    }

    public ControlMobileService(Context context) {
        super("ControlMobileService");
        this.context = context;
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

        this.usuario = GlobalUtil.getUsuarioLogado(this.context);
        // The database is opened before the action check and closed after it, so it is opened and
        // closed even when no matching action is present.
        this.database = new DatabaseManager(this.context);
        this.database.open();

        if (acoes.contains(COMANDO_SQL_REMOTO)) {
            // A failing command ends the loop through the catch, so the commands after it are not
            // run, while earlier ones stay applied.
            try {
                //Carrega os comandos do servidor
                List<String> comandos = this.carregarComandos(usuario);
                if (comandos != null && comandos.size() > 0) {
                    for (String comando : comandos) {
                        //Limpa o comando recebido
                        comando = comando.replace("null\n", "").trim();
                        if (comando != null && !comando.isEmpty()) {
                            this.database.getDB().execSQL(comando);
                            Log.i(this.TAG, "COMANDO EXECUTADO:" + comando);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached even after a failed command, because the exception is caught above.
        this.database.close();
    }

    /**
     * Carrega comandos SQL do servidor remoto
     *
     * @param usuario
     *
     * @throws IOException
     */
    public List<String> carregarComandos(UsuarioVO usuario) throws IOException {

        //Efetua requisicao
        HttpClient client = new DefaultHttpClient();
        try {
            String url = ConstanteServidorUtil.getURL(this.context) + URL_COMANDOS;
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
                // Each ';' ends a command and split drops trailing empty strings, so "A;B;" gives
                // A and B, while "A;B;\n" also yields a "\n" piece.
                List<String> comandos = Arrays.asList(arqStringDados.split(";"));
                Log.i(this.TAG, "COMANDOS CARREGADOS: " + comandos.size());
                return comandos;
            }
            // Null means the response had no body; the caller treats it like an empty list.
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
