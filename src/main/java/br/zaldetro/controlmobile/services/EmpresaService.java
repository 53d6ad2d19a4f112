/*
 * Refreshes the local company table from the server when an intent's actions include
 * "carregar_empresa" and the device is connected. carregarServidor sends a GET to the server's
 * /empresa-sincronizar/ path with HTTP Basic credentials taken from the logged-in user, parses the
 * JSON array into EmpresaVO objects and saves each one through EmpresaDAO. When a company's id
 * matches the user's, that company is attached to the user and the user is re-serialized into
 * shared preferences under "CM_USER".
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.EmpresaDAO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.EmpresaVO;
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

public class EmpresaService
    extends IntentService
{

    public EmpresaService()
    {
        super("EmpresaService");
        TAG = "Control Mobile [Empresa Service]";
        URL_CARREGAR = "/empresa-sincronizar/";
        gson = (new GsonBuilder()).create();
        context = this;
        // The DAO is bound to the service itself as its Context.
        empresaDAO = new EmpresaDAO(context);
    }

    public EmpresaService(Context context)
    {
        super("EmpresaService");
        TAG = "Control Mobile [Empresa Service]";
        URL_CARREGAR = "/empresa-sincronizar/";
        gson = (new GsonBuilder()).create();
        this.context = context;
        empresaDAO = new EmpresaDAO(context);
    }

    protected void onHandleIntent(Intent intent)
    {
        if(!GlobalUtil.estaConectado(context))
            return;
        // The action names come from the "acoes" string array extra.
        List<String> acoes = Arrays.asList(intent.getStringArrayExtra("acoes"));
        if(acoes.size() == 0)
            return;
        // The user is read again on every intent and passed to carregarServidor.
        usuario = GlobalUtil.getUsuarioLogado(context);
        if(acoes.contains("carregar_empresa"))
        {
            try
            {
                carregarServidor(usuario);
            }
            catch(Exception exception)
            {
                // Any failure, whether from the request, the stream or Gson, is printed and
                // dropped, and nothing is retried within this call.
                exception.printStackTrace();
            }
        }
    }

    public void carregarServidor(UsuarioVO usuariovo)
        throws IOException
    {
        // A new client is made on each call; the finally block shuts down its connection manager
        // even when an exception escapes.
        HttpClient httpclient = new DefaultHttpClient();
        try
        {
        String url = (new StringBuilder()).append(ConstanteServidorUtil.getURL(context)).append("/empresa-sincronizar/").toString();
        HttpGet httpget = new HttpGet(url);
        UsernamePasswordCredentials usernamepasswordcredentials = new UsernamePasswordCredentials(usuariovo.getCpfCnpj(), usuariovo.getSenha());
        // Builds the Basic Authorization header from CPF/CNPJ and password encoded as UTF-8; false
        // means it is a server header, not a proxy header.
        Header header = BasicScheme.authenticate(usernamepasswordcredentials, "UTF-8", false);
        httpget.addHeader(header);
        HttpResponse httpresponse = httpclient.execute(httpget);
        Log.i(TAG, (new StringBuilder()).append(url).append(" ").append(httpresponse.getStatusLine().toString()).toString());
        HttpEntity httpentity = httpresponse.getEntity();
        if(httpentity != null)
        {
            InputStream inputstream = httpentity.getContent();
            String json = GlobalUtil.convertStreamToString(inputstream);
            inputstream.close();
            // The anonymous TypeToken subclass keeps the List<EmpresaVO> generic type, so Gson
            // builds EmpresaVO elements rather than maps.
            Type tipoLista = (new TypeToken<List<EmpresaVO>>() {
}
).getType();
            List<EmpresaVO> empresas = (List<EmpresaVO>)gson.fromJson(json, tipoLista);
            for(EmpresaVO empresavo : empresas)
            {
                // Every company returned is saved, not only the user's own.
                empresaDAO.salvarEmpresa(empresavo);
                if(empresavo.getIdEmpresa() == usuariovo.getIdEmpresa())
                {
                    usuariovo.setEmpresa(empresavo);
                    // The whole user, now holding its company, is written back as JSON with the
                    // same Gson instance.
                    GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", gson.toJson(usuariovo));
                }
            }

            Log.i(TAG, (new StringBuilder()).append("EMPRESAS SINCRONIZADAS QTD: ").append(empresas.size()).toString());
        }
        }
        finally
        {
            // Releases the client's connections on both success and failure.
            httpclient.getConnectionManager().shutdown();
        }
    }

    public static final String CARREGAR = "carregar_empresa";
    private final String TAG;
    private final String URL_CARREGAR;
    private Context context;
    private EmpresaDAO empresaDAO;
    private Gson gson;
    private UsuarioVO usuario;
}
