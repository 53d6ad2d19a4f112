/*
 * Hosts Camera2BasicFragment and first checks the photo limit. It reads the logged-in user, an
 * optional visit and an "evento" flag from the intent extras. The user's company sets the maximum
 * number of photos. When the visit already holds that many, the fragment opens only after the user
 * confirms replacing the last photo; otherwise it opens straight away. Without a visit, the
 * fragment opens for an event with no limit check.
 */
package br.zaldetro.controlmobile.activity.camera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

public class Camera2Activity extends Activity {
	public static final int RESULT_FOTO = 816;
	public static final int REQUEST_FOTO = 815;
	/**
	 * Starts false and becomes true only through the confirmation dialog; it is passed to the
	 * fragment.
	 */
	private boolean substituirUltimaFoto;
	@SuppressWarnings("unused")
	private boolean evento;
	private Context context;
	private UsuarioVO usuarioLogado;
	private VisitaVO visita;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		final Bundle extras = getIntent().getExtras();
		this.setContentView(R.layout.activity_camera_basic);
		if (extras != null) {
			if (extras.containsKey("usuario")) {
				this.usuarioLogado = (UsuarioVO) extras.getSerializable("usuario");
				this.visita = (VisitaVO) extras.getSerializable("visita");
				if (extras.containsKey("evento")) {
					this.evento = extras.getBoolean("evento");
				} else {
					this.evento = false;
				}
			}
		}
		// The fragment is added only on first creation. On recreation the fragment manager
		// restores the existing fragment into the container set above.
		if (savedInstanceState == null) {
			int numeroMaximoFotos = this.usuarioLogado.getEmpresa().getMaximoFoto();
			if (this.visita != null) {
				// A null photo count counts as 0. With a maximum of 5, a visit holding 5 photos
				// asks for confirmation, and one holding 4 opens the camera directly.
				int numeroFotos =  this.visita.getQtdFoto() != null ? this.visita.getQtdFoto() : 0;
				if (numeroFotos >= numeroMaximoFotos) {
					confirmaSubstituicaoFoto();
				} else {
					getFragmentManager().beginTransaction().replace(R.id.container, Camera2BasicFragment.newInstance(this.usuarioLogado, this.visita, substituirUltimaFoto)).commit();
				}
			} else {
				// With no visit, the flow is treated as an event: the fragment gets a null visit
				// and no replace flag.
				evento = true;
				getFragmentManager().beginTransaction().replace(R.id.container, Camera2BasicFragment.newInstance(this.usuarioLogado, null, false)).commit();
			}
		}
	}

	/**
	 * Choosing "Sim" opens the camera in replace mode. Choosing "Não" closes the activity without
	 * ever adding the fragment. The dialog cannot be cancelled, so one of the two buttons must be
	 * chosen.
	 */
	private void confirmaSubstituicaoFoto() {
		AlertDialog alerta = new AlertDialog.Builder(context).create();
		alerta.setTitle("Substituir foto?");
		alerta.setMessage("A quantidade de fotos permitida foi excedida, deseja substituir a última foto?");
		alerta.setCancelable(false);
		alerta.setButton(DialogInterface.BUTTON_POSITIVE, "Sim", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				substituirUltimaFoto = true;
				getFragmentManager().beginTransaction().replace(R.id.container, Camera2BasicFragment.newInstance(usuarioLogado, visita, substituirUltimaFoto)).commit();
			}
		});
		alerta.setButton(DialogInterface.BUTTON_NEGATIVE, "Não", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				substituirUltimaFoto = false;
				finish();
			}
		});
		alerta.setIcon(R.drawable.ic_warning);
		alerta.show();
	}
}
