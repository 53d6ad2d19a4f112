/*
 * Downloads a product list from the server and stores it in a private app file, then searches that
 * file; it also sends unsynchronized sales records through AWSUtil.enviaSQS. The file name depends
 * on the user's company group, and carregarServidor and localizarProduto compute it the same way.
 * localizarProduto finds nothing until carregarServidor has written the file. onHandleIntent
 * reacts only to the CARREGAR action, while the other public methods can be called directly
 * through the constructor that takes a Context.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.RegistroDeVendaDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ProdutoVO;
import br.zaldetro.controlmobile.vos.RegistroVendaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class ProdutoService extends IntentService {

    private final String TAG = "Control Mobile [Produto Service]";
    public static final String CARREGAR = "produtos_carregar";
    public static final String ENVIAR_REGISTRO_VENDA = "enviar_regitro_venda";
    public static final int ACAO_REFRESH_PESQUISA_PRODUTOS = 1458756;
    /**
     * Chooses the column localizarProduto matches: ID_PRODUTO compares field 0 exactly,
     * CODIGO_INTERNO field 1 exactly, NOME looks for a substring of field 2.
     */
    public enum TipoPesquisa {CODIGO_INTERNO, NOME, ID_PRODUTO}
    /**
     * Appended to the base URL from ConstanteServidorUtil.getURL.
     */
    private final String URL_CARREGAR = "/produtos-carregar/arquivo/";

    /**
     * Set on each handled intent and otherwise unused; the public methods take the user as a
     * parameter.
     */
    private UsuarioVO usuario;
    private RegistroDeVendaDAO registroDeVendaDAO;
    private Context context;

    /**
     * Used when the service is started by intent; the service itself is the context for file and
     * DAO access.
     */
    public ProdutoService() {
        super("ProdutoService");
        context = this;
        registroDeVendaDAO = new RegistroDeVendaDAO(context);
    }

    /**
     * Lets other components use carregarServidor, localizarProduto and enviarFila with their own
     * context, without starting the service.
     */
    public ProdutoService(Context context) {
        super("ProdutoService");
        this.context = context;
        registroDeVendaDAO = new RegistroDeVendaDAO(context);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // With no connection the intent is dropped and not retried here.
        if (!GlobalUtil.estaConectado(context)) return;

        // The intent must carry an "acoes" string array, because Arrays.asList throws
        // NullPointerException on a null array.
        String[] acoes = intent.getStringArrayExtra("acoes");
        List<String> lista = Arrays.asList(acoes);

        if (lista.size() == 0) return;

        usuario = GlobalUtil.getUsuarioLogado(context);

        if (lista.contains(ProdutoService.CARREGAR)) {
            // Any failure in the download is printed and swallowed, so the caller gets no result.
            try {
                this.carregarServidor(usuario);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public void carregarServidor(UsuarioVO usuario) throws IOException {

        // The file is per company unless the company belongs to a group, in which case it is per
        // user: company 7 without a group gives PRODUTOS_7.dat, and user 12 in a grouped company
        // gives PRODUTOS_12.dat.
        String nomeArquivo = "PRODUTOS_" + usuario.getIdEmpresa() + ".dat";

        if(usuario.getEmpresa().getIdGrupoEmpresa() != null){
            nomeArquivo = "PRODUTOS_" + usuario.getIdUsuario() + ".dat";
        }

        InputStream is = null;
        String json;

        HttpClient httpClient = new DefaultHttpClient();
        try {
            // Both timeouts are in milliseconds, so each is 30 seconds.
            httpClient.getParams().setParameter("http.connection.timeout", 30000);
            httpClient.getParams().setParameter("http.socket.timeout", 30000);
            String url = ConstanteServidorUtil.getURL(context) + URL_CARREGAR;
            HttpGet httpGet = new HttpGet(url);
            // The Basic auth header is added up front, with the CPF/CNPJ as username and the
            // password encoded as UTF-8; false means it is not a proxy header.
            httpGet.addHeader(BasicScheme.authenticate(
                    new UsernamePasswordCredentials(usuario.getCpfCnpj(), usuario.getSenha()), "UTF-8", false));

            HttpResponse httpResponse = httpClient.execute(httpGet);

            // On any status other than 200 the existing local file is kept; the finally block
            // still shuts down the client.
            if(httpResponse.getStatusLine().getStatusCode() != 200) {
                Log.e(TAG, url + " nao acessivel no momento.");
                return;
            }

            Log.i(TAG, url + " " + httpResponse.getStatusLine().toString());

            HttpEntity httpEntity = httpResponse.getEntity();

            if (httpEntity != null) {
                is = httpEntity.getContent();
                // The whole response body is held in memory as one string before it is written.
                json = GlobalUtil.convertStreamToString(is);

                FileOutputStream fos = null;
                try {
                    // The old file is deleted first, so if opening or writing fails, searches find
                    // no file and return an empty list.
                    context.deleteFile(nomeArquivo);
                    fos = context.openFileOutput(nomeArquivo, Context.MODE_PRIVATE);
                    // getBytes uses the platform default charset.
                    fos.write(json.getBytes());
                    fos.close();
                } catch (Exception e) {
                    // Write errors are logged with the unreachable-server message and are not
                    // rethrown.
                    Log.e(TAG, url + " nao acessivel no momento.");
                    if (fos != null) {
                        try { fos.close(); } catch (IOException ignored) { }
                    }
                }

                is.close();
            }
        } finally {
            // Releases connections on every exit path, including the early return and thrown
            // exceptions.
            httpClient.getConnectionManager().shutdown();
        }

    }

    /**
     * Each line must hold at least "id;codigoInterno;nome". Any error, such as a missing file, a
     * short line or a non-numeric id, ends the search, and the matches collected so far are
     * returned.
     */
    public List<ProdutoVO> localizarProduto(UsuarioVO usuarioVO, String filtro, TipoPesquisa tp) {

        List<ProdutoVO> listaProdRetorno = new ArrayList<>();
        BufferedReader reader = null;

        try {

            String nomeArquivo = "PRODUTOS_" + usuarioVO.getIdEmpresa() + ".dat";
            if(usuarioVO.getEmpresa().getIdGrupoEmpresa() != null){
                nomeArquivo = "PRODUTOS_" + usuarioVO.getIdUsuario() + ".dat";
            }
            FileInputStream fis;
            fis = context.openFileInput(nomeArquivo);
            reader = new BufferedReader(new InputStreamReader(fis));

            int cont = 0;
            String linha;

            while ((linha = reader.readLine()) != null) {

                // The limit is checked before the next line is parsed, so NOME searches return at
                // most 50 products.
                if(cont >= 50){
                    Log.i(TAG, "LIMTE DE LISTAGEM DE 50 PRODUTOS APENAS");
                    break;
                }

                // split drops trailing empty fields, so a line like "15;A10;" yields two elements;
                // vetor[2] then throws and ends the whole search.
                String[] vetor = linha.split(";");

                if (tp == TipoPesquisa.NOME) {
                    // The match is case-sensitive: the filter "AZUL" matches "CANETA AZUL" but not
                    // "caneta azul".
                    if (vetor[2].contains(filtro)) {
                        ProdutoVO prod = new ProdutoVO();
                        prod.setIdProduto(Integer.valueOf(vetor[0]));
                        prod.setCodigoInterno(vetor[1]);
                        prod.setNome(vetor[2]);
                        listaProdRetorno.add(prod);
                        cont++;
                    }
                } else if (tp == TipoPesquisa.ID_PRODUTO) {
                    if (vetor[0].equals(filtro)) {
                        ProdutoVO prod = new ProdutoVO();
                        prod.setIdProduto(Integer.valueOf(vetor[0]));
                        prod.setCodigoInterno(vetor[1]);
                        prod.setNome(vetor[2]);
                        listaProdRetorno.add(prod);
                        break;
                    }
                } else {
                    if (vetor[1].equals(filtro)) {
                        ProdutoVO prod = new ProdutoVO();
                        prod.setIdProduto(Integer.valueOf(vetor[0]));
                        prod.setCodigoInterno(vetor[1]);
                        prod.setNome(vetor[2]);
                        listaProdRetorno.add(prod);
                        // ID and code searches stop at the first match.
                        break;
                    }
                }

            }

            reader.close();

        } catch (Exception e) {
            Log.e(TAG, "Erro ao pesquisar produtos");
            if (reader != null) {
                try { reader.close(); } catch (IOException ignored) { }
            }
        }

        return listaProdRetorno;
    }

    /**
     * A record that fails to send stays unsynchronized and is picked up again on the next call.
     * The method returns false only when an exception escapes the loop, and only on that path does
     * it cancel the notification.
     */
    public boolean enviarFila(UsuarioVO usuario) {

        Intent intent = new Intent(this.context, MensagemService.class);
        GlobalUtil.exibeNotificacao(context, context.getText(R.string.enviando_registro_de_vendas).toString(), intent);

        List<RegistroVendaVO> lista = registroDeVendaDAO.listaRegistrosNaoSincronizados(usuario.getIdUsuario().intValue());

        // A null list counts as success, with nothing to send.
        if (lista == null) return true;

        try {

            for (RegistroVendaVO venda : lista) {

                ObjetoSQS objeto = new ObjetoSQS(Integer.valueOf(usuario.getIdUsuario().intValue()), TipoObjetoSQS.REGISTRO_VENDA, venda);

                boolean sincronizado = AWSUtil.enviaSQS(this.context, objeto, 1);

                if(sincronizado) {
                    registroDeVendaDAO.marcaComoSincronizado(venda);
                }

            }

        } catch (Exception e) {
            GlobalUtil.cancelaNotificacao();
            e.printStackTrace();
            return false;
        }

        return true;

    }
}
