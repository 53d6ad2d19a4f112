package br.zaldetro.controlmobile.utils;

import android.app.Activity;
import android.content.Context;

import java.io.IOException;

import br.zaldetro.controlmobile.services.UsuarioService;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Registro do aparelho no servico de mensagens do Google (push): o identificador fica nas
 * preferencias do app (ConstanteServidorUtil.PROPERTY_REG_ID) e e enviado ao servidor.
 */
public class GoogleServicesUtils {

	private static final String TAG = "Control Mobile [Google Services]";

	/** Verifica se o Google Play Services esta disponivel no aparelho. */
	public static boolean checkPlayServices(Activity activity) {
		int resultado = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
		if (resultado != ConnectionResult.SUCCESS) {
			Log.e(TAG, "GOOGLE PLAY SERVICES INDISPONIVEL: " + resultado);
			return false;
		}
		return true;
	}

	/** Devolve o identificador guardado; sem ele, registra o aparelho e guarda o novo. */
	public static String registraAplicativoGCM(Context context) {
		String regId = getRegistrationId(context);
		if (regId.isEmpty()) {
			try {
				regId = GoogleCloudMessaging.getInstance(context).register(ConstanteServidorUtil.GCM_SENDER_ID);
				storeRegistrationId(context, regId);
				Log.i(TAG, "APARELHO REGISTRADO NO GCM");
			} catch (IOException e) {
				Log.e(TAG, "FALHA AO REGISTRAR NO GCM: " + e.getMessage());
			}
		}
		return regId;
	}

	public static void storeRegistrationId(Context context, String regId) {
		ConstanteServidorUtil.getPreferences(context).edit()
				.putString(ConstanteServidorUtil.PROPERTY_REG_ID, regId).commit();
	}

	/** Identificador guardado, ou "" quando o aparelho ainda nao foi registrado. */
	public static String getRegistrationId(Context context) {
		return ConstanteServidorUtil.getPreferences(context).getString(ConstanteServidorUtil.PROPERTY_REG_ID, "");
	}

	/** Envia ao servidor o identificador do aparelho para o usuario (registrando-o quando preciso). */
	public static void enviaRegId(Context context, UsuarioVO usuario) {
		String regId = registraAplicativoGCM(context);
		new UsuarioService(context).enviaTokenFCM(usuario.getIdUsuario().intValue(), regId);
	}
}
