/*
 * When a broadcast arrives and a logged-in user is stored in shared preferences, the receiver
 * records a date/time-change event. It stamps the event with the device time at receipt. Online,
 * it fetches the server's date-time on a worker thread and stores the gap to the device clock as
 * the event's end value. Offline, it marks the event "MUDOU OFFLINE" and sets verificaTempo, so
 * podeCadastrarEvento saves at most one such event per 20 minutes, using the time kept under
 * ULTIMA_ALTERACAO_DATA. The event is saved through EventoDAO as not yet synchronized.
 */
package br.zaldetro.controlmobile.entrega.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.EventoDAO;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.EventoLogVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import net.danlew.android.joda.JodaTimeAndroid;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.format.PeriodFormatterBuilder;

public class TimeChangedReceiver extends BroadcastReceiver{

	private final static String TAG = BroadcastReceiver.class.getCanonicalName();
	private final static String ULTIMA_ALTERACAO_DATA = "CM_ULTIMA_ALTERACAO_DATA";
	private static final String URL_CARREGAR = "/consultar-data-hora";

	/**
	 * Writes and reads the ULTIMA_ALTERACAO_DATA value in podeCadastrarEvento, so both sides share
	 * this pattern; a stored value that fails to parse ends in that method's catch and returns
	 * false.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");
	/**
	 * Decodes the user JSON kept under "CM_USER"; dates in it must match this pattern.
	 */
	private Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").create();
	private UsuarioVO usuarioLogado;
	private Context context;
	/**
	 * Set to true only on the offline branch and to false only after a server answer;
	 * podeCadastrarEvento throttles only while it is true.
	 */
	private boolean verificaTempo = false;

	@Override
	public void onReceive(final Context context, Intent intent) {

		// Kept so podeCadastrarEvento can reach shared preferences without a parameter.
		this.context = context;

		EventoLogVO eventoLog = new EventoLogVO();
		// One device instant is used as the end of the measured gap and as every timestamp of the
		// saved event.
		Date data = new Date();
		// Parses the server's answer, so the server must reply as "dd/MM/yyyy HH:mm:ss z".
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z");

		String userJson = GlobalUtil.getSharedString(context, ControlMobileApplication.PREFERENCES_NAME,
				"CM_USER", null);
		// Gson returns null for a null string, so a missing preference falls through the check
		// below and nothing is logged.
		usuarioLogado = (UsuarioVO) gson.fromJson(userJson, UsuarioVO.class);

		if (usuarioLogado != null && usuarioLogado.getIdUsuario() != null) {

			if (GlobalUtil.estaConectado(context)) {
				try {

					// onReceive runs on the main thread, where a network call throws, so the query
					// runs on its own thread. It is waited for at most 5 seconds, well inside the
					// broadcast's time limit; a slower answer counts as none.
					FutureTask<String> consulta = new FutureTask<String>(new Callable<String>() {
						@Override
						public String call() {
							return buscaDataHoraServidor(context);
						}
					});
					new Thread(consulta).start();
					// A timeout throws TimeoutException into the catch below; the event is then
					// still saved, with no end value.
					String stringDataHoraServidor = consulta.get(5, TimeUnit.SECONDS);

					if(stringDataHoraServidor != null){
						// A reply in another format throws ParseException into the same catch.
						Date dataFinal = sdf.parse(stringDataHoraServidor);

						if (stringDataHoraServidor != null) {

							// Loads Joda's time-zone data before the DateTime objects below are
							// built.
							JodaTimeAndroid.init(context);
							DateTime dataFim = new DateTime(data);
							DateTime dataInicio = new DateTime(dataFinal);

							// Runs from server time to device time, so it is positive when the
							// device is ahead; e.g. server 10:00:00 and device 10:05:30 print
							// "DIFERENÇA:5 MINUTO(S) 30 SEGUNDO(S) ". toPeriod fills only hours
							// and smaller fields, so a 26-hour gap shows as 26 HORA(S).
							Duration diferenca = new Duration(dataInicio, dataFim);

							String tempoFormatado = "DIFERENÇA:" + new PeriodFormatterBuilder()
									.appendDays()
									.appendSuffix(" DIA(S) ")
									.appendHours()
									.appendSuffix(" HORA(S) ")
									.appendMinutes()
									.appendSuffix(" MINUTO(S) ")
									.appendSeconds()
									.appendSuffix(" SEGUNDO(S) ")
									.minimumPrintedDigits( 2 )
									.toFormatter().print(diferenca.toPeriod());

							eventoLog.setValorFim(tempoFormatado);
						}
						// A server answer turns off throttling for this and later calls.
						verificaTempo = false;
					}
				} catch (Exception e) {
					// Errors are only printed; the event is still saved below.
					e.printStackTrace();
				}

			} else {
				eventoLog.setValorFim("MUDOU OFFLINE");
				verificaTempo = true;
			}

			// With verificaTempo false this is always true, so events recorded while connected are
			// saved unthrottled.
			if(podeCadastrarEvento()){
				EventoDAO eventoDAO = new EventoDAO(context);
				eventoLog.setIdPromotor(usuarioLogado.getIdUsuario().intValue());
				eventoLog.setIdEvento(GlobalUtil.EVENTO_DATA_HORA);
				eventoLog.setDataHoraEvento(data);
				eventoLog.setDataInicio(data);
				eventoLog.setDataFim(data);
				eventoLog.setFinalizado(true);
				eventoLog.setSincronizado(false);
				// The start value records the device time as read when the broadcast arrived.
				eventoLog.setValorInicio("ALTERACAO DE DATA HORA - " + sdf.format(data));
				eventoDAO.cadatrarLog(eventoLog);
			}

			Log.i(TAG, "DATA HORA ALTERADA " + eventoLog.getValorFim());

		}
	}

	/**
	 * Sends a GET to the server base URL plus URL_CARREGAR and returns the whole body as text on
	 * HTTP 200. It returns null on any other status, on an empty entity or on any exception, which
	 * is only logged. It runs on the worker thread started by onReceive.
	 */
	private String buscaDataHoraServidor(Context ctx) {

		String retorno = null;
		HttpClient client = null;

		try {
			client = new DefaultHttpClient();

			String url = ConstanteServidorUtil.getURL(ctx) + URL_CARREGAR;
			HttpGet get = new HttpGet(url);

			HttpResponse response = client.execute(get);
			Log.i(TAG, url + " " + response.getStatusLine().toString());

			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = response.getEntity();
				if (httpEntity != null) {
					InputStream instream = null;
					instream = httpEntity.getContent();
					retorno = GlobalUtil.convertStreamToString(instream);
					instream.close();
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.i(TAG, "ERRO AO CONSULTAR DATA HORA SERVIDOR");
		} finally {
			if (client != null) {
				// Releases the client's connections on every exit path.
				client.getConnectionManager().shutdown();
			}
		}

		return retorno;
	}

	/**
	 * Returns true while verificaTempo is false. Otherwise the first call with nothing stored
	 * saves the current time and returns true. Later calls return true only strictly more than 20
	 * minutes after the stored time: with 10:00:00 stored, a change at 10:15 returns false and
	 * leaves the value, and one at 10:21 returns true and stores 10:21.
	 */
	public boolean podeCadastrarEvento() {
		if(verificaTempo) {
			String dataSharedString = GlobalUtil.getSharedString(context,
					ControlMobileApplication.PREFERENCES_NAME,
					ULTIMA_ALTERACAO_DATA, null);

			Date date = new Date();
			Boolean retorno = false;
			try {

				// SE NÃO EXISTIR NO SHARED CRIA UM NOVO VALOR
				if (dataSharedString == null || dataSharedString.equals("")) {

					String dataAtual = sdf.format(date);

					// SALVA DATA INICIO
					GlobalUtil.setSharedValue(context,
							ControlMobileApplication.PREFERENCES_NAME,
							ULTIMA_ALTERACAO_DATA, dataAtual);
					retorno = true;

				} else {

					Date dataUltimaAlteracao = sdf.parse(dataSharedString);
					Calendar cal = Calendar.getInstance();
					cal.setTime(dataUltimaAlteracao);
					cal.add(Calendar.MINUTE, 20);
					retorno = date.after(cal.getTime());
					// A logged change starts the next 20 minutes.
					if (retorno) {
						GlobalUtil.setSharedValue(context,
								ControlMobileApplication.PREFERENCES_NAME,
								ULTIMA_ALTERACAO_DATA, sdf.format(date));
					}

				}
				if (retorno) {
					return true;
				}

			} catch (Exception e) {
			}
			return false;
		}

		return true;
	}
}
