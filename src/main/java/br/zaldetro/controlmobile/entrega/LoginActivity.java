/*
 * Login screen for the delivery app. A user already saved under "CM_USER" is sent straight to
 * EntregaPrincipalActivity; otherwise a CPF and password form is shown. On confirm, the input is
 * validated and checked in an AsyncTask: first against the server when connected, otherwise, or
 * when the server gives no user, against the local UsuarioDAO store. The login action and APK type
 * of the result decide between opening the main activity, with the user saved and a sync
 * requested, and showing an error panel whose back button rebuilds the form. The fields
 * usuarioLogado and cpf carry state across these steps.
 */
package br.zaldetro.controlmobile.entrega;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.UsuarioDAO;
import br.zaldetro.controlmobile.entrega.controllers.UsuarioController;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.GoogleServicesUtils;
import br.zaldetro.controlmobile.utils.ValidaCPF;
import br.zaldetro.controlmobile.vos.LoginAcoes;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

public class LoginActivity extends AppCompatActivity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks {
	private UsuarioVO usuarioLogado;
	private LinearLayout layoutDonwload;

	public static final String TAG = LoginActivity.class.getCanonicalName();
	private EditText edtCPF, edtSenha;
	private Button btnConfirmar, btnVoltar;
	private TextView msgErro;

	private UsuarioDAO usuarioDAO;
	private UsuarioController ctlUsuario;
	private String cpf;
	/**
	 * This instance both reads the stored user and serializes it for preferences and the activity
	 * extra, so both sides share this date pattern.
	 */
	private Gson gson = new GsonBuilder().setDateFormat(
			"yyyy-MM-dd hh:mm:ss").create();
	private LinearLayout formulario;
	private ImageView image;
	private ImageButton testeConexao;
	/**
	 * Only onResume reads this flag; while it is false, resuming does nothing extra.
	 */
	private boolean instalacaoExecutada;
	private Context context;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ControlMobileEntregaApplication.disableStrictMode();
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getSupportActionBar().hide();
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_login);

		context = this;

		// If a stored user parses, it is passed on unchanged and this activity finishes; a parse
		// failure is swallowed and the form is shown. finish() does not return from onCreate, so
		// the views and offline dialog below are still set up.
		String strUsuario = GlobalUtil.getSharedString(this, ControlMobileApplication.PREFERENCES_NAME, "CM_USER",null);
		if (strUsuario != null) {
			try {
				usuarioLogado = gson.fromJson(strUsuario, UsuarioVO.class);
				Log.i(TAG, "USUARIO JA LOGADO");
				
				Intent i = new Intent(LoginActivity.this, EntregaPrincipalActivity.class);
				i.putExtra("usuarioLogado", strUsuario);
				i.putExtra("sincronizar", false);
				startActivity(i);
				finish();
				
			} catch (Exception e) {
			}
		}

		usuarioDAO = new UsuarioDAO(this);
		ctlUsuario = new UsuarioController(this);

		// bindView calls setContentView itself, so the image and form it finds are the ones the
		// animation below runs on.
		this.bindView();
		this.bindActions();

		/* ANIMAÇÃO DE TELA */
		Animation anim = new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(500);

		image.startAnimation(anim);
		formulario.setAnimation(anim);

		// The dialog appears only when offline and usuarioDAO.semDados() is true; offline with
		// stored data, UsuarioTask can still try a local login.
		if (!GlobalUtil.estaConectado(this) && usuarioDAO.semDados()) {
			LayoutInflater factory = getLayoutInflater();

			final View textEntryView = factory.inflate(R.layout.sem_conexao,
					null);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(textEntryView);
			builder.setPositiveButton("Fechar",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();

						}
					})
					.setNegativeButton("Ver Configurações",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									final Intent i = new Intent(
											Settings.ACTION_WIRELESS_SETTINGS);
									startActivity(i);
								}
							})
					.create();

			builder.show();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// After an install recorded in instalacaoExecutada, the main activity is opened, without
		// extras, only once the action of the user's APK resolves to an intent.
		if (this.instalacaoExecutada) {
			String actionAplicativo = usuarioLogado.getApk().getAction();
			if (GlobalUtil.isIntentAvailable(getApplicationContext(), actionAplicativo)) {
				Intent i = new Intent(LoginActivity.this, EntregaPrincipalActivity.class);
				startActivity(i);
				finish();
			}
		}
	}

	/**
	 * Mostra mensagem de Erro na tela
	 * 
	 * @param mensagem texto (HTML) da mensagem
	 */

	public void mostraMensagemErro(String mensagem) {
		// layout_donwload exists once UsuarioTask.onPreExecute has switched to the progress
		// layout. The back button first puts the login layout into that container, then bindView
		// replaces the whole content view with a fresh login form.
		final LinearLayout llDownload = (LinearLayout) this.findViewById(R.id.layout_donwload);
		llDownload.removeAllViews();
		llDownload.invalidate();

		final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		final View v = inflater.inflate(R.layout.layout_erro, null);
		llDownload.addView(v);
		btnVoltar = (Button) v.findViewById(R.id.btn_voltar);
		msgErro = (TextView) v.findViewById(R.id.text_msg_erro);

		msgErro.setText(Html.fromHtml(mensagem));

		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view = inflater.inflate(R.layout.activity_login, null);
				llDownload.removeAllViews();
				llDownload.invalidate();
				llDownload.addView(view);
				bindView();
				bindActions();
			}
		});

	}

	public void bindView() {
		setContentView(R.layout.activity_login);

		edtCPF = (EditText) findViewById(R.id.edt_login_usuario);
		edtSenha = (EditText) findViewById(R.id.edt_login_senha);
		btnConfirmar = (Button) findViewById(R.id.btn_login_confirmar);
		image = (ImageView) findViewById(R.id.img_logo_login);
		formulario = (LinearLayout) findViewById(R.id.llt_formulario);
		testeConexao = (ImageButton) findViewById(R.id.btn_teste_conexao);

		// Refills the CPF after an error, since the form is rebuilt from scratch and cpf keeps the
		// last value typed.
		if (cpf != null) {
			if (edtCPF != null)
				edtCPF.setText(cpf);
		}

		TextView txtVersao = (TextView) findViewById(R.id.txt_versao);
		if (txtVersao != null) {
			String version = null;
			try {
				// Shows the package's versionName; if the package lookup fails, a fixed "1E" label
				// is shown instead.
				version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
				txtVersao.setText("Versão " + version + " (PRD)");
			} catch (PackageManager.NameNotFoundException e) {
				txtVersao.setText("1E");
			}
		}
	}

	public void bindActions() {
		btnConfirmar.setOnClickListener(new ConfirmarClickListener());

		testeConexao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
			}
		});

	}

	private class ConfirmarClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Validation stops at the first failure with a Toast: empty CPF, CPF rejected by
			// ValidaCPF, then empty password. cpf is stored before the validity check, so even an
			// invalid CPF is refilled when the form is rebuilt.
			String cpf = edtCPF.getText().toString();

			if (cpf == null || cpf.length() == 0) {
				Toast.makeText(getApplicationContext(), "Por favor, forneça o CPF.", Toast.LENGTH_SHORT).show();
				return;
			}

			LoginActivity.this.cpf = cpf;

			if (!ValidaCPF.isCPF(cpf)) {
				Toast.makeText(getApplicationContext(),
						"CPF Informado não é valido.", Toast.LENGTH_SHORT).show();
				return;
			}

			String senha = edtSenha.getText().toString();

			if (senha == null || senha.length() == 0) {
				Toast.makeText(getApplicationContext(),
						"Por favor, forneça a senha", Toast.LENGTH_SHORT).show();
				return;
			}

			// Locale.US keeps uppercasing independent of the device language.
			cpf = cpf.toUpperCase(Locale.US);

			// Each byte of the uppercased password is XORed with 0x17 before being passed to
			// UsuarioTask; for example, 'A' (0x41) becomes 0x56, which is 'V'. Applying the same
			// XOR again restores the original bytes.
			byte[] senhaBytes = senha.toUpperCase(Locale.US).getBytes();
			int i = senhaBytes.length;
			byte cod = 0x17;
			for(int j = 0; j < i; j++){
				senhaBytes[j] ^= cod;
			}
			senha = new String(senhaBytes);

			// The third argument becomes the IMEI. An empty string is passed here, and the
			// "SEM_IMEI" fallback in doInBackground replaces only null.
			new UsuarioTask().execute(cpf, senha, "");

		}

	}

	private class UsuarioTask extends AsyncTask<String, Void, UsuarioVO> {
		private String mensagem;
		private boolean loginOff = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Swapping in the progress layout also supplies layout_donwload, which onPostExecute
			// and mostraMensagemErro use.
			LoginActivity.this.setContentView(R.layout.layout_progresso);
			LoginActivity.this.layoutDonwload = (LinearLayout) LoginActivity.this.findViewById(R.id.layout_donwload);
		}

		@Override
		protected UsuarioVO doInBackground(String... values) {
			if (values.length == 0) {
				return null;
			}
			String cpf = values[0];
			String senha = values[1];
			String imei = values[2];

			mensagem = null;
			UsuarioVO usuario = new UsuarioVO();
			usuario.setUsuario(cpf);
			usuario.setSenha(senha);
			usuario.setImei(imei == null ? "SEM_IMEI" : imei);
			// The registration id from GoogleServicesUtils is sent as the user's chave with the
			// login request.
			usuario.setChave(GoogleServicesUtils.getRegistrationId(LoginActivity.this));
			Log.i(TAG, "tentando logar ");
			UsuarioVO usuarioAutenticado = null;
			// quando esta conectado
			if (GlobalUtil.estaConectado(LoginActivity.this)) {
				try {

					// A null server answer falls back to the local store at once. A network
					// exception leaves the user null and sets a message; the block below then
					// tries locally and keeps that message if local login also fails.
					usuarioAutenticado = ctlUsuario.autenticarUsuarioServidor(usuario);
					if (usuarioAutenticado != null) {
						Log.i(TAG, "Resultado login:" + usuarioAutenticado.getAcaoLogin());
					} else {
						Log.i(TAG, "Tentativa de login online falhou, tentando login local!");
						usuarioAutenticado = usuarioDAO.autenticaUsuarioLocal(usuario);
						
					}

				} catch (UnknownHostException e) {
					mensagem = "Erro de DNS, não foi possível resolver o domínio. Verifique as configurações da rede wifi ou do pacote de dados";
				} catch (SocketTimeoutException e) {
					mensagem = "Não foi possível acesssar o servidor. Verifique as configurações da rede wifi ou do pacote de dados.";
				} catch (ConnectException e) {
					mensagem = "Não foi possível acesssar o servidor. Verifique as configurações da rede wifi ou do pacote de dados";
				} catch (Exception e) {
					mensagem = "Erro ao tentar logar, não foi possível comunicar com o servidor. Verifique as configurações da rede wifi ou do pacote de dados";
				}
				// sem usuario autenticado, tenta mais uma vez localmente
				if (usuarioAutenticado == null) {
					usuarioAutenticado = usuarioDAO.autenticaUsuarioLocal(usuario);
					if (usuarioAutenticado == null && mensagem == null)
						mensagem = "Usuário não encontrado.";
					return usuarioAutenticado;
				}
				LoginActivity.this.usuarioLogado = usuarioAutenticado;

			} else {
				// Tenta autenticar localmente
				usuarioAutenticado = usuarioDAO.autenticaUsuarioLocal(usuario);
				if (usuarioAutenticado != null){
					// loginOff marks a login that came only from the local store, so onPostExecute
					// does not save the user again.
					loginOff = true;
					Log.i(TAG, "logou offline");
				}else{
					if(mensagem== null){
						mensagem = "Usuário não encontrado.";
					}
					Log.i(TAG, "usuario nao existe para logar offline");
				}
			}
			return usuarioAutenticado;
		}

		@Override
		protected void onPostExecute(final UsuarioVO usuario) {

			super.onPostExecute(usuario);

			LoginActivity.this.usuarioLogado = usuario;
			layoutDonwload.setVisibility(LinearLayout.VISIBLE);

			if (usuario != null) {
				// A null message becomes "" so the action text can be appended to it. SUCESSO
				// clears any earlier text: a timeout message followed by a local success ends as
				// "". An action not listed here leaves the text as it was.
				mensagem = mensagem != null?mensagem:"";
				if (usuario.getAcaoLogin().equals(LoginAcoes.NAO_ENCONTRADO.toString())) {
					mensagem += "Esse usuário não foi encontrado";
				} else if (usuario.getAcaoLogin().equals(LoginAcoes.SENHA_INCORRETA.toString())) {
					mensagem += "A Senha está incorreta";
				} else if (usuario.getAcaoLogin().equals(LoginAcoes.BLOQUEIO_IMEI.toString())) {
					mensagem += "Você não pode acessar nesse aparelho";
				} else if (usuario.getAcaoLogin().equals(LoginAcoes.BLOQUEIO_USUARIO.toString())) {
					mensagem += "Acesso negado.";
				} else if (usuario.getAcaoLogin().equals( LoginAcoes.SUCESSO.toString())) {
					mensagem = "";
				}
			}
			
			
			// This check runs after the action check and overrides the message. A successful login
			// with no APK, or with an APK type other than TIPO_APK, still ends on the error panel.
			if(LoginActivity.this.usuarioLogado != null){
				if (LoginActivity.this.usuarioLogado.getApk() != null && LoginActivity.this.usuarioLogado.getApk().getTipoApk() != null) {
					if (!LoginActivity.this.usuarioLogado.getApk().getTipoApk().equals(ControlMobileEntregaApplication.TIPO_APK)) {
						mensagem = "Você não tem permissão para acessar o aplicativo de Entregas.";
					}
				} else {
					mensagem = "Você não possui aplicativo associado ao seu usuário entre em contato com o Gestor.";
				}
			}
			
			// When usuario is non-null, the message is never null here, so success means the
			// message is exactly "". When usuario is null, doInBackground has already set a
			// message on each path that tried a login.
			if ((usuario != null && mensagem == null) || (mensagem.equals(""))) {
				if (!(loginOff)){
					// Offline results came from the local store already, so only online logins are
					// saved through the DAO.
					usuarioDAO.salvarUsuario(usuario);
				}
				
				
				GlobalUtil.setSharedValue(LoginActivity.this.context, ControlMobileApplication.PREFERENCES_NAME,"CM_USER", gson.toJson(usuario));
				
				Intent i = new Intent(LoginActivity.this.context, EntregaPrincipalActivity.class);
				i.putExtra("usuarioLogado", gson.toJson(usuario));
				// Here sincronizar is true, unlike the stored-user start in onCreate and the
				// EntregasReceiver start, which both pass false.
				i.putExtra("sincronizar", true);
				LoginActivity.this.startActivity(i);
				
				finish();
			} else {
				mostraMensagemErro(mensagem);

			}

		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position) {
		
	}

}
