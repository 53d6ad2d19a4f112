/*
 * Sends device data to AWS: enviaSQS serializes an ObjetoSQS to JSON and posts it to an SQS queue,
 * and enviarArquivoS3 uploads a local file to S3. Progress for an upload can be mirrored into a
 * notification through notificationUpload. Both obtain keys through getCredentials, which
 * delegates to ConstanteServidorUtil.getCredentials and may go to the network. The SQS client is
 * built once and kept in a static field, while each upload creates and shuts down its own
 * TransferManager. Both sends block the calling thread until the service answers.
 */
package br.zaldetro.controlmobile.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.vos.ArquivoS3VO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.regions.Region;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.transfer.Transfer;
import com.amazonaws.services.s3.transfer.TransferManager;
import com.amazonaws.services.s3.transfer.Upload;
import com.amazonaws.services.sqs.AmazonSQSClient;
import com.amazonaws.services.sqs.model.SendMessageRequest;
import com.amazonaws.services.sqs.model.SendMessageResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.codec.digest.DigestUtils;

public class AWSUtil {

	public static final String TAG = "Control Mobile [AWS UTIL]";

	/**
	 * Queue name used only in the success log; the request itself reads
	 * ConstanteServidorUtil.SQS_QUEUE, which holds the same value.
	 */
	private static final String FILA = ConstanteServidorUtil.SQS_QUEUE;

	/**
	 * Shared by all calls and threads; it is set on the first call that gets credentials and is
	 * not replaced afterwards.
	 */
	private static AmazonSQSClient sqsClient;

	/**
	 * A single notification id, so progress updates replace one another and cancel removes that
	 * same entry.
	 */
	public static final int ID_NOTIFICACAO = 874;


	public void getKeys(){
	}
	
	/**
	 * Wraps the ACCESS_KEY and SECRET_KEY map entries in SDK credentials. It returns null when no
	 * map comes back or any exception is thrown, logging the exception.
	 */
	private static BasicAWSCredentials getCredentials(Context context, UsuarioVO usuarioLogado){
		BasicAWSCredentials credentials = null;

			try {

				Map<String, String> credenciais = ConstanteServidorUtil.getCredentials(context, usuarioLogado);

				if (credenciais != null){
					credentials = new BasicAWSCredentials(credenciais.get("ACCESS_KEY"),credenciais.get("SECRET_KEY"));
				}

			} catch (Exception e) {

				Log.e(TAG, "EERO AO BUSCAR CREDENCIAIS");
				e.printStackTrace();

			}

			return credentials;
	}

	/**
	 * Returns the cached client, creating it on first use with REGIAO_AWS and the optional
	 * endpoint override from apontarAWS. It returns null if the credential lookup throws, or if no
	 * client was ever created.
	 */
	private static AmazonSQSClient getSQSClient(Context context){

			UsuarioVO usuarioLogado = GlobalUtil.getUsuarioLogado(context);

			try {

				// Credentials are looked up on every call, so a fresh fetch may run, but newer
				// keys are not applied to an already cached client.
				BasicAWSCredentials credentials = getCredentials(context, usuarioLogado);
				
				if (sqsClient == null && credentials != null){
					sqsClient = new AmazonSQSClient(credentials);
					sqsClient.setRegion(Region.getRegion(ConstanteServidorUtil.REGIAO_AWS));
					ConstanteServidorUtil.apontarAWS(sqsClient);
				}

			} catch (Exception e) {
				Log.e(TAG, "ERRO AO TENTAR BUSCAR CREDENCIAIS");
				e.printStackTrace();
				return null;
			}
		
		return sqsClient;
	}

	/**
	 * Returns true only when SQS accepts the message and reports an MD5 of the body equal to the
	 * locally computed one. Any exception, including a null client, gives false. tempoDelay is the
	 * per-message delivery delay in seconds.
	 */
	public static boolean enviaSQS(Context context,ObjetoSQS objeto,int tempoDelay){

		Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

		try {

			// Gson writes dates as yyyy-MM-dd HH:mm:ss; this one fixed timestamp literal, quotes
			// included, is sent as JSON null instead.
			String mensagemSQS = gson.toJson(objeto).replace("\"1969-12-31 21:00:00\"", "null");

			String md5local = "";
			SendMessageRequest sendMessageRequest = new SendMessageRequest(ConstanteServidorUtil.SQS_QUEUE,mensagemSQS);
			sendMessageRequest.setDelaySeconds(tempoDelay);
			SendMessageResult result = getSQSClient(context).sendMessage(sendMessageRequest);
			// Hex MD5 of the exact string sent, taken after the replace so it matches what SQS
			// received.
			md5local = new String(Hex.encodeHex( DigestUtils.md5( mensagemSQS ) ));

			// Hex case is normalized on both sides before comparing.
			if(result != null && result.getMD5OfMessageBody().toUpperCase().equals(md5local.toUpperCase())){

				Log.w("SQS ENVIADO", "Fila:" + FILA + " TIPO:" + objeto.getTipo());

				return true;

			}else{
				return false;
			}			

		} catch (Exception e) {

			Log.e("ERRO SQS", "Erro ao enviar dados para o SQS. " + e.getMessage());

			e.printStackTrace();

			return false;

		}

	}

	/**
	 * Uploads one file and blocks until the transfer ends; it returns true only when the upload
	 * reaches Completed. A missing local file, a service or client error, or an interrupt all give
	 * false.
	 */
	public static boolean enviarArquivoS3(Context context, ArquivoS3VO objetoS3, 
			NotificationManager notificationManager, NotificationCompat.Builder notificationBuilder,boolean caminhoRelativo){
		boolean blSucesso = false;

		try{

			// With caminhoRelativo true, the stored path is used as given. With false, it is
			// resolved under the app's private files directory, so fotos/a.jpg becomes
			// filesDir/fotos/a.jpg.
			String caminhoLocal = (caminhoRelativo ? "" : context.getFilesDir() + "/" );
			File arq = new File(caminhoLocal + objetoS3.getCaminhoLocal());

			if (arq.exists()){

				PutObjectRequest por = new PutObjectRequest(objetoS3.getBucket(), objetoS3.getCaminhoS3(), arq);

				// The object is stored with a public-read ACL.
				por.withCannedAcl(CannedAccessControlList.PublicRead);

				// The content type is set only when the value is non-null and non-empty.
				if (objetoS3.getContentType() != null && !objetoS3.getContentType().equals("")){

					ObjectMetadata metadata = new ObjectMetadata();

					metadata.setContentType(objetoS3.getContentType());

					por.setMetadata(metadata);

				}

				UsuarioVO usuarioLogado = GlobalUtil.getUsuarioLogado(context);

				// A new TransferManager is created per upload. apontarAWS points its S3 client at
				// the substitute server, with path-style access, when one is set.
				TransferManager tm = new TransferManager(getCredentials(context, usuarioLogado));
				ConstanteServidorUtil.apontarAWS(tm.getAmazonS3Client());

				try {
				Upload upload = tm.upload(por);

				// The progress listener is attached before waitForCompletion, because that call
				// blocks this thread until the upload ends.
				if(notificationManager != null && notificationBuilder != null){	
					notificationUpload(upload, context, notificationManager, notificationBuilder);
					notificationBuilder.setAutoCancel(true);
					notificationBuilder.setOngoing(false);
				}

				upload.waitForCompletion();

				Log.w("AWS UTIL", "ARQUIVO PARA S3:" + upload.getState().name() + " ARQUIVO:" + objetoS3.getCaminhoLocal());

				if(notificationManager != null && notificationBuilder != null){	
					notificationManager.cancel(ID_NOTIFICACAO);
				}
				
				// Only the Completed state counts as success.
				blSucesso = upload.getState().equals(Transfer.TransferState.Completed);
				} finally {
					// Releases the manager's threads even when the upload throws; shutdownNow also
					// shuts down the S3 client the manager created.
					tm.shutdownNow();
				}

			}else{
				Log.i("AWS UTIL", "ARQUIVO NAO EXISTE PARA ENVIO, RETORNANDO TRUE");
			}

		} catch (AmazonServiceException ase) {
			ase.printStackTrace();
		} catch (AmazonClientException ace) {
			ace.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return blSucesso;
	}

	/**
	 * Registers a listener that copies the upload's percentage into the notification. Events
	 * arrive on transfer threads, hence the lock on the shared builder.
	 */
	public static void notificationUpload(final Upload upload, final Context context, 
			final NotificationManager notificationManager, final NotificationCompat.Builder notificationBuilder) {

		upload.addProgressListener(new ProgressListener() {
			@Override
			public void progressChanged(ProgressEvent progressEvent) {

				synchronized (notificationBuilder) {
					// The percentage is truncated with intValue: 99.7 shows as 99 and keeps
					// notifying, and only an exact 100 removes the notification.
					final Double porcentagem = upload.getProgress().getPercentTransferred();
					notificationBuilder.setSmallIcon(R.drawable.ic_notification);

					// API level 14 and up shows a progress bar; older versions show the percentage
					// as text.
					if (Build.VERSION.SDK_INT >= 14)
						notificationBuilder.setProgress(100, porcentagem.intValue(), false);
					else
						notificationBuilder.setContentText(porcentagem.intValue()+"% - Enviando foto..");

					if(porcentagem.intValue() == 100){
						notificationBuilder.setContentText("100% - Envio completo").setProgress(100, 100, false);
						notificationBuilder.setAutoCancel(true);
						notificationBuilder.setOngoing(true);
						notificationManager.cancel(ID_NOTIFICACAO);
					}else{
						notificationManager.notify(ID_NOTIFICACAO, notificationBuilder.build());
					}
				}
			}
		});
	}

}
