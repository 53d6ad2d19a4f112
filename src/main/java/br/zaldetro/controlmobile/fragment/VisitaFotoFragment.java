/*
 * Takes one photo for a visit and saves it locally, together with the marcações the user picks for
 * it. Once the activity exists, it compares the visit's photo count with the company limit and may
 * ask whether to replace the last photo. It then builds a multi-choice marking dialog and starts
 * CameraActivity. When the camera returns a photo, onActivityResult shows that dialog, and
 * confirming it runs SalvarTask, which reads the cached capture, stores the photo and marcações
 * through the DAOs and returns to the home fragment. The fields substituirUltimaFoto,
 * anguloRotacao and dialog are set by earlier steps and read by later ones.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.activity.CameraActivity;
import br.zaldetro.controlmobile.dao.MarcacaoDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dao.VisitaFotoDAO;
import br.zaldetro.controlmobile.dao.VisitaMarcacaoDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.MarcacaoVO;
import br.zaldetro.controlmobile.vos.ProdutoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VisitaFotoFragment extends Fragment {

	public static final String TAG = VisitaFotoFragment.class.getName();
	private Context context;
	private VisitaVO visita;
	/**
	 * Rotation angle from CameraActivity's result extras, or 0 when the extras lack it; it is
	 * saved alongside the photo bytes.
	 */
	private int anguloRotacao;
	private UsuarioVO usuario;
	private AlertDialog dialog;
	/**
	 * Markings offered in the dialog, in the same order as its rows, so a checked row position
	 * maps straight to a marking.
	 */
	private List<MarcacaoVO> lMarcacao = null;
	/**
	 * Ids toggled through the multi-choice listener: an id is added when checked, and its first
	 * occurrence is removed when unchecked.
	 */
	private List<Integer> lInteger = new ArrayList<Integer>();
	private ProgressBar pgb = null;
	/**
	 * The user's answer to the replacement prompt, passed to both the photo DAO and the marking
	 * DAO when saving.
	 */
	private boolean substituirUltimaFoto;
	
	private List<ProdutoVO> lProdutos = null;
	private List<Integer> lIdProdutos = new ArrayList<Integer>();
	private int containerId;
	
	/**
	 * Fragment to return to, also told by exibeFotoFragment when a photo was saved; it is not
	 * written by onSaveInstanceState.
	 */
	private Fragment home;
	private String homeTag;


	/**
	 * Values go both into the arguments bundle and straight into fields, and the later steps read
	 * only the fields. containerId is unboxed by putInt, so a null value throws
	 * NullPointerException.
	 */
	public static VisitaFotoFragment newInstance(UsuarioVO usuario, Fragment home, String homeTag, VisitaVO visita, Integer containerId) {
		VisitaFotoFragment fragment = new VisitaFotoFragment();

		Bundle args = new Bundle();

		args.putSerializable("usuario", usuario);
		args.putSerializable("visita", visita);
		args.putInt("containerId", containerId);

		fragment.setArguments(args);

		fragment.setUsuarioLogado(usuario);
		fragment.setContainerId(containerId);
		fragment.setHomeFragment(home, homeTag);
		fragment.setVisita(visita);

		return fragment;
	}

	private void setHomeFragment(Fragment home, String homeTag) {
		this.home = home;
		this.homeTag = homeTag;
	}


	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Falls back to the stored logged-in user when none was passed, or when the passed user
		// has no id.
		if (usuario == null || usuario.getIdUsuario() == null) {
			usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());
		}

		return inflater.inflate(R.layout.fragment_loader, container, false);
	}

	
	@Override 
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Necessario executar depois de onCreateView para evitar null pointer no findViewById()
		//Maximo foto-----------
		int maximoFoto = 10;
		//Qtd
		int qtdFoto = 0;

		try {
			if (usuario == null || usuario.getIdUsuario() == null) {
				usuario = GlobalUtil.getUsuarioLogado(getActivity());
			}

			pgb = (ProgressBar) getView().findViewById(R.id.foto_pgb);

			context = getActivity();

			if (this.visita == null) {
				// With no visit passed, the user's visit in progress is loaded; if that is also
				// null, getQtdFoto below throws and the catch reports a camera error.
				this.visita = new VisitaDAO(context, this.usuario).visitaAcontecendo(usuario.getIdUsuario());
			}

			if (this.usuario != null && this.usuario.getEmpresa() != null && this.usuario.getEmpresa().getMaximoFoto() != null) {
				maximoFoto = this.usuario.getEmpresa().getMaximoFoto();
			}

			qtdFoto = this.visita.getQtdFoto() != null ? this.visita.getQtdFoto() : 0;

			// A limit of 0 or less disables the check. For example, with a company limit of 5 and
			// 5 photos taken, 5 >= 5, so the user is asked about replacing the last photo instead
			// of adding a sixth.
			if (maximoFoto > 0 && qtdFoto >= maximoFoto) {
				confirmaSubstituicaoFoto();

			} else {
				// The marking dialog is only built here, not shown; onActivityResult shows it
				// after the camera returns.
				continuaProcessoFoto();
				startActivityForResult(new Intent(getActivity(), CameraActivity.class), CameraActivity.FOTO);
			}

		} catch (Exception e) {
			// Any failure while preparing, such as a null visit or view, ends with a camera error
			// and a return home.
			GlobalUtil.alerta(context, getActivity(), null, "Não foi possível acessar a câmera!");
			GlobalUtil.voltarHome(getFragmentManager(), home, homeTag, usuario, containerId);

		}
	}


	/**
	 * A non-cancelable prompt used when the limit is reached. Yes sets the replace flag and
	 * continues as in the normal path; No leaves the flag false and returns home without opening
	 * the camera.
	 */
	private void confirmaSubstituicaoFoto() {
		//Mostra sobreposição e opção para subistituir a ultima foto?

		final AlertDialog dialog = new AlertDialog.Builder(context).create();
		dialog.setTitle("Substituir foto?");
		dialog.setMessage("A quantidade de fotos permitida foi excedida, deseja substituir a última foto?");
		dialog.setCancelable(false);
		dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Sim", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				substituirUltimaFoto = true;
				continuaProcessoFoto();
				startActivityForResult(new Intent(getActivity(), CameraActivity.class), CameraActivity.FOTO);
			}
		});
		dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Não", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				substituirUltimaFoto = false;
				//Não deve adicionar nova foto

				GlobalUtil.voltarHome(getFragmentManager(), home, homeTag, usuario, containerId);
			}
		});

		dialog.setIcon(R.drawable.ic_warning);

		dialog.show();
	}


	/**
	 * Picks the marking source by the visit's type: the user's marcações for PMT, the PDV's for
	 * PDV, otherwise an empty id string. It then loads them, builds a multi-choice dialog over
	 * their names and stores it in the dialog field, replacing any earlier one on each call.
	 */
	private void continuaProcessoFoto() {

		lMarcacao = new ArrayList<MarcacaoVO>();
		String idMarcacao = "";
		
		//Buscar marcação do pdv
		if (this.visita != null && this.visita.getMarcacao() != null) {
			//Se for promotor busca as marcao do usuario
			if (this.visita.getMarcacao().equals("PMT")) {
				idMarcacao = this.usuario.getMarcacoes();
				
			} else if (this.visita.getMarcacao().equals("PDV")) {
			//Se for pdv busca as marcaoes do pdv
				idMarcacao = new PdvDAO(context).buscaPorIdRemoto(this.visita.getIdPdv()).getMarcacoes();
			}
		}
		
		lMarcacao = new MarcacaoDAO(context).consultarMarcacao(idMarcacao);

		CharSequence[] lCharSequence = new CharSequence[lMarcacao.size()];

		for (int i=0, t = lMarcacao.size(); i < t; i++) {
			MarcacaoVO m = lMarcacao.get(i);
			lCharSequence[i] = m.getNome();
		}

		
		dialog = new AlertDialog.Builder(context)
		.setTitle("Selecione")
		.setCancelable(false)
		.setMultiChoiceItems(lCharSequence, new boolean[lCharSequence.length], new DialogInterface.OnMultiChoiceClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (lMarcacao != null && lMarcacao.size() >= which) {
					int idMarcacao = lMarcacao.get(which).getIdMarcacao();

					if (isChecked) {
						lInteger.add(idMarcacao);

					} else if(lInteger.contains(idMarcacao)) {
						lInteger.remove(lInteger.indexOf(idMarcacao));
					}
				}
			}
		})
		.setPositiveButton("Salvar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				new SalvarTask().execute(lInteger.toArray(new Integer[0]));
 
				if (containerId > 0) {
					GlobalUtil.voltarHome(getFragmentManager(), home, homeTag, usuario, containerId);
				} else {
					startActivityForResult(new Intent(context, CameraActivity.class), CameraActivity.FOTO);
				}
			}
		})
		.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cancel drops the selection and reopens the camera for a new capture.
				startActivityForResult(new Intent(context, CameraActivity.class), CameraActivity.FOTO);
			}
		})
		.create();

		// Setting the positive button's click listener after show replaces its default handling,
		// so the dialog no longer closes by itself and stays open when validation fails.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(final DialogInterface dialog) {
				//Ao clicar no botão salvar, valida a lista de marcação
				((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						SparseBooleanArray spa = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
						List<Integer> lPositivoAux = new ArrayList<Integer>();

						// Collects the ids of checked rows. For example, with three markings and
						// rows 0 and 2 checked, spa is true at keys 0 and 2, so the ids of
						// markings 0 and 2 are saved.
						for (int i=0, t=spa.size(); i < t; i++) {
							if (spa.valueAt(i)) {
								int position = spa.keyAt(i);
								lPositivoAux.add(lMarcacao.get(position).getIdMarcacao());
							}
						}

						((AlertDialog) dialog).getListView().clearChoices();

						// Saves when there are no markings or at least one is checked; if markings
						// exist but none is checked, nothing is saved and the dialog stays open.
						if (lMarcacao.size() == 0 || (lMarcacao.size() > 0 && lPositivoAux.size() > 0)) {
							new SalvarTask().execute(lPositivoAux.toArray(new Integer[0]));
							dialog.dismiss();
						}
					}
				});

				// With no markings to choose, there is nothing to ask, so the photo is saved with
				// an empty id array and the dialog closes as soon as it appears.
				if (lMarcacao == null || lMarcacao.size() == 0) {
					List<Integer> lPositivoAux = new ArrayList<Integer>();
					new SalvarTask().execute(lPositivoAux.toArray(new Integer[0]));
					dialog.dismiss();
				}
			}
		});
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any result code other than CAMERA returns home without saving.
		if (resultCode != CameraActivity.CAMERA) {
			GlobalUtil.voltarHome(getFragmentManager(), home, homeTag, usuario, containerId);

		} else {
			Bundle params = data.getExtras();
			if (params != null && params.containsKey("anguloRotacao")) {
				this.anguloRotacao = params.getInt("anguloRotacao");

			} else {
				this.anguloRotacao = 0;
			}

			// Shows the dialog built before the camera opened, then calls continuaProcessoFoto,
			// which stores a new dialog for a later capture.
			if (dialog != null) {
				dialog.show();
			}

			continuaProcessoFoto();
		}
	}


	private void setContainerId(Integer containerId) {
		this.containerId = containerId;
	}


	private void setUsuarioLogado(UsuarioVO usuarioLogado) {
		this.usuario = usuarioLogado;
	}


	public void setVisita(VisitaVO visita) {
		this.visita = visita;
	}

	@Override
	public void onViewStateRestored(Bundle savedInstanceState) {
		super.onViewStateRestored(savedInstanceState);

		//??? Necessário implementar Serializable para passar os objetos
		if (savedInstanceState != null && savedInstanceState.containsKey("usuario")) {
			this.usuario = (UsuarioVO) savedInstanceState.getSerializable("usuario");
			this.visita = (VisitaVO) savedInstanceState.getSerializable("visita");
			this.containerId = savedInstanceState.getInt("containerId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

		//??? Necessário implementar Serializable para passar os objetos
		outState.putSerializable("usuario", usuario);
		outState.putSerializable("visita", visita);
		outState.putInt("containerId", containerId);

		super.onSaveInstanceState(outState);

		try {
			// Commits an empty transaction while allowing state loss; any exception from it is
			// ignored.
			getFragmentManager().beginTransaction().commitAllowingStateLoss();

		} catch (Exception e) {

		}
	}


	/**
	 * Saves the capture and its marcações off the main thread; params holds the chosen marking ids
	 * and may be empty. salvou records whether the photo row was created and decides which message
	 * onPostExecute shows.
	 */
	private class SalvarTask extends AsyncTask<Integer, Void, Void> {

		private boolean salvou = false;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// pgb is the loader layout's progress bar, looked up in onActivityCreated.
			pgb.setVisibility(View.VISIBLE);
		}


		@Override
		protected Void doInBackground(Integer... params) {
			byte[] foto = null;

			try {
				// Reads the capture from foto.tmp in the activity cache directory; if the read
				// fails, foto stays null and nothing is saved.
				File file = new File(getActivity().getCacheDir(), "foto.tmp");
				foto = GlobalUtil.pathToImageByteArray(file.getPath());
			} catch (Exception e) {
				Log.e(getTag(), String.valueOf(e.getMessage()));
				e.printStackTrace();
			}

			if (foto != null && foto.length > 0) {
				VisitaFotoDAO visitaFotoDAO = new VisitaFotoDAO(context, visita);
				Integer idFoto = visitaFotoDAO.cadastrarVisitaFotoLocal(foto, anguloRotacao, substituirUltimaFoto, 0);

				// A returned id above 0 counts as a saved photo, even if saving the marcações
				// later fails.
				if (idFoto > 0) {
					salvou = true;
					try {
						VisitaFotoVO vFotoVo = visitaFotoDAO.buscaPorId(idFoto);

						// Marcações are stored only when ids were chosen, and are linked to the
						// photo row fetched back by its id; a failure here is only logged.
						if (params != null && params.length > 0) {
							VisitaMarcacaoDAO vmDao = new VisitaMarcacaoDAO(context, usuario);
							boolean save = vmDao.cadastrarVisitaMarcacaoLocal(params, vFotoVo, substituirUltimaFoto);

							if (!save) Log.e(getTag(), "NAO FOI POSSIVEL SALVAR AS MARCACOES");
						}

					} catch (Exception e) {
						Log.e(getTag(), "NAO FOI POSSIVEL SALVAR AS MARCACOES " + e.getMessage());
					}

				} else {
					Log.e(getTag(), "NAO FOI POSSIVEL SALVAR AS MARCACOES ");
				}
			}

			return null;
		}


		@Override
		protected void onPostExecute(Void resultado) {
			super.onPostExecute(resultado);
			
			// Either way the user goes home afterwards; on success the home fragment is first told
			// that a photo exists.
			if (salvou) {
				GlobalUtil.alerta(getActivity(), getActivity(), true, " Foto registrada com sucesso! ");

				exibeFotoFragment();
			} else {
				GlobalUtil.alerta(getActivity(), getActivity(), null, "Não foi possível registrar a foto!");
			}

			GlobalUtil.voltarHome(getFragmentManager(), home, homeTag, usuario, containerId);

		}
	}


	/**
	 * Only a home of type VisitaJustificativaFragment is flagged; any other home fragment is left
	 * unchanged.
	 */
	public void exibeFotoFragment() {
		if(home instanceof br.zaldetro.controlmobile.fragment.VisitaJustificativaFragment) {
			((VisitaJustificativaFragment)home).setContemFoto(true);
		}
	}

}
