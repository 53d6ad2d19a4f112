/*
 * Lets the user pick a justification for a visit, optionally attach a photo, and record it. The
 * factory methods put the user, visit, target container and the listing fragment into fields.
 * onActivityCreated loads the justifications of the user's company and creates the DAOs, then
 * bindViews fills the spinner and the point-of-sale name, and bindActions wires the buttons. The
 * photo comes back through onActivityResult and is read from a cache file. registrarJustificativa
 * validates the choice, stores it and any photo, starts a background sync, and swaps the listing
 * fragment back in. The selection, contemFoto and anguloRotacao are state shared between these
 * steps.
 */
package br.zaldetro.controlmobile.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.activity.CameraActivity;
import br.zaldetro.controlmobile.activity.camera.Camera2Activity;
import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.dao.EmpresaDAO;
import br.zaldetro.controlmobile.dao.JustificativaDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dao.VisitaFotoDAO;
import br.zaldetro.controlmobile.services.VisitaService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.EmpresaVO;
import br.zaldetro.controlmobile.vos.JustificativaVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.List;

public class VisitaJustificativaFragment extends Fragment {
    public static final String TAG = VisitaJustificativaFragment.class.getName();
    /**
     * Name of the file in the activity's cache directory from which the photo is read. bindViews,
     * onActivityResult and registrarJustificativa all read it, and nothing in this class writes
     * it.
     */
    public static final String IMAGE_JUSTIFICATIVA = "foto.tmp";
    private Context context;
    private UsuarioVO usuario;
    private Integer containerId;
    private Spinner spnJustificativa;
    private Button btnConfirmar;
    private Button btnCancelar;
    private JustificativaVO justificativaSelected;
    private JustificativaDAO justificativaDAO;
    private DeslocamentoDAO deslocamentoDAO;
    private VisitaDAO visitaDAO;
    /**
     * Item i of this list appears at spinner position i + 1, because position 0 holds the
     * placeholder prompt.
     */
    private List<JustificativaVO> justificativas;
    /**
     * Fragment that voltar puts back into containerId when this screen is left.
     */
    private Fragment listagem;
    private VisitaVO visita;
    private EmpresaDAO empresaDAO;
    private Boolean aleatoria;
    private TextView txtNomePdv;
    private VisitaFotoDAO visitaFotoDAO;
    private ImageView fotoJustificativa;
    private Button btnJustificativaFoto;
    /**
     * Becomes true when a photo is reported present, either by the factory flag or by a camera
     * result. It gates both the mandatory-photo check and saving the photo.
     */
    private boolean contemFoto = false;
    /**
     * Rotation reported by the camera result; it is stored along with the photo bytes.
     */
    private int anguloRotacao;
    private EditText txtObservacao;

    /**
     * Values are kept only in instance fields, and the attached arguments Bundle stays empty.
     */
    public static VisitaJustificativaFragment newInstance(final UsuarioVO usuario, final VisitaVO visitaVO,
                                                          Integer containerId, Fragment fragment) {
        VisitaJustificativaFragment visitaJustificativaFragment = new VisitaJustificativaFragment();

        Bundle parametros = new Bundle();
        visitaJustificativaFragment.setArguments(parametros);
        visitaJustificativaFragment.setUsuario(usuario);
        visitaJustificativaFragment.setListagem(fragment);
        visitaJustificativaFragment.setVisita(visitaVO);
        visitaJustificativaFragment.setContainerId(containerId);

        return visitaJustificativaFragment;
    }

    /**
     * Same as the other factory, but it also sets contemFoto so that bindViews shows the cached
     * photo right away.
     */
    public static VisitaJustificativaFragment newInstance(final UsuarioVO usuario, final VisitaVO visitaVO,
                                                          Integer containerId, Fragment fragment, boolean fotoExiste) {
        VisitaJustificativaFragment visitaJustificativaFragment = new VisitaJustificativaFragment();

        Bundle parametros = new Bundle();
        visitaJustificativaFragment.setArguments(parametros);
        visitaJustificativaFragment.setUsuario(usuario);
        visitaJustificativaFragment.setListagem(fragment);
        visitaJustificativaFragment.setVisita(visitaVO);
        visitaJustificativaFragment.setContainerId(containerId);
        visitaJustificativaFragment.setContemFoto(fotoExiste);

        return visitaJustificativaFragment;
    }

    private void setVisita(VisitaVO visitaVO) {
        this.visita = visitaVO;
    }

    private void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    public void setContemFoto(boolean contemFoto) {
        this.contemFoto = contemFoto;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // This context is the one later handed to every DAO built in onActivityCreated.
        context = getActivity();

        // Falls back to the logged-in user when none was passed, or when the passed one has no id.
        if (this.usuario == null || this.usuario.getIdUsuario() == null) {
            this.usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }

        // Clears the container first; the view is inflated with attachToRoot false, so the
        // framework attaches it itself.
        container.removeAllViews();

        View view = inflater.inflate(R.layout.fragment_visita_justificativa, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle b) {
        super.onActivityCreated(b);
        // Without a visit there is nothing to justify, so it goes home and skips DAO creation and
        // view binding.
        if (visita == null) {
            GlobalUtil.voltarHome(getFragmentManager(), usuario, getId());
            return;
        }

        this.justificativaDAO = new JustificativaDAO(context);

        empresaDAO = new EmpresaDAO(context);
        // Justifications are filtered by the company found from the user's idEmpresa.
        EmpresaVO empresaVO = empresaDAO.buscarEmpresaPorId(this.usuario.getIdEmpresa());

        this.justificativas = this.justificativaDAO.listaJustificativasPorEmpresa(empresaVO);

        this.deslocamentoDAO = new DeslocamentoDAO(context);
        this.visitaDAO = new VisitaDAO(context, this.usuario);
        // The photo DAO is bound to this visit, so a stored photo is attached to it.
        this.visitaFotoDAO = new VisitaFotoDAO(context, visita);

        // Order matters: bindViews needs justificativas loaded, and bindActions needs the views
        // bound.
        bindViews();
        bindActions();
    }

    private void bindViews() {
        txtObservacao = (EditText) getView().findViewById(R.id.visita_justificativa_txt_observacao);
        this.txtNomePdv = (TextView) getView().findViewById(R.id.txt_justificativa_nome_pdv);
        this.spnJustificativa = (Spinner) getView().findViewById(R.id.spn_justificativa);
        this.btnConfirmar = (Button) getView().findViewById(R.id.btn_justificativa_confirmar);
        this.btnCancelar = (Button) getView().findViewById(R.id.btn_justificativa_cancelar);
        btnJustificativaFoto = (Button) getView().findViewById(R.id.btn_justificativa_foto);
        fotoJustificativa = (ImageView) getView().findViewById(R.id.view_foto_justificativa);

        // One slot larger than the list. For example, 3 justifications give 4 entries: the prompt
        // at 0 and descriptions at 1 to 3.
        String[] arrayJustificativa = new String[this.justificativas.size() + 1];
        arrayJustificativa[0] = getString(R.string.spn_selecione_justificativa);

        int size = this.justificativas.size();

        for (int i = 0; i < size; i++) {
            arrayJustificativa[i + 1] = this.justificativas.get(i).getDescricao();
        }

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(
                context, android.R.layout.simple_spinner_item, arrayJustificativa);

        arrayAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);

        spnJustificativa.setAdapter(arrayAdapter);

        // The point-of-sale name is shown only when this comparison of local and remote visit ids
        // finds them different; otherwise the field is hidden.
        if (visita.getIdVisita() != visita.getIdVisitaRemoto() && txtNomePdv != null) {
            PdvDAO pdvDAO = new PdvDAO(context);
            // Looks up the point of sale by remote id first, then falls back to the local id.
            PdvVO pdv = pdvDAO.buscaPorIdRemoto(visita.getIdPdv());

            if (pdv == null) {
                pdv = pdvDAO.buscaPorId(visita.getIdPdv());
            }

            // A company setting of "R" shows the legal name (razão social), and any other value
            // shows the trade name. With no company or no setting, the legal name is the default.
            if (usuario.getEmpresa() != null && usuario.getEmpresa().getOrigemNomePdv() != null) {
                if (usuario.getEmpresa().getOrigemNomePdv().equals("R")) {
                    txtNomePdv.setText(pdv.getRazaoSocial());
                } else {
                    txtNomePdv.setText(pdv.getNomeFantasia());
                }
            } else {
                txtNomePdv.setText(pdv.getRazaoSocial());
            }
        } else {
            txtNomePdv.setVisibility(View.GONE);
        }

        // When the fragment was built with a photo flag, the cached file is decoded and the
        // preview is made visible.
        if(contemFoto){
            ImageView img = (ImageView) getView().findViewById(R.id.view_foto_justificativa);
            Bitmap bmp = BitmapFactory.decodeFile(new File(getActivity().getCacheDir(), IMAGE_JUSTIFICATIVA).getAbsolutePath());
            img.setImageBitmap(bmp);
            img.setVisibility(View.VISIBLE);
        }
    }

    private void bindActions() {
        // Whether Confirm is enabled is driven by the spinner listener below.
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                registrarJustificativa();
            }
        });

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltar();
            }
        });

        spnJustificativa.setOnItemSelectedListener(new JustificativaItemSelectedListener());
        btnJustificativaFoto.setOnClickListener(new RegistrarFotoClickListener());
    }

    private class JustificativaItemSelectedListener implements AdapterView.OnItemSelectedListener {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the "select" placeholder, so the list is offset by one
            if (position > 0) {
                // Undoes the placeholder offset; for example, position 2 selects
                // justificativas.get(1).
                justificativaSelected = justificativas.get(position - 1);

                // The photo button is enabled only when the chosen justification allows a photo.
                btnJustificativaFoto.setEnabled(justificativaSelected.getFoto());

                btnConfirmar.setEnabled(true);
            } else {
                // Choosing the placeholder disables both confirming and taking a photo.
                btnConfirmar.setEnabled(false);
                btnJustificativaFoto.setEnabled(false);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    private class RegistrarFotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // On API 23 and up, a missing camera permission either shows the rationale dialog or
            // requests it with request code 1. In both cases it then navigates home without
            // opening the camera.
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), android.Manifest.permission.CAMERA)) {
                        new CameraActivity.ConfirmationDialog().show(getActivity().getFragmentManager(), VisitaJustificativaFragment.TAG);
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.CAMERA}, 1);
                    }
                    GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
                    return;
                }
            }

            // Stays disabled until onActivityResult enables it again.
            btnJustificativaFoto.setEnabled(false);

            try {
                // Below API 21, VisitaFotoFragment replaces this fragment with a back stack entry.
                // Otherwise Camera2Activity is started with the serialized user and visit, and its
                // result arrives in onActivityResult.
                if (Build.VERSION.SDK_INT < 21) {
                    VisitaFotoFragment visitaFotoFragment = VisitaFotoFragment.newInstance(usuario, VisitaJustificativaFragment.this, HomeFragment.TAG, visita, containerId);

                    getFragmentManager().
                            beginTransaction().
                            replace(containerId, visitaFotoFragment, VisitaFotoFragment.TAG).addToBackStack(VisitaFotoFragment.TAG).commit();
                } else {
                    Bundle b = new Bundle();
                    b.putSerializable("usuario", usuario);
                    b.putSerializable("visita", visita);

                    Intent intFoto = new Intent(getActivity(), Camera2Activity.class);
                    intFoto.putExtras(b);

                    startActivityForResult(intFoto, Camera2Activity.REQUEST_FOTO);
                }
            } catch (Exception e) {
                e.printStackTrace();
                GlobalUtil.voltarHome(getFragmentManager(), usuario, containerId);
            }
        }
    }

    /**
     * Runs a chain of checks, each of which shows an alert and returns early. If all pass, it
     * stores the justification with an uppercased observation; on success it saves the photo,
     * alerts, logs, syncs and goes back. On failure it shows an alert and the user stays on this
     * screen.
     */
    private void registrarJustificativa() {

        if (justificativaSelected.getFotoObrigatoria() && !contemFoto) {
            GlobalUtil.alerta(
                    context,
                    getActivity(),
                    null,
                    "É necessário tirar uma foto para a justificativa selecionada.");
            return;
        }

        if (justificativaSelected == null) {
            GlobalUtil.alerta(context, getActivity(), null, "Nenhuma justificativa selecionada");
            return;
        }
        // A justification is refused while the user has a pending displacement.
        if (deslocamentoDAO.buscaDeslocamentoPendente(usuario.getIdUsuario()) != null) {
            GlobalUtil.alerta(context, getActivity(), null, "Não é possível justificar uma visita com deslocamento em andamento. ");
            return;
        }

        // A justification is also refused while another of the user's visits is in progress.
        if (visitaDAO.visitaAcontecendo(usuario.getIdUsuario()) != null) {
            GlobalUtil.alerta(context, getActivity(), null, "Não é possível justificar a visita com uma visita em andamento. ");
            return;
        }

        String observacao;

        // An empty observation is stored as an empty string, and any other text is uppercased.
        if (!txtObservacao.getText().toString().isEmpty()) {
            observacao = txtObservacao.getText().toString().toUpperCase();
        } else {
            observacao = "";
        }

        if (visitaDAO.justificar(visita, justificativaSelected, observacao)) {

            // A photo is saved only when one was captured and the chosen justification allows
            // photos. A photo taken for a justification whose foto is false is not stored.
            if (contemFoto && justificativaSelected.getFoto()){
                byte[] bFoto;

                try {
                    bFoto = GlobalUtil.pathToImageByteArray(
                            new File(getActivity().getCacheDir(), IMAGE_JUSTIFICATIVA).getPath());

                    // A failure to read or save the photo is only logged; the justification stays
                    // recorded and the success alert still appears.
                    visitaFotoDAO.cadastrarVisitaFotoLocal(bFoto, anguloRotacao, false, 0);
                } catch (Exception ex) {
                    Log.e(getTag(), String.valueOf(ex.getMessage()));
                    ex.printStackTrace();
                }
            }

            GlobalUtil.alerta(getActivity(), getActivity(), true, "Justificativa registrada com sucesso! ");
            Log.i(getTag(), "JUSTIFICATIVA REGISTRADA USUARIO:" + this.usuario.getIdUsuario() + " VISITA: " + visita.getIdVisita() + " JUSTIFICATIVA" + this.justificativaSelected.getIdJustificativa());
            // The sync runs in the background while voltar swaps the fragment immediately.
            new SincronizarTask().execute();

            voltar();
        } else {
            GlobalUtil.alerta(context, getActivity(), false, "Não foi possível justificar a visita.");
        }
    }

    /**
     * Replaces without adding a back stack entry, so pressing Back does not return to this screen.
     */
    private void voltar() {
        getFragmentManager().
                beginTransaction().
                replace(containerId, listagem, VisitaFragment.TAG).
                commit();

    }

    public void setAleatoria(boolean aleatoria) {
        this.aleatoria = aleatoria;
    }

    public void setListagem(Fragment fragment) {
        this.listagem = fragment;
    }

    public Fragment getListagem() {
        return this.listagem;
    }

    /**
     * Sends the pending queue through VisitaService, then refreshes cached values in shared
     * preferences. Both keys are suffixed with the company id, so each company has its own
     * entries.
     */
    private class SincronizarTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (usuario == null) {
                return null;
            }

            VisitaService visitaService = new VisitaService(context);
            visitaService.enviarFila(usuario);

            // The Integer array returned here is stored as JSON built by Gson.
            Integer[] quantidades = visitaDAO.agendaHojeeAtraso(usuario.getIdUsuario().intValue(), usuario.getEmpresa().getIdEmpresa());

            GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME,
                    "CM_HOME_RESUMO_VISITAS" + usuario.getEmpresa().getIdEmpresa(), new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create().toJson(quantidades));

            List<?> visitas = visitaDAO.visitasAgendadasDoUsuario();

            // A null list is stored as a count of 0.
            GlobalUtil.setSharedValue(context, ControlMobileApplication.PREFERENCES_NAME,
                    "CM_QTD_VISITAS" + usuario.getEmpresa().getIdEmpresa(), Integer.valueOf(visitas != null ? visitas.size() : 0));

            // Cancels the notification after the counts are updated.
            GlobalUtil.cancelaNotificacao();

            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either camera result code is accepted, and requestCode is not checked.
        if (resultCode == CameraActivity.CAMERA || resultCode == Camera2Activity.RESULT_FOTO) {
            // The rotation is copied into both this fragment and the host activity's intent,
            // defaulting to 0 when absent.
            if (data != null && data.getExtras().containsKey("anguloRotacao")) {
                getActivity().getIntent().putExtra("anguloRotacao", data.getIntExtra("anguloRotacao", 0));
                this.anguloRotacao = data.getIntExtra("anguloRotacao", 0);
            } else {
                getActivity().getIntent().putExtra("anguloRotacao", 0);
                this.anguloRotacao = 0;
            }

            // The preview is decoded again from the same cache file that registrarJustificativa
            // later reads.
            ImageView img = (ImageView) getView().findViewById(R.id.view_foto_justificativa);
            Bitmap bmp = BitmapFactory.decodeFile(new File(getActivity().getCacheDir(), IMAGE_JUSTIFICATIVA).getAbsolutePath());
            img.setImageBitmap(bmp);

            // Marks a photo as present, so the mandatory-photo check passes and the photo is saved
            // when confirming.
            contemFoto = true;
            fotoJustificativa.setVisibility(View.VISIBLE);
        }
        // Re-enabled whatever the result code, undoing the disable done when the button was
        // clicked.
        btnJustificativaFoto.setEnabled(true);
    }

}
