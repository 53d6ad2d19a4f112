/*
 * Downloads the APK named in the user's data into the app's internal files folder, moving a
 * ProgressBar as a percentage, and fetches an MD5 text for an APK id from the server.
 * arquivoNaPasta resolves the file name and refuses any name whose canonical path leaves that
 * folder. downloadVersao counts an existing file as already downloaded and deletes a partly
 * written one, so a later call starts over.
 */
package br.zaldetro.controlmobile.entrega.controllers;

import android.content.Context;
import android.util.Log;
import android.widget.ProgressBar;

import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AplicativoController {

    private static final String URL_MD5 = "/baixar-app-md5/";
    private Context context = null;

    public AplicativoController(Context context) {
        this.context = context;
    }

    /**
     * Returns true when the file already exists or was fully written, and false on a non-200
     * answer, a rejected name or any exception.
     */
    public boolean downloadVersao(UsuarioVO usuario, ProgressBar progress_bar) {

        HttpURLConnection urlConnection = null;
        try {
            File apk = arquivoNaPasta(context.getFilesDir(), usuario.getApk().getAppDownload());
            // Only the name is checked; the contents of an existing file are not compared with
            // anything.
            if(!apk.exists()) {
                // The same file name is appended to the base URL given by
                // ConstanteServidorUtil.endereco.
                URL url = new URL(ConstanteServidorUtil.endereco("https://downloads.example/apk/") + usuario.getApk().getAppDownload());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();

                urlConnection.setReadTimeout(60 * 1000);

                if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    Log.e("Apk Donwload", "Server returned HTTP " + urlConnection.getResponseCode()
                            + " " + urlConnection.getResponseMessage());
                    return false;
                }

                // The announced length is the divisor of the progress percentage below.
                int tamanho_arquivo = urlConnection.getContentLength();

                // Download the file
                InputStream input = urlConnection.getInputStream();
                FileOutputStream fileOutput = null;
                boolean completo = false;
                try {
                    fileOutput = new FileOutputStream(apk);

                    byte[] buffer = new byte[1024];
                    int bufferLength = 0;
                    long acumulado = 0;

                    while ((bufferLength = input.read(buffer)) != -1) {
                        acumulado += bufferLength;
                        // Multiplies as a long before dividing to keep precision: 256000 of 512000
                        // bytes gives 50.
                        progress_bar.setProgress((int) ((acumulado * 100) / tamanho_arquivo));
                        fileOutput.write(buffer, 0, bufferLength);
                    }
                    fileOutput.close();
                    input.close();
                    // Set only after both closes succeed; otherwise the finally deletes the file.
                    completo = true;
                } finally {
                    if (fileOutput != null) {
                        try { fileOutput.close(); } catch (IOException ignorado) { }
                    }
                    try { input.close(); } catch (IOException ignorado) { }
                    // Removing a partial file keeps the exists() check above from treating it as
                    // complete next time.
                    if (!completo) {
                        apk.delete();
                    }
                }

                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
                return true;
            } else {
                return true;
            }
        } catch (Exception e) {
            Log.e("Baixar Ap", String.valueOf(e.getMessage()));
            e.printStackTrace();
            return false;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }


    /**
     * Appending the separator stops a sibling such as "files2" from matching the prefix "files". A
     * name such as "../shared_prefs/x" resolves outside the folder and throws IOException, which
     * downloadVersao turns into false.
     */
    private File arquivoNaPasta(File pasta, String nome) throws IOException {
        File arquivo = new File(pasta, nome);
        String base = pasta.getCanonicalPath() + File.separator;
        if (!arquivo.getCanonicalPath().startsWith(base)) {
            throw new IOException("Nome de arquivo inválido: " + nome);
        }
        return arquivo;
    }

    /**
     * Requests base URL plus URL_MD5 plus the id; a null id becomes the text "null" in the path.
     * It returns the first line of the body, or null when the body is empty. Exceptions reach the
     * caller, and the connection is closed in every case.
     */
    public String downloadMD5(Integer id_apk) throws Exception{
        String retorno = null;

        HttpURLConnection urlConnection = null;
        URL url = new URL(ConstanteServidorUtil.getURL(context) + URL_MD5 + id_apk);
        urlConnection = (HttpURLConnection) url.openConnection();
        try {
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(true);
            InputStream inputStream = urlConnection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(inputStream));
            retorno = rd.readLine();
            rd.close();
            inputStream.close();
        } finally {
            urlConnection.disconnect();
        }

        return retorno;
    }
}
