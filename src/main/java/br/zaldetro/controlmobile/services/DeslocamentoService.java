/*
 * Sends trips pending upload to AWS when the actions list contains "enviar_deslocamento" and the
 * device is connected. For each trip returned by the DAO, processarDeslocamento first runs
 * enviarFoto, which uploads the trip's photos to S3 and queues photo records on SQS. Only if that
 * succeeds does it run enviarFila, which queues the trip itself, and only when both succeed is the
 * trip marked synchronized. After the loop the DAO discards disposable records for the user and
 * the notification is cancelled.
 */
package br.zaldetro.controlmobile.services;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.ArquivoS3VO;
import br.zaldetro.controlmobile.vos.DeslocamentoVO;
import br.zaldetro.controlmobile.vos.TipoTransporteVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.Arrays;
import java.util.List;

/**
 * Sends finished trips and their photos to AWS, then marks them synchronized locally.
 * processarDeslocamento dereferences usuarioLogado and deslocamentoDAO. The constructors taking a
 * UsuarioVO set them; a service started by an intent takes the logged-in user.
 */
public class DeslocamentoService
    extends IntentService
{

    public DeslocamentoService()
    {
        super("DeslocamentoService");
        TAG = "Control Mobile [Sincronizar Deslocamento Service]";
        // With this no-argument constructor, usuarioLogado and deslocamentoDAO stay null until
        // onHandleIntent fills them in from the logged-in user.
        context = this;
    }

    public DeslocamentoService(Context context, UsuarioVO usuario)
    {
        super("DeslocamentoService");
        TAG = "Control Mobile [Sincronizar Deslocamento Service]";
        // The given context, not the service, is used for the DAO, the notification service and
        // every AWS call.
        this.context = context;
        usuarioLogado = usuario;
        deslocamentoDAO = new DeslocamentoDAO(context);
    }

    public DeslocamentoService(UsuarioVO usuario)
    {
        super("DeslocamentoService");
        TAG = "Control Mobile [Sincronizar Deslocamento Service]";
        context = this;
        usuarioLogado = usuario;
        // The DAO is built on the service itself as its Context.
        deslocamentoDAO = new DeslocamentoDAO(context);
    }

    private boolean enviarFila(DeslocamentoVO deslocamento)
    {
        // Wraps the whole trip, tagged DESLOCAMENTO, with the user id as an Integer; the boolean
        // from enviaSQS decides whether the trip gets marked synchronized.
        ObjetoSQS objetosqs = new ObjetoSQS(Integer.valueOf(usuarioLogado.getIdUsuario().intValue()), TipoObjetoSQS.DESLOCAMENTO, deslocamento);
        return AWSUtil.enviaSQS(context, objetosqs, 80);
    }

    private boolean enviarFoto(DeslocamentoVO deslocamento)
    {
        NotificationManager notificationmanager;
        notificationmanager = (NotificationManager)context.getSystemService("notification");
        NotificationCompat.Builder builder = (new NotificationCompat.Builder(context)).setSmallIcon(R.drawable.ic_notification).setContentTitle(context.getText(R.string.app_name)).setContentText(context.getText(R.string.enviando_deslocamento_foto)).setTicker(context.getText(R.string.enviando_deslocamento_foto)).setWhen(System.currentTimeMillis());
        // setOngoing returns the same builder, so builder and ongoingBuilder are one ongoing
        // notification that is shared by every upload below.
        NotificationCompat.Builder ongoingBuilder = builder.setOngoing(true);
        Integer idUsuario = Integer.valueOf(usuarioLogado.getIdUsuario().intValue());
        // Photos are only sent for trips that have both a start and an end date
        boolean finalizado;
        // The test reduces to start != null && end != null, because once the first check passes
        // the inner start == null is false; a trip with a start but no end gives false.
        if(deslocamento.getDataInicio() != null && (deslocamento.getDataInicio() == null || deslocamento.getDataFim() != null))
            finalizado = true;
        else
            finalizado = false;
        if(finalizado)
        {
            // The key is the company id and a slash before the file name, e.g. company 7 and photo
            // "a.jpg" give the key "7/a.jpg"; the start and end photos below use their names as
            // keys without this prefix.
            String prefixo = (new StringBuilder()).append(usuarioLogado.getIdEmpresa()).append("/").toString();
            if(deslocamento.getFoto() != null)
            {
                ArquivoS3VO arquivoFoto = new ArquivoS3VO((new StringBuilder()).append(prefixo).append(deslocamento.getFoto()).toString(), deslocamento.getFoto(), "deslocamentos", "image/jpeg");
                // The upload result is returned, so a trip with a single photo stays pending
                // when the upload fails.
                return AWSUtil.enviarArquivoS3(context, arquivoFoto, notificationmanager, ongoingBuilder, false);
            }
            // Reached only when getFoto is null.
            if(deslocamento.getFotoInicio() != null && deslocamento.getFotoFim() != null)
            {
                ArquivoS3VO arquivoInicio = new ArquivoS3VO(deslocamento.getFotoInicio(), deslocamento.getFotoInicio(), "deslocamentos", "image/jpeg");
                ArquivoS3VO arquivoFim = new ArquivoS3VO(deslocamento.getFotoFim(), deslocamento.getFotoFim(), "deslocamentos", "image/jpeg");
                // The && short-circuits, so a failed start upload skips the end upload and both
                // messages. If the uploads succeed but a message fails, the result is still false
                // and the trip is not marked.
                if(AWSUtil.enviarArquivoS3(context, arquivoInicio, notificationmanager, ongoingBuilder, false)
                        && AWSUtil.enviarArquivoS3(context, arquivoFim, notificationmanager, ongoingBuilder, false)
                        && AWSUtil.enviaSQS(context, new ObjetoSQS(idUsuario, TipoObjetoSQS.DESLOCAMENTO_FOTO, arquivoInicio), 1)
                        && AWSUtil.enviaSQS(context, new ObjetoSQS(idUsuario, TipoObjetoSQS.DESLOCAMENTO_FOTO, arquivoFim), 1))
                    return true;
                return false;
            }
        }
        // A finished trip that reaches here returns true even with no photo, or with only one of
        // start or end. An unfinished trip returns false and stays
        // pending.
        return finalizado;
    }

    public void processarDeslocamento(List<String> acoes, Context context)
    {
        intent = new Intent(context, DeslocamentoService.class);
        Log.i(TAG, "EXECUTANDO DESLOCAMENTO SERVICE");
        // Offline or with no actions, the method returns before touching the DAO or cancelling the
        // notification.
        if(!GlobalUtil.estaConectado(context) || acoes.size() == 0)
            return;
        if(acoes.contains("enviar_deslocamento"))
        {
            List<DeslocamentoVO> deslocamentos = deslocamentoDAO.selecionaDeslocamentoEnvio();
            // A null or empty list skips the loop, but removeDescartaveis below still runs.
            if(deslocamentos != null && deslocamentos.size() > 0)
            {
                for(DeslocamentoVO deslocamento : deslocamentos)
                {
                    // The trip sent to the queue carries its transport type as a fresh object
                    // holding only the id.
                    TipoTransporteVO tipotransportevo = new TipoTransporteVO();
                    tipotransportevo.setIdTipoTransporte(deslocamento.getIdTipoTransporte());
                    deslocamento.setTipoTransporte(tipotransportevo);
                    // enviarFila runs only after enviarFoto returns true, and the trip is marked
                    // only when both succeed, so a failed trip stays unmarked.
                    if(enviarFoto(deslocamento) && enviarFila(deslocamento))
                        deslocamentoDAO.marcaDeslocamentoSincronizado(deslocamento);
                }
            }
            // Runs after the loop whatever each trip's outcome was.
            deslocamentoDAO.removeDescartaveis(usuarioLogado);
        }
        GlobalUtil.cancelaNotificacao();
    }

    protected void onHandleIntent(Intent intent)
    {
        // An intent without the "acoes" string array, such as the notification's, does nothing.
        if (intent.getStringArrayExtra("acoes") == null) {
            return;
        }
        // Filled in only when no constructor supplied a user; the DAO is created at the same time
        // so processarDeslocamento has both.
        if (usuarioLogado == null) {
            usuarioLogado = GlobalUtil.getUsuarioLogado(context);
            deslocamentoDAO = new DeslocamentoDAO(context);
        }
        processarDeslocamento(Arrays.asList(intent.getStringArrayExtra("acoes")), context);
    }

    /**
     * Matches the action string that processarDeslocamento checks.
     */
    public static final String ENVIAR = "enviar_deslocamento";
    private final String TAG;
    private Context context;
    private DeslocamentoDAO deslocamentoDAO;
    private Intent intent;
    private UsuarioVO usuarioLogado;
}
