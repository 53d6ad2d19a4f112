/*
 * Takes a logged-in user handed over as JSON in a broadcast and stores it in shared preferences.
 * Unless the broadcast marks an update, it also saves the user through UsuarioDAO, opens
 * EntregaPrincipalActivity and starts a full sync. Intents without a "CM_USER" extra are ignored.
 * A JSON parse failure is logged and ends the call before anything is written.
 */
package br.zaldetro.controlmobile.entrega;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.UsuarioDAO;
import br.zaldetro.controlmobile.entrega.services.SincronizacaoService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class EntregasReceiver extends BroadcastReceiver {
	private static final String TAG = "ENTREGAS RECEIVER";
	/**
	 * Recebe o usuario logado (JSON em "CM_USER") e o guarda nas preferencias.
	 **/
	@Override
	public void onReceive(Context context, Intent intent) {
		Gson gson  = new GsonBuilder()
						.create();
		
		Bundle bundle = intent.getExtras();
		if ((bundle != null) &&(bundle.containsKey("CM_USER")) ){
			UsuarioVO usuarioLogado  = null;
			try {
				String strUsuario = bundle.getString("CM_USER");		
				usuarioLogado = gson.fromJson(strUsuario, UsuarioVO.class);
			}catch (Exception e) {
				Log.e("Control Mobile", e.getLocalizedMessage());
				return;
			}
			
			if(usuarioLogado != null){
				// The user is stored re-serialized by Gson rather than as the received string.
				// LoginActivity reads this same key at startup to skip the login screen.
				GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", gson.toJson(usuarioLogado));
				GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME,"QUESTIONARIOS_PREF", usuarioLogado.getQuestionarios());
				
				// Em uma atualizacao o usuario nao e salvo novamente
				if(bundle.containsKey("CM_USER_UPDATE")){
					android.util.Log.i(TAG,"Usuario atualizado.");
				}else{				
					UsuarioDAO usuarioDAO = new UsuarioDAO(context);
					// The main screen and the sync start only when the DAO reports the save
					// succeeded; a failed save leaves just the preferences written.
					if(usuarioDAO.salvarUsuario(usuarioLogado)){
						Intent ativity = new Intent();
						// A receiver context has no activity task of its own, so Android requires
						// FLAG_ACTIVITY_NEW_TASK to start an activity from it.
						ativity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						ativity.setClass(context, EntregaPrincipalActivity.class);
						ativity.putExtra("usuarioLogado", gson.toJson(usuarioLogado));
						// The sync is requested separately through SincronizacaoService just
						// below, so the activity is told not to sync itself.
						ativity.putExtra("sincronizar", false);
						context.startActivity(ativity);
						
						Intent it = new Intent(context, SincronizacaoService.class);
						it.putExtra("acoes", new String[]{"SINCRONIZAR_TUDO"});
						context.startService(it);		
					}
				}
				br.zaldetro.controlmobile.utils.Log.w(TAG,"Recebi o login usuario:"+usuarioLogado.getNome());
			}else{
				br.zaldetro.controlmobile.utils.Log.e("Control Mobile","NENHUM USUARIO LOGADO.");
			}
		}
	}

}
