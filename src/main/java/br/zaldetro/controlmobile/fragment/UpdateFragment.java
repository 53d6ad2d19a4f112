/*
 * Shows the pending app update stored in shared preferences and, on request, downloads and
 * installs it. bindViews parses the AplicativoVO JSON saved under CM_NOVA_VERSAO_APK and sends the
 * user home when there is none or when its version is not newer than the installed one. Otherwise
 * it shows both versions and the release notes. The update button runs InstalarVersaoTask, which
 * downloads the APK into the app's files directory under a progress dialog and a partial wake
 * lock, checks its MD5 against the expected digest, and hands the file to the system installer.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.AplicativoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateFragment extends Fragment {

	public static final String TAG = UpdateFragment.class.getName();

	private UsuarioVO usuario;
	private Integer containerId;
	private Context context;
	/**
	 * Installed package info, read in onActivityCreated; bindViews uses it for the current-version
	 * label.
	 */
	private PackageInfo info;

	private TextView txtDescricaoVersao;
	private TextView txtNovaVersao;
	private TextView txtVersaoAtual;
	private Button btnAtualizar;
	private Button btnVoltar;
	/**
	 * Fragment shown by the back button; it is passed into newInstance rather than created here.
	 */
	private Fragment fragmentHome;
	/**
	 * When true, the back button is hidden and the update button reads ATUALIZAR AGORA.
	 */
	private boolean wifi;

	public static UpdateFragment newInstance(UsuarioVO usuario,
			Integer containerId,boolean wifi,Fragment fragment) {
		UpdateFragment fragUpdate = new UpdateFragment();
		
		fragUpdate.setUsuarioLogado(usuario);
		fragUpdate.setContainerId(containerId);
		fragUpdate.setWifi(wifi);
		fragUpdate.setFragmentHome(fragment);

		return fragUpdate;
	}

	private void setFragmentHome(Fragment fragmentHome) {
		this.fragmentHome = fragmentHome;
	}

	public void setWifi(boolean wifi) {
		this.wifi = wifi;
	}

	private void setContainerId(Integer containerId) {
		this.containerId = containerId;
	}

	private void setUsuarioLogado(UsuarioVO usuario) {
		this.usuario = usuario;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		context = inflater.getContext();
		if (containerId == null)
			containerId = getId();
		if (usuario == null || usuario.getIdUsuario() == null)
			usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());

		return inflater.inflate(R.layout.fragment_update, container, false);
	}



	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// bindViews runs before bindActions so the buttons are found before listeners are
		// attached; any exception here is only logged.
		try {
			info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			bindViews();
			bindActions();
			
			if(wifi){
				btnVoltar.setVisibility(View.GONE);
				btnAtualizar.setText("ATUALIZAR AGORA");
			}
		} catch (Exception ex) {
			Log.e(TAG, "ERRO AO ACESSAR ATUALIZACOES");
		}
	}

	private void bindViews() {
		AplicativoVO vo = null;
		String nvApk = null;
		
		try {
			
			// The expected update is a JSON AplicativoVO saved earlier; the null default means no
			// update is stored.
			nvApk = GlobalUtil.getSharedString(context, ControlMobileApplication.PREFERENCES_NAME, "CM_NOVA_VERSAO_APK", null);
			
			vo = new GsonBuilder().create().fromJson(
					nvApk,
					AplicativoVO.class);
			
			if(nvApk ==null ||vo == null ){
				GlobalUtil.alerta(getActivity(), getActivity(), true,
						"Atualização não disponível ou já foi realizada. Sincronize seus dados e tente novamente mais tarde!");
				GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
				// Returning here skips the view lookup, so both buttons stay null and bindActions
				// attaches no listeners.
				return;
			}
			
			PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// Only a strictly newer versionCode is offered: with 15 installed, a stored version of
			// 15 goes home, while 16 shows this screen.
			if (vo.getVersao() <= info.versionCode) {
				
				GlobalUtil.alerta(getActivity(), getActivity(), true,
						"Atualização já foi realizada. Sincronize seus dados!");
				
				GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
				
				return;
								
			}
		} catch (Exception ex) {
			// falhas aqui seguem para o binding das views
		}

		// Recupera as views
		txtDescricaoVersao = (TextView) getView().findViewById(
				R.id.update_descricao_versao);
		txtNovaVersao = (TextView) getView().findViewById(
				R.id.update_versao_nova);
		txtVersaoAtual = (TextView) getView().findViewById(
				R.id.update_versao_atual);
		btnAtualizar = (Button) getView().findViewById(R.id.update_btn_atualizar);
		btnVoltar = (Button) getView().findViewById(R.id.update_btn_voltar);

		// vo is still null only when parsing failed in the try above; the labels then keep their
		// layout text.
		if (vo != null) {
			String descricao = vo.getObservacao();
			// The release note is rendered as HTML, with a separator appended below it.
			descricao += "<br><br><strong>***</strong>";
			txtVersaoAtual.setText(info.versionName + " (" + info.versionCode
					+ ")");
			txtNovaVersao.setText(vo.getNomeVersao() + " (" + vo.getVersao()
					+ ")");
			txtDescricaoVersao.setText(Html.fromHtml(descricao));
		}
	}

	private void bindActions() {

		// Ação de atualizar versao.
		if (btnAtualizar != null) {
			btnAtualizar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Without a user or context the download can't be built, so the activity is
					// closed instead.
					if(usuario == null || context == null){
						UpdateFragment.this.getActivity().finish();
						return;
					}
					
					new InstalarVersaoTask(usuario,context).execute();
					

				}
			});
		}

		if (btnVoltar != null) {
			btnVoltar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					FragmentTransaction transaction = UpdateFragment.this
							.getFragmentManager().beginTransaction();
					transaction.addToBackStack(null);
					// Shows the fragment given to newInstance in the same container and keeps this
					// screen on the back stack.
					transaction.replace(containerId, fragmentHome, null)
							.commit();

				}
			});

		}

	}

	/**
	 * Runs the download and checksum on a worker thread, between the progress dialog opened in
	 * onPreExecute and the install step in onPostExecute.
	 */
	public class InstalarVersaoTask extends AsyncTask<Void, Integer, String> {
		private final UsuarioVO usuarioLogado;
		private final Context contextIns;
		private PowerManager.WakeLock mWakeLock;
		private ProgressDialog mPDialog;

		public InstalarVersaoTask(UsuarioVO usuario, Context context) {
			this.usuarioLogado = usuario;
			this.contextIns = context;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mPDialog = new ProgressDialog(contextIns);

			mPDialog.setMessage("Baixando nova versão...");
			mPDialog.setIndeterminate(false);
			mPDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mPDialog.setMax(100);
			mPDialog.setProgress(0);
			
			mPDialog.setCancelable(false);
			mPDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			PowerManager pm = (PowerManager) contextIns
					.getSystemService(Context.POWER_SERVICE);
			// The partial wake lock keeps the CPU running during the download even if the screen
			// turns off; onPostExecute or onCancelled releases it.
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
					getClass().getName());
			mWakeLock.acquire();
			mPDialog.show();

			Log.i(getClass().getSimpleName(), "Constructor done");
		}

		@Override
		protected String doInBackground(Void... voids) {
			String md5 = "";
			HttpClient client = null;
			try {

				// The download starts only when the expected digest is non-empty. The result stays
				// empty, which means failure, unless the whole file was written.
				if (!usuario.getApk().getMd5().equals(md5))
				{
					

			        client = new DefaultHttpClient();
				    String url = ConstanteServidorUtil.endereco("https://storage.example/apk/")
				    		+ usuarioLogado.getApk().getIdApk() + ".apk";

				    HttpGet get = new HttpGet(url);
				    HttpResponse response = client.execute(get);

				    int resposeCode = response.getStatusLine().getStatusCode();
				    // Any status other than 200 returns an empty string, which onPostExecute
				    // reports as a failed install.
				    if (resposeCode != 200)
				    {
				        Log.e(TAG,url+" nao acessivel no momento.");

				        return "";
				    }

				    Log.i(TAG, url + " "+response.getStatusLine().toString());

				    HttpEntity entity = response.getEntity();

				    if(entity != null)
				    {  
				        long contentLength = entity.getContentLength();
				        InputStream is = entity.getContent();

				        FileOutputStream fos = null;
				        try {
				            // Each run overwrites the same cm.apk in the app's private files
				            // directory.
				            fos = new FileOutputStream(new File(contextIns.getFilesDir(),"cm.apk"));
				            byte[] buffer = new byte[1024];
				            int read, totalRead = 0;
				            while((read = is.read(buffer)) != -1){
				                // A cancelled task stops mid-download and returns null; AsyncTask
				                // then calls onCancelled instead of onPostExecute.
				                if(isCancelled()) {
				                    return null;
				                }
				                totalRead += read;
				                if(contentLength > 0) {
				                    // Percent for the 0-100 dialog: 512 of 2048 bytes gives 512 *
				                    // 100 / 2048 = 25. The long multiply keeps the product from
				                    // overflowing int, and an unknown length (-1) skips updates.
				                    publishProgress((int) (totalRead * 100L/contentLength));
				                }
				                fos.write(buffer, 0, read);
				            }
				        } finally {
				            if (fos != null) {
				                fos.close();
				            }
				            is.close();
				        }
				        // The expected digest is returned only after the stream ends and both
				        // streams are closed.
				        md5 = usuarioLogado.getApk().getMd5();
				    }
				}

			} catch (Exception ex) {
				Log.e(TAG, "NAO FOI BAIXADO. " + ex.getMessage());
			} finally {
				if (client != null) {
					// The connection manager is shut down on every path, including errors.
					client.getConnectionManager().shutdown();
				}
			}

			return md5;
		}

		@Override
		protected void onPostExecute(String md5) {
			super.onPostExecute(md5);
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			if (md5 != null && !md5.equals("")) {
				try {
					File fileCertDigital = new File(contextIns.getFilesDir(),
							"cm.apk");
					String md5Apk = getMD5Checksum(fileCertDigital
							.getAbsolutePath());
					// The computed digest is upper-cased before comparing, so the expected one
					// must be upper-case hex; a mismatch stops before the installer starts.
					if (md5Apk.toUpperCase(Locale.US).equals(md5) == false) {
											
						mPDialog.dismiss();
						GlobalUtil
								.alerta(getActivity(),
										getActivity(),
										false,
										"O DONWLOAD NÃO FOI CONCLUIDO CORRETAMENTE!",
										1);
						return;
					}

				}  catch (Exception e) {
					mPDialog.dismiss();
					GlobalUtil
							.alerta(getActivity(),
									getActivity(),
									false,
									"O DONWLOAD NÃO FOI CONCLUIDO CORRETAMENTE!",
									1);
					e.printStackTrace();
					return;
				}

				try {
					String cmd = "chmod 644 "
							+ new File(contextIns.getFilesDir(), "cm.apk")
									.getAbsolutePath();
					// A chmod failure is only printed, and the install still goes ahead.
					Runtime.getRuntime().exec(cmd);
				} catch (IOException e) {
					e.printStackTrace();
				}
				mPDialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// From Android 7 on, a file:// URI handed to another app throws, so the installer
				// reads the file through the app's FileProvider. Before that, the installer takes
				// only a file:// URI, to the file made readable above.
				if (Build.VERSION.SDK_INT >= 24) {
					intent.setDataAndType(
							FileProvider.getUriForFile(contextIns, contextIns.getPackageName() + ".arquivos",
									new File(contextIns.getFilesDir(), "cm.apk")),
							"application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					intent.setDataAndType(
							Uri.fromFile(new File(contextIns.getFilesDir(),
									"cm.apk")),
							"application/vnd.android.package-archive");
				}
				startActivity(intent);
			} else {
				
				// Reached when md5 is null or empty: no expected digest, a non-200 status, no
				// response body, or an exception during the download.
				mPDialog.dismiss();
				GlobalUtil
						.alerta(getActivity(),
								getActivity(),
								false,
								"NÃO FOI POSSIVEL REALIZAR A INSTALAÇÃO DA NOVA VERSÃO!",
								1);
			}

		}

		@Override
		protected void onCancelled(String md5) {
			super.onCancelled(md5);
			// Cancellation skips onPostExecute, so the wake lock has to be released here too.
			if (mWakeLock != null && mWakeLock.isHeld()) {
				mWakeLock.release();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mPDialog.setProgress(progress[0]);
		}
		
		/**
		 * Feeds the file to MD5 in 1 KB blocks until read returns -1; a zero-byte read adds
		 * nothing.
		 */
		public byte[] createChecksum(String filename) throws Exception {
	        InputStream fis = new FileInputStream(filename);

	        byte[] buffer = new byte[1024];
	        MessageDigest complete = MessageDigest.getInstance("MD5");
	        int numRead;
	        do {
	            numRead = fis.read(buffer);
	            if (numRead > 0) {
	                complete.update(buffer, 0, numRead);
	            }
	        } while (numRead != -1);
	        fis.close();
	        return complete.digest();
	    }

	    public String getMD5Checksum(String filename) throws Exception {
	        byte[] b = createChecksum(filename);
	        String result = "";
	        for (int i = 0; i < b.length; i++) {
	            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 to
	            // leave a zero-padded pair. For example, byte 0x0a gives 10 + 256 = 266, which is
	            // hex "10a" and becomes "0a". The result is lower-case.
	            result += Integer.toString((b[i] & 0xff) + 0x100, 16).substring(1);
	        }
	        return result;
	    }

	}
}
