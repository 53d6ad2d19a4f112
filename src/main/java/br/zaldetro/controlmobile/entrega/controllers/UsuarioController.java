/*
 * Authenticates a user against the server. It builds URL-encoded query parameters from the
 * credentials, device identifiers, install time and app version, sends a POST to "/login-usuario"
 * with an empty body, and decodes the JSON reply into a UsuarioVO through readStream. Every
 * failure is thrown to the caller.
 */
package br.zaldetro.controlmobile.entrega.controllers;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class UsuarioController  {

	private Context context = null;
	
	public UsuarioController(Context context) {
        this.context = context;		
	}

    /**
     * URLEncoder.encode throws NullPointerException on a null value, so usuario, senha, imei and
     * chave must be set before any connection is opened.
     */
    public UsuarioVO autenticarUsuarioServidor(UsuarioVO usuario) throws Exception {

        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);

        String urlParameters
                = "cpf=" + URLEncoder.encode(usuario.getUsuario(), "UTF-8")
                + "&senha=" + URLEncoder.encode(usuario.getSenha(), "UTF-8")
                + "&imei=" + URLEncoder.encode(usuario.getImei(), "UTF-8")
                + "&chave=" + URLEncoder.encode(usuario.getChave(), "UTF-8")
                + "&aparelho=" + URLEncoder.encode(GlobalUtil.getModelo(), "UTF-8")
                + "&instalacao=" + URLEncoder.encode(info.lastUpdateTime + "", "UTF-8")
                + "&versao=" + URLEncoder.encode(info.versionName + "(" + info.versionCode +  ");", "UTF-8")
                + "&androidId=" + GlobalUtil.androidID();

        HttpURLConnection urlConnection = null;
        URL url = new URL(ConstanteServidorUtil.getURL(context) + "/login-usuario" + "?" + urlParameters);

        // Logs only the endpoint; the query carries the password
        Log.i("USUARIO CONTROLLER", ConstanteServidorUtil.getURL(context) + "/login-usuario");

        urlConnection = (HttpURLConnection) url.openConnection();
        try {
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(true);
            // Connecting is limited to 10 seconds.
            urlConnection.setConnectTimeout(10000);

            OutputStream outputStream = urlConnection.getOutputStream();
            // Nothing is written, so the POST body is empty and all data travels in the query
            // string.
            new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8")).close();

            outputStream.close();

            // HttpURLConnection.getInputStream throws IOException on an error status, which
            // reaches the caller.
            UsuarioVO usuarioRetornado = readStream(urlConnection.getInputStream());

            return usuarioRetornado;
        } finally {
            if(urlConnection != null){
                urlConnection.disconnect();
            }
        }
    }

	private UsuarioVO readStream(InputStream instream) throws Exception {

        // Dates in the server's reply must match this pattern for Gson to decode them.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
        BufferedReader rd = new BufferedReader(new InputStreamReader(instream));
        UsuarioVO usuario = gson.fromJson(rd, UsuarioVO.class);
        rd.close();
        return usuario;
	}
}
