/*
 * Uploads locally stored error reports. enviaDados opens a hadi DefaultDAO, loads the
 * ErroAssistenteVO rows still flagged as not synchronized and posts each row's dadosErro as a
 * URL-encoded form field to the error registration endpoint. A row is deleted by primary key only
 * when the server answers 200. onHandleIntent runs this on every intent while the device is
 * connected and ignores the intent's extras.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ErroAssistenteVO;

import com.the9tcat.hadi.DefaultDAO;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class ErrosService
    extends IntentService
{

    public ErrosService()
    {
        super("ErroService");
        TAG = "Control Mobile [Erro Service]";
        context = this;
    }

    public ErrosService(Context context)
    {
        super("ErroService");
        TAG = "Control Mobile [Erro Service]";
        this.context = context;
    }

    /**
     * Requires dao to be set, which enviaDados does first, and the context argument is not used.
     * Selects the rows not yet sent, whose SINCRONIZADO is "0".
     */
    private List<ErroAssistenteVO> buscaErrosPendentes(Context context)
    {
        return (List<ErroAssistenteVO>)dao.select(ErroAssistenteVO.class, false, "SINCRONIZADO = ?", new String[] {
            "0"
        }, null, null, null, null);
    }

    public void enviaDados()
    {
        BasicNameValuePair basicnamevaluepair;
        HttpClient defaulthttpclient;
        // The DAO is created here because buscaErrosPendentes reads this field.
        dao = new DefaultDAO(context);
        ArrayList<ErroAssistenteVO> erros = new ArrayList<ErroAssistenteVO>();
        // The pending rows are copied into a list before any of them is deleted.
        erros.addAll(buscaErrosPendentes(context));
        Log.i(TAG, (new StringBuilder()).append("TOTAL DE ERROS A ENVIAR:").append(erros.size()).toString());
        for(ErroAssistenteVO erroassistentevo : erros)
        {
            // Each request carries the single form field "dadosErro".
            ArrayList<BasicNameValuePair> parametros = new ArrayList<BasicNameValuePair>(1);
            basicnamevaluepair = new BasicNameValuePair("dadosErro", erroassistentevo.getDadosErro());
            parametros.add(basicnamevaluepair);
            // A new client is made for each error, with 30000 ms connect and socket timeouts, so
            // an unresponsive server can hold up each error for about 30 s per phase.
            defaulthttpclient = new DefaultHttpClient();
            defaulthttpclient.getParams().setParameter("http.connection.timeout", Integer.valueOf(30000));
            defaulthttpclient.getParams().setParameter("http.socket.timeout", Integer.valueOf(30000));
            HttpPost httppost = new HttpPost(ConstanteServidorUtil.endereco("http://errors.example:9056/error-assistente/registrar"));
            String url = ConstanteServidorUtil.endereco("http://errors.example:9056/error-assistente/registrar");
            try
            {
                httppost.setEntity(new UrlEncodedFormEntity(parametros));
                HttpResponse httpresponse = defaulthttpclient.execute(httppost);
                Log.i(TAG, (new StringBuilder()).append(url).append(" ").append(httpresponse.getStatusLine().toString()).toString());
                // Any other status leaves the row with SINCRONIZADO "0", so the next intent
                // selects and sends it again.
                if(httpresponse.getStatusLine().getStatusCode() == 200)
                    dao.delete_by_primary(erroassistentevo);
            }
            catch(Exception exception)
            {
                // A failure on one error is printed and the loop moves on to the next.
                exception.printStackTrace();
            }
            finally
            {
                // Each client's connections are shut down before the next iteration.
                defaulthttpclient.getConnectionManager().shutdown();
            }
        }

    }

    protected void onHandleIntent(Intent intent)
    {
        if(GlobalUtil.estaConectado(context))
            enviaDados();
    }

    public static final String SINCRONIZAR_TUDO = "sincronizar_erros";
    private final String TAG;
    private Context context;
    private DefaultDAO dao;
}
