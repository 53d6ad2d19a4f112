/*
 * Uploads a visit's pending photos to S3 and sends its pending signature data to SQS. Work starts
 * when an intent carries ENVIAR in its "acoes" string-array extra. Each photo is uploaded first,
 * then marked synchronized, and only then is its local file deleted. Signature records are sent
 * next and marked one by one. Disposable photo records are removed last, whether or not the
 * earlier steps succeeded.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dao.VisitaFotoDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ArquivoS3VO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaAssinaturaVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class VisitaFotoService extends IntentService {

    private static final String TAG = "Control Mobile [Visita Foto Service]";

    /**
     * Action value searched for in the "acoes" extra; an intent whose array lacks it does no work.
     */
    public static final String ENVIAR = "enviar_visita_foto";

    private Context context;
    private UsuarioVO usuario;
    private Intent intent;
    private VisitaFotoDAO visitaFotoDAO;

    public VisitaFotoService() {
        super("VisitaFotoService");
        context = this;
    }

    public VisitaFotoService(UsuarioVO usuario) {
        super("VisitaFotoService");
        context = this;
        this.usuario = usuario;
        visitaFotoDAO = new VisitaFotoDAO(context, this.usuario);
        intent = new Intent(context, VisitaFotoService.class);
    }

    /**
     * Sets the context, user, DAO and intent, so enviarFotos can be called directly on this
     * instance without going through onHandleIntent.
     */
    public VisitaFotoService(Context context, UsuarioVO usuario) {
        super("VisitaFotoService");
        this.context = context;
        this.usuario = usuario;
        visitaFotoDAO = new VisitaFotoDAO(context, this.usuario);
        intent = new Intent(context, VisitaFotoService.class);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        // A missing or empty action array ends handling before the logged-in user is read.
        final String actions[] = workIntent.getStringArrayExtra("acoes");
        if(actions == null){
            return;
        }
        final List acoes = Arrays.asList(actions);
        if(acoes.size() == 0){
            return;
        }
        // The photo DAO, the S3 folder and the SQS sender use the user logged in when the intent
        // is handled, not the one given to the constructor.
        usuario = GlobalUtil.getUsuarioLogado(context);
        visitaFotoDAO = new VisitaFotoDAO(context, usuario);
        intent = new Intent(context, VisitaFotoService.class);
        /** Envia as fotos pendentes **/
        if(acoes.contains(ENVIAR)){
            enviarFotos();
        }
    }

    public void enviarFotos(){

        // A null list skips only the photo phase; the signature phase and cleanup still run.
        List<VisitaFotoVO> fotos = visitaFotoDAO.fotosPendentes();

        if(fotos != null){
            for(VisitaFotoVO vo : fotos){
                // The steps are chained so the local file is deleted only after both the upload
                // and the DAO update succeed; any failure keeps the file on disk.
                if(enviarFotoS3(vo)){
                    if(visitaFotoDAO.marcaFotoComoSincronizada(vo)){
                        // The stored photo path is relative to the app's internal files directory.
                        File arquivo = new File(context.getFilesDir() + "/" + vo.getCaminhoFoto());
                        if(arquivo.exists()){
                            arquivo.delete();
                        }
                    }
                }
            }
            // The logged count is every pending photo, including those whose upload or marking
            // failed.
            Log.i(TAG, "ENVIO DE FOTOS QTD:" + fotos.size());
        }

        VisitaDAO vdao = new VisitaDAO(context, usuario);
        List<VisitaAssinaturaVO> assinaturas = vdao.buscaDadosAssinaturaPendetes();
        if(assinaturas != null){
            for(VisitaAssinaturaVO vo : assinaturas){
                // A signature whose send fails stays unmarked in the DAO.
                if(enviaDadosAssinatura(vo)){
                    vdao.marcaDadosAssinaturaSincronizado(vo);
                }
            }
            Log.i(TAG, "ENVIO DADOS DE ASSINATURAS:" + assinaturas.size());
        }

        // Runs even when both pending lists were null.
        visitaFotoDAO.removeDescartaveis(usuario);
    }

    private boolean enviarFotoS3(VisitaFotoVO visitaFoto){

        // Tapping the ongoing upload notification starts this service again with the intent built
        // in onHandleIntent or the constructor.
        PendingIntent pressIntent = PendingIntent.getService(context, 0, intent, 0);

        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setContentTitle(context.getText(R.string.app_name))
                        .setContentText(context.getText(R.string.enviando_visita_foto))
                        .setTicker(context.getText(R.string.enviando_visita_foto))
                        .setWhen(System.currentTimeMillis())
                        .setOngoing(true)
                        .setContentIntent(pressIntent);

        // Uploads are grouped by company under a PENDENTE folder; for example, company 7 and photo
        // "a.jpg" give the key "G/7/PENDENTE/a.jpg".
        String pasta = "G/" + usuario.getIdEmpresa() + "/PENDENTE/";

        // A photo with no path reports failure, so enviarFotos neither marks it nor deletes
        // anything.
        if(visitaFoto.getCaminhoFoto() != null){
            String caminhoS3 = pasta + visitaFoto.getCaminhoFoto();
            ArquivoS3VO arquivo = new ArquivoS3VO(caminhoS3, visitaFoto.getCaminhoFoto(), "visitas", "image/jpeg");
            // The boolean returned by the upload alone decides whether enviarFotos marks the photo
            // as synchronized.
            return AWSUtil.enviarArquivoS3(context, arquivo, notificationManager, mBuilder, false);
        }else{
            return false;
        }
    }

    private boolean enviarFila(VisitaFotoVO visitaFoto){
        ObjetoSQS objetoSQS = new ObjetoSQS(Integer.valueOf(usuario.getIdUsuario().intValue()), TipoObjetoSQS.VISITA_FOTO, visitaFoto);
        return AWSUtil.enviaSQS(context, objetoSQS, 40);
    }

    private boolean enviaDadosAssinatura(VisitaAssinaturaVO assinatura){
        // The user id is narrowed to an Integer for the SQS envelope, and the send result decides
        // whether the record is marked synchronized.
        ObjetoSQS objetoSQS = new ObjetoSQS(Integer.valueOf(usuario.getIdUsuario().intValue()), TipoObjetoSQS.VISITA_ASSINATURA, assinatura);
        return AWSUtil.enviaSQS(context, objetoSQS, 0);
    }
}
