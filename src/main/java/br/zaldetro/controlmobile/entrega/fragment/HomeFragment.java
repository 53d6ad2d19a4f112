/*
 * Home screen for the delivery flow. It fills header fields (greeting, company, free disk space,
 * time since the last sync) and fills one activity box with a single panel chosen from state: the
 * selected-load panel, a pending-trip panel, or an idle panel with delivery shortcuts.
 * onActivityCreated binds views, drawables and DAOs before calling atualizaInformacoes, which
 * reads those fields, so that order must be kept. Buttons navigate by replacing fragments in a
 * container and adding them to the back stack. The barcode button starts a reader activity whose
 * result returns through onActivityResult and a confirmation dialog before the delivery form
 * opens.
 */
package br.zaldetro.controlmobile.entrega.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.activity.CameraActivity;
import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.dao.TipoTransporteDAO;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.activity.BarcodeReaderActivity;
import br.zaldetro.controlmobile.entrega.dialog.ConfirmarQRRomaneio;
import br.zaldetro.controlmobile.entrega.vo.CargaVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaVO;
import br.zaldetro.controlmobile.fragment.DeslocamentoFragment;
import br.zaldetro.controlmobile.fragment.MensagemFragment;
import br.zaldetro.controlmobile.fragment.UpdateFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.DeslocamentoVO;
import br.zaldetro.controlmobile.vos.TipoTransporteVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.io.File;
import java.io.FileFilter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment {

	public static final String TAG = HomeFragment.class.getName();
	private UsuarioVO usuarioLogado;
	private CargaVO cargaAtiva;
	private EntregaVO ultimaEntrega;
	private FragmentTransaction ft;
	private boolean deslocamentoAtivo;
	/**
	 * Id of the layout container whose fragment is replaced when navigating. It is written to the
	 * saved state and read back in onViewStateRestored, so click handlers still have it after the
	 * fragment is recreated.
	 */
	private Integer containerId;
	/**
	 * Status dots loaded once in onActivityCreated and shared by the disk-space icon and the sync
	 * icon.
	 */
	private Drawable bolinhaVermelha, bolinhaVerde, bolinhaAmarela;
	private LinearLayout boxAtividade;
	private TextView txtDisco;
	private ImageView icoStatusEspaco, icoStatusSincronizar;
	private TextView txtDataSincronizacao;
	private TextView txtOla, txtQtdMensagens, txtEmpresa, txtQtdVisitas;
	private LinearLayout novaVersaoAviso;
	private TipoTransporteDAO tipoTransporteDAO;
	private DeslocamentoDAO deslocamentoDAO;

	public HomeFragment() {
		super();
	}

	/**
	 * Stores the user and container in the argument Bundle and also directly in the fields. The
	 * rest of the class reads the fields, not the arguments.
	 */
	public static HomeFragment newInstance(final UsuarioVO usuario, final Integer containerId) {
		Bundle args = new Bundle();
		args.putSerializable("usuarioLogado", usuario);
		args.putInt("containerId", containerId);
		HomeFragment fragment = new HomeFragment();
		fragment.setUsuario(usuario);
		fragment.setArguments(args);
		fragment.setContainerId(containerId);
		return fragment;
	}

	private void setContainerId(final Integer containerId) {
		this.containerId = containerId;
	}

	/**
	 * Turns on the host's indeterminate progress indicator before the normal create step. The cast
	 * requires the fragment to be hosted by an AppCompatActivity.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_home_entregas, container, false);
		return (view);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Falls back to the user kept by GlobalUtil when none was passed in. If that is also null,
		// the activity is finished at the end of this method.
		if (usuarioLogado == null)
			usuarioLogado = GlobalUtil.getUsuarioLogado(getActivity());

		txtOla = (TextView) getView().findViewById(R.id.txtOla);
		txtQtdMensagens = (TextView) getView().findViewById(R.id.txtQtdMensagens);
		txtQtdVisitas = (TextView) getView().findViewById(R.id.txtQtdVisitas);
		txtDataSincronizacao = (TextView) getView().findViewById(R.id.txtDataSincronizacao);
		icoStatusSincronizar = (ImageView) getView().findViewById(R.id.icoStatusSincronizar);

		txtDisco = (TextView) getView().findViewById(R.id.txtDisco);
		icoStatusEspaco = (ImageView) getView().findViewById(R.id.icoStatusEspaco);
		txtEmpresa = (TextView) getView().findViewById(R.id.txtEmpresa);
		deslocamentoDAO = new DeslocamentoDAO(getActivity());
		tipoTransporteDAO = new TipoTransporteDAO(getActivity());

		boxAtividade = (LinearLayout) getView().findViewById(R.id.box_home);

		bolinhaVermelha = getResources().getDrawable(R.drawable.circulo_vermelho);
		bolinhaVerde = getResources().getDrawable(R.drawable.circulo_verde);
		bolinhaAmarela = getResources().getDrawable(R.drawable.circulo_amarelo);

		// The disk text is split into a two-character unit suffix and a numeric prefix, and the
		// prefix must be a plain integer. For example, "120MG" gives prefix 120, which is below
		// 150, so the icon turns yellow. "60MG" passes both tests, and the second test overwrites
		// yellow with red. Any other suffix leaves the icon as the layout defines it.
		String site = GlobalUtil.avaiableDiskSpace(getActivity());
		String ultimosDoisCaracteres = site.substring(site.length() - 2);
		String primeiros = site.substring(0, site.length() - 2);
		if (ultimosDoisCaracteres.trim().toUpperCase().equals("MG")) {
			if (Integer.valueOf(primeiros).intValue() < 150)
				icoStatusEspaco.setBackgroundDrawable(bolinhaAmarela);

			// Kept after the yellow check so that the stricter threshold wins when both apply.
			if (Integer.valueOf(primeiros).intValue() < 80)
				icoStatusEspaco.setBackgroundDrawable(bolinhaVermelha);
		}

		txtDisco.setText(site);

		// Remove every fragment except this one and the navigation drawer
		List<Fragment> fragments = getFragmentManager().getFragments();
		ft = getFragmentManager().beginTransaction();
		final int size = fragments.size();
		// Removals are only queued in ft and take effect after commit, so the indices walked here
		// stay valid during the loop.
		for (int i = 0; i < size; i++) {
			Fragment fragment = fragments.get(i);
			if (fragment == null) {
				ft.remove(fragments.get(i));
			} else if (!(fragment instanceof HomeFragment) && !fragments.get(i).getClass().getName().contains("NavigationDrawerFragment")) {
				ft.remove(fragments.get(i));
			}
		}
		// commit schedules the transaction to run later on the main thread rather than applying it
		// immediately.
		ft.commit();

		// Runs before the null-user check below. With a null user, the calls inside
		// atualizaInformacoes throw, its catch absorbs the exception, and the activity is then
		// finished.
		atualizaInformacoes();

		if (usuarioLogado != null) {
			// Writes the user and company ids as strings into the app's named preferences. Both
			// ids must be non-null here.
			GlobalUtil.setSharedValue(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "ACRA_ID_USUARIO", usuarioLogado.getIdUsuario().toString());
			GlobalUtil.setSharedValue(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "ACRA_ID_EMPRESA", usuarioLogado.getIdEmpresa().toString());
		} else
			getActivity().finish();
	}

	/**
	 * View.inflate appends to boxAtividade, so the box is emptied first; otherwise each refresh
	 * would stack another panel. The catch logs and ends the refresh at the first failure, so
	 * limpezaDeDados is skipped if anything before it throws.
	 */
	public void atualizaInformacoes() {
		// Runs on every refresh and sits outside the try, so an exception thrown by the permission
		// checks is not absorbed by the catch below.
		solicitaPermissaoGPS();

		try {
			txtOla.setText("Bem vindo, " + GlobalUtil.getNomeTela(usuarioLogado.getNome()));
			txtEmpresa.setText(usuarioLogado.getEmpresa().getNomeFantasia());

			boxAtividade.removeAllViews();
			mostraBoxAtivo();

			limpezaDeDados();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void mostraBoxAtivo() {

		// This query sits outside the local try, so a DAO failure propagates to the catch in
		// atualizaInformacoes and no panel is inflated.
		final DeslocamentoVO deslocamentoPendente = deslocamentoDAO.buscaDeslocamentoPendente(usuarioLogado.getIdUsuario());

		try {
			// The pattern must match the stored ULTIMA_SINCRONIZACAO text. A parse failure lands
			// in the catch, which shows "Sem sincr." without changing the icon.
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
			String ultimaSincronizacao = GlobalUtil.getSharedString(getActivity(), ControlMobileApplication.PREFERENCES_NAME, "ULTIMA_SINCRONIZACAO", null);
			if (ultimaSincronizacao != null) {
				String tempo = GlobalUtil.convertDateParaTempo(sdf.parse(ultimaSincronizacao));
				// The relative-time text is split on spaces so its leading number can be read.
				// Text containing "dia" turns the icon red. Text containing "hora" turns it yellow
				// only when the first word is above 5, so "7 horas" gives yellow while "3 horas"
				// leaves the icon unchanged. The first word must parse as an integer, or the catch
				// runs.
				String[] div = tempo.split(" ");
				if (tempo.indexOf("dia") > -1)
					icoStatusSincronizar.setBackgroundDrawable(bolinhaVermelha);
				else if (tempo.indexOf("hora") > -1 && Integer.valueOf(div[0]).intValue() > 5)
					icoStatusSincronizar.setBackgroundDrawable(bolinhaAmarela);
				txtDataSincronizacao.setText(tempo.trim());
			} else {
				icoStatusSincronizar.setBackgroundDrawable(bolinhaVermelha);
				txtDataSincronizacao.setText("Sem sincr.");
			}
		} catch (Exception e) {
			txtDataSincronizacao.setText("Sem sincr.");
			e.printStackTrace();
		}

		// Exactly one panel is inflated, in this order of precedence: active load, then pending
		// trip, then the idle panel.
		if (cargaAtiva != null) {
			View.inflate(getActivity(), R.layout.box_carga_selecionada, boxAtividade);
		} else if (deslocamentoPendente != null) {
			mostraDeslocamentoAtivo(deslocamentoPendente);
		} else {
			mostraBoxSemAtividades();
		}

	}

	/**
	 * Inflates the trip panel into boxAtividade, which lies inside this fragment's view, so its
	 * child views are found through getView(). The transport type returned by the DAO must be
	 * non-null because its name and ticket flag are read directly.
	 */
	private void mostraDeslocamentoAtivo(final DeslocamentoVO deslocamento) {
		View.inflate(getActivity(), R.layout.box_deslocamento, boxAtividade);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
		final TipoTransporteVO tipoTransporte = tipoTransporteDAO.buscaPorId(deslocamento.getIdTipoTransporte());
		TextView txtTipo = (TextView) getView().findViewById(R.id.box_deslocamento_tipo);
		TextView txtInicio = (TextView) getView().findViewById(R.id.box_deslocamento_inicio);
		TextView txtMsgFoto = (TextView) getView().findViewById(R.id.box_deslocamento_msg_foto);
		ImageButton btnDeslocamentoInfo = (ImageButton) getView().findViewById(R.id.box_deslocamento_btn_deslocamento_info);

		// Each string resource takes one placeholder, filled with the formatted start date and
		// with the transport type's name.
		txtInicio.setText(getString(R.string.inicio_deslocamento, sdf.format(deslocamento.getDataInicio())));
		txtTipo.setText(getString(R.string.tipo_deslocamento_box, tipoTransporte.getNome()));
		// When the transport type's ticket flag is set, the photo message is hidden. Otherwise it
		// keeps its layout visibility.
		if (tipoTransporte.getTicket())
			txtMsgFoto.setVisibility(View.GONE);

		btnDeslocamentoInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				new Thread() {
					@Override
					public void run() {
						DeslocamentoFragment infoDeslocamento = DeslocamentoFragment.newInstance(usuarioLogado, containerId, HomeFragment.this);
						// Replaces the contents of containerId and records the change on the back
						// stack, so pressing back returns to this home screen.
						getFragmentManager().beginTransaction().replace(containerId, infoDeslocamento, DeslocamentoFragment.TAG).addToBackStack(DeslocamentoFragment.TAG).commit();
					}
				}.start();
			}
		});
	}

	/**
	 * Builds the idle panel. It fills in last-delivery details, shows an animated message button
	 * when unread messages exist, wires the navigation buttons, and hides the buttons the company
	 * flags disable. Only NullPointerException is caught here; any other exception goes to
	 * atualizaInformacoes.
	 */
	public void mostraBoxSemAtividades() {
		try {
			View.inflate(getActivity(), R.layout.box_sem_atividade, boxAtividade);

			// If the inflated layout lacks the last-document view, the method stops here and no
			// button is wired.
			if (getView().findViewById(R.id.txt_nro_ultimo_documento) == null)
				return;

			TextView txtNroUltimoDoc = (TextView) getView().findViewById(R.id.txt_nro_ultimo_documento);
			TextView txtDataUltimaEntregas = (TextView) getView().findViewById(R.id.txt_data_ultima_entrega);
			TextView txtOcorrenciaUltimaEntrega = (TextView) getView().findViewById(R.id.txt_ultima_entrega_ocorrencia);

			LinearLayout btnRegistrarEntrega = (LinearLayout) getView().findViewById(R.id.btn_nova_entrega);
			ImageButton btnMensagens = (ImageButton) getView().findViewById(R.id.btn_img_mensagens);
			LinearLayout btnCodigoRomaneioEntrega = (LinearLayout) getView().findViewById(R.id.btn_codigo_entrega);
			LinearLayout btnRomaneioEntrega = (LinearLayout) getView().findViewById(R.id.btn_carga_romaneio);
			LinearLayout btnQRRomaneioEntrega = (LinearLayout) getView().findViewById(R.id.btn_carga_romaneio);
			LinearLayout boxSituacaoGPS = (LinearLayout) getView().findViewById(R.id.box_agenda_situacao_gps);

			MensagemDAO msgDAO = new MensagemDAO(getActivity());
			Integer totalMsgs = msgDAO.contarMensagensNaoLidas(usuarioLogado);

			// Activity.getPreferences reads a preferences file private to the host activity,
			// separate from the named file used by GlobalUtil above.
			final SharedPreferences prefs = getActivity().getPreferences(Context.MODE_PRIVATE);
			int nroUltimaEntrega = prefs.getInt("CM_ENTREGA_DOC", 0);
			// A stored document number of 0, which is also the default when the key is absent,
			// means no previous delivery, so all three detail fields are hidden. If 1234 is
			// stored, it is shown as "1234". The occurrence text is dark green when
			// CM_TIPO_ENTREGA is true and red otherwise.
			if (nroUltimaEntrega == 0) {
				txtNroUltimoDoc.setVisibility(View.GONE);
				txtDataUltimaEntregas.setVisibility(View.GONE);
				txtOcorrenciaUltimaEntrega.setVisibility(View.GONE);
			} else {
				txtNroUltimoDoc.setVisibility(View.VISIBLE);
				txtDataUltimaEntregas.setVisibility(View.VISIBLE);
				txtOcorrenciaUltimaEntrega.setVisibility(View.VISIBLE);
				String dataUltimaEntrega = prefs.getString("CM_ENTREGA_DATA", "");
				String ocorrenciaUltimaEntrega = prefs.getString("CM_ENTREGA_OCORRENCIA", "");
				boolean ultimaEntregaPositiva = prefs.getBoolean("CM_TIPO_ENTREGA", false);
				txtNroUltimoDoc.setText(nroUltimaEntrega + "");
				txtDataUltimaEntregas.setText(dataUltimaEntrega);
				txtOcorrenciaUltimaEntrega.setText(ocorrenciaUltimaEntrega);
				txtOcorrenciaUltimaEntrega.setTextColor(ultimaEntregaPositiva ? Color.parseColor("#006400") : Color.RED);
			}
			// totalMsgs is unboxed here, so a null count throws a NullPointerException, which the
			// method's catch absorbs.
			if (totalMsgs > 0) {
				btnMensagens.setVisibility(View.VISIBLE);
				// The drawable set here must be an AnimationDrawable for the cast on the next line
				// to succeed. The 200 ms enter and exit fades blend its frames before the
				// animation starts.
				btnMensagens.setBackgroundResource(R.drawable.animate);
				final AnimationDrawable ad = (AnimationDrawable) btnMensagens.getBackground();
				ad.setEnterFadeDuration(200);
				ad.setExitFadeDuration(200);
				ad.start();
				btnMensagens.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						MensagemFragment mensagem = MensagemFragment.newInstance(usuarioLogado, containerId);
						getFragmentManager().beginTransaction().replace(containerId, mensagem, MensagemFragment.TAG).addToBackStack(MensagemFragment.TAG).commit();
					}
				});
				// Pads to two digits, so 3 is shown as "03" and 12 as "12".
				txtQtdMensagens.setText(String.format("%02d", totalMsgs));
			} else {
				btnMensagens.setVisibility(View.GONE);
			}
			btnRegistrarEntrega.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					new Thread() {
						@Override
						public void run() {
							// This navigation targets the fixed R.id.container_entrega rather than
							// the containerId field used by the message and update buttons.
							getFragmentManager().beginTransaction().replace(R.id.container_entrega, RegistrarEntregaAvulsaFragment.newInstance(usuarioLogado, R.id.container_entrega), RegistrarEntregaAvulsaFragment.TAG)
									.addToBackStack(RegistrarEntregaAvulsaFragment.TAG).commit();
						}
					}.start();
				}
			});

			btnCodigoRomaneioEntrega.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View view) {
					new Thread() {

						@Override
						public void run() {
							// Started from the fragment, so the scanner's result is delivered to
							// this fragment's onActivityResult under the CODIGO_LIDO request code.
							Intent intent = new Intent(getActivity(), BarcodeReaderActivity.class);
							startActivityForResult(intent, BarcodeReaderActivity.CODIGO_LIDO);
						}
					}.start();
				}

			});

			btnRomaneioEntrega.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(final View v) {
					new Thread() {

						@Override
						public void run() {
							getFragmentManager().beginTransaction().replace(R.id.container_entrega, RomaneioFragment.newInstance(usuarioLogado, R.id.container_entrega), RomaneioFragment.TAG)
									.addToBackStack(RomaneioFragment.TAG).commit();
						}
					}.start();
				}
			});

			novaVersaoAviso = (LinearLayout) getView().findViewById(R.id.box_entrega_aviso_atualizacao);
			// The update notice is shown and made clickable only when GlobalUtil reports a newer
			// version; otherwise it is hidden.
			if (GlobalUtil.existeNovaVersao(getView().getContext())) {
				novaVersaoAviso.setVisibility(View.VISIBLE);
				novaVersaoAviso.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
						UpdateFragment verificaAtualizacao = UpdateFragment.newInstance(usuarioLogado, containerId, false, HomeFragment.this);
						getFragmentManager().beginTransaction().replace(containerId, verificaAtualizacao, UpdateFragment.TAG).addToBackStack(UpdateFragment.TAG).commit();
					}
				});
			} else {
				novaVersaoAviso.setVisibility(View.GONE);
			}

			// Below API 26 the GPS warning stays visible only while GPS is disabled. From API 26
			// on, it is always hidden.
			if (android.os.Build.VERSION.SDK_INT < 26) {
				boolean gpsHabilitado = GlobalUtil.getGpsHabilitado(getActivity());
				if (gpsHabilitado) {
					boxSituacaoGPS.setVisibility(View.GONE);
				}
			} else {
				boxSituacaoGPS.setVisibility(View.GONE);
			}

			if (usuarioLogado != null && usuarioLogado.getEmpresa() != null) {
				// The QR button appears only when the company flag is exactly true; a null flag
				// counts as false.
				if (usuarioLogado.getEmpresa().getEntregaRomaneioQr() != null && usuarioLogado.getEmpresa().getEntregaRomaneioQr()) {
					btnCodigoRomaneioEntrega.setVisibility(View.VISIBLE);
				} else {
					btnCodigoRomaneioEntrega.setVisibility(View.GONE);
				}
			}

			// Unlike the block above, this does not re-check the user or company for null. A null
			// company throws a NullPointerException that the catch below absorbs.
			if (usuarioLogado.getEmpresa().getEntregaAvulsa() == null || usuarioLogado.getEmpresa().getEntregaAvulsa() == false) {
				btnRegistrarEntrega.setVisibility(View.GONE);
			}

			if (usuarioLogado.getEmpresa().getEntregaRomaneio() == null || usuarioLogado.getEmpresa().getEntregaRomaneio() == false) {
				// btnQRRomaneioEntrega is looked up with the same id as btnRomaneioEntrega, so
				// this hides that romaneio button.
				btnQRRomaneioEntrega.setVisibility(View.GONE);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Does nothing below API 23. When neither location permission is granted, it shows the
	 * explanation dialog if the system advises a rationale for either one, and otherwise requests
	 * both with request code 1. The camera check runs only when at least one location permission
	 * is already granted.
	 */
	private void solicitaPermissaoGPS() {
		if (android.os.Build.VERSION.SDK_INT >= 23) {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(),
					Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)) {
					new ConfirmationDialogGPS().show(getActivity().getFragmentManager(), TAG);

				} else if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
					new ConfirmationDialogGPS().show(getActivity().getFragmentManager(), TAG);

				} else {
					String[] array = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
					ActivityCompat.requestPermissions(getActivity(), array, 1);
				}
			}

			else {

				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
					if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.CAMERA)) {
						new CameraActivity.ConfirmationDialog().show(getActivity().getFragmentManager(), TAG);
					} else {
						ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA }, 1);
					}
				}
			}
		}
	}

	/**
	 * A dialog to explain the permission.
	 */
	public static class ConfirmationDialogGPS extends DialogFragment {

		@Override
		public Dialog onCreateDialog(final Bundle savedInstanceState) {
			// The dialog has only an OK button. It requests both location permissions with the
			// same request code 1 that solicitaPermissaoGPS uses, and dismissing the dialog any
			// other way requests nothing.
			return new AlertDialog.Builder(getActivity()).setMessage(R.string.dialogo_gps).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int which) {
					String[] array = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
					ActivityCompat.requestPermissions(getActivity(), array, 1);

				}
			}).create();
		}
	}

	/**
	 * Deletes files in the app's files directory that belong to this user and were last modified
	 * at least seven days ago. For user id 42, "foto_42_1.jpg" modified eight days ago is deleted,
	 * while "foto_142_1.jpg" is kept because it does not contain "_42_".
	 */
	private void limpezaDeDados() {
		final Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		// The cutoff is computed once before filtering. Comparing it to lastModified in
		// milliseconds means a file exactly seven days old also qualifies.
		cal.add(Calendar.DATE, -7);
		File[] files = new File(getActivity().getFilesDir().getPath()).listFiles(new FileFilter() {

			@Override
			public boolean accept(File pathname) {
				return pathname.getName().contains("_" + usuarioLogado.getIdUsuario() + "_") && cal.getTime().getTime() >= pathname.lastModified();
			}
		});

		if (files.length > 0) {
			for (File f : files) {
				Log.i(TAG, f.getName() + " REMOVIDO POR TEMPO DE INATIVIDADE");
				f.delete();
			}
		}

	}

	@Override
	public void onViewStateRestored(final Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		// Restores only when the bundle carries the user key written by onSaveInstanceState; the
		// container id is read from the same bundle.
		if (null != savedInstanceState && savedInstanceState.containsKey("usuarioLogado")) {
			usuarioLogado = (UsuarioVO) savedInstanceState.getSerializable("usuarioLogado");
			containerId = savedInstanceState.getInt("containerId");
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// containerId is unboxed into putInt, so it must be set before state is saved.
		outState.putInt("containerId", containerId);
		outState.putSerializable("usuarioLogado", usuarioLogado);
		super.onSaveInstanceState(outState);
	}

	private void setUsuario(final UsuarioVO usuario) {
		usuarioLogado = usuario;
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful scan continues; a cancelled scan does nothing. The confirmation dialog
		// receives the scanned "codigo" extra and cannot be cancelled, so it closes only through
		// its own controls. On dismiss, the delivery form opens with the dialog's document, and
		// only when the dialog reports it was confirmed.
		if (requestCode == BarcodeReaderActivity.CODIGO_LIDO) {
			if (resultCode == Activity.RESULT_OK) {

				final ConfirmarQRRomaneio dialogConfirmarQr = new ConfirmarQRRomaneio(getActivity(), usuarioLogado, data.getStringExtra("codigo"));
				dialogConfirmarQr.setCancelable(false);
				dialogConfirmarQr.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(final DialogInterface dialog) {
						if (dialogConfirmarQr.confirmado) {
							RegistrarEntregaAvulsaFragment registrarEntregaAvulsaFragment = RegistrarEntregaAvulsaFragment.newInstance(usuarioLogado, dialogConfirmarQr.getDoc(), R.id.container_entrega);
							FragmentManager fm = getFragmentManager();
							FragmentTransaction ft = fm.beginTransaction();
							ft.replace(R.id.container_entrega, registrarEntregaAvulsaFragment, RegistrarEntregaAvulsaFragment.TAG);
							ft.addToBackStack(RegistrarEntregaAvulsaFragment.TAG);
							ft.commit();
						}
					}
				});
				dialogConfirmarQr.show();
			}
		}
	}
}
