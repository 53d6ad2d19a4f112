/*
 * Provides the screen for writing a message to one or more chosen recipients, with a live counter
 * of characters left out of 150. The user and container id come in through the factory. Recipients
 * are picked in a DestinatarioFragment dialog that fills the shared listaUsuarioSelected list.
 * Sending checks that there are recipients and text, then SalvarTask stores one MensagemVO per
 * recipient through MensagemDAO. A second background task asks MensagemService to run
 * "enviarMensagem". After the save, the screen is swapped back to MensagemFragment.
 */
package br.zaldetro.controlmobile.fragment;

import android.app.FragmentManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.services.MensagemService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.MensagemVO;
import br.zaldetro.controlmobile.vos.PromotorVO;
import br.zaldetro.controlmobile.vos.UsuarioAparelhoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class MensagemEnviarFragment extends Fragment {

    /**
     * MensagemFragment uses this both as the back-stack name and as the fragment tag when it opens
     * this screen.
     */
    public static final String TAG = "ESCREVER_MENSAGEM";

    private Button btnVoltar;
    // Package-visible for DestinatarioFragment, which writes the chosen recipients into them.
    Button btnDestinatarios;
    private Button btnEnviar;

    private EditText txtMensagem;

    /**
     * Only the factory sets this; it is not written into the arguments Bundle.
     */
    private UsuarioVO usuario;

    private ViewGroup container;

    private TextView qtdRestante;

    /**
     * Id of the view group that voltar() replaces with the message list.
     */
    private Integer containerId;

    /**
     * MensagemEnviarFragment and DestinatarioFragment share this same instance, so the dialog's
     * selections are what the send path reads. Being final keeps the reference stable across
     * dialog openings.
     */
    final List<UsuarioAparelhoVO> listaUsuarioSelected = new ArrayList<>();

    /**
     * The arguments Bundle stays empty; user and container id are held only in fields.
     */
    public static MensagemEnviarFragment newInstance(UsuarioVO usuario, Integer containerId){
        MensagemEnviarFragment mensagemEnviarFragment = new MensagemEnviarFragment();
        Bundle args = new Bundle();
        mensagemEnviarFragment.setArguments(args);

        mensagemEnviarFragment.setUsuario(usuario);
        mensagemEnviarFragment.setContainerId(containerId);

        return mensagemEnviarFragment;
    }

    private void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        // Falls back to the host container's own id when the factory got no id.
        if (containerId == null && container != null) {
            containerId = container.getId();
        }
        // Clears whatever views the previous screen left in the container before this layout is
        // inflated into it.
        this.container.removeAllViews();
        return inflater.inflate(R.layout.fragment_mensagem_enviar, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Asks for the soft keyboard to show on entry and for the window to be resized around it.
        this.getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // bindViews must run first, because bindActions attaches listeners to the fields it fills.
        bindViews();
        bindActions();
    }

    private void bindActions() {
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltar();
            }
        });

        txtMensagem.addTextChangedListener(new MensagemTextWatcher());

        btnDestinatarios.setOnClickListener(new SelecionarDestinatarioClickListener());
        btnEnviar.setOnClickListener(new EnviarClickListener());
    }

    /**
     * Replaces this screen with a fresh MensagemFragment for the same user and container, without
     * a back-stack entry. The back button uses it, and so does SalvarTask after saving.
     */
    private void voltar() {
        MensagemFragment mensagemFragment = MensagemFragment.newInstance(usuario, containerId);
        getFragmentManager().beginTransaction().replace(containerId, mensagemFragment).commit();
    }

    private void bindViews() {
        btnVoltar = (Button) getView().findViewById(R.id.mensagen_btn_voltar);
        btnDestinatarios = (Button) getView().findViewById(R.id.mensagem_btn_destinatario);
        btnEnviar = (Button) getView().findViewById(R.id.mensagem_btn_enviar);
        txtMensagem = (EditText) getView().findViewById(R.id.mensagem_txt_mensagem);

        qtdRestante = (TextView) getView().findViewById(R.id.mensagem_qtd_restante);
        // The starting count matches an empty field; the 150 limit is only shown, and this code
        // does not cut the text.
        qtdRestante.setText("150 restante(s)");
    }

    private class MensagemTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}
        @Override
        public void afterTextChanged(Editable editable) {
            TextView qtdRestante = (TextView) getView().findViewById(R.id.mensagem_qtd_restante);
            // For example, 20 characters show "130 restante(s)". Nothing clamps the value, so 160
            // characters show "-10 restante(s)".
            qtdRestante.setText((150 - editable.length())+" restante(s)");
        }
    }

    private class SelecionarDestinatarioClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            // Joins the chosen ids with commas, so ids 4, 7 and 9 become "4,7,9". With nothing
            // chosen the string stays empty and the key is left out below.
            String idListagem = "";
            for (int i = 0; i < listaUsuarioSelected.size(); i++) {
                if (i > 0)
                    idListagem += ",";
                idListagem += listaUsuarioSelected.get(i).getIdUsuario();
            }

            Bundle bundle = new Bundle();
            bundle.putInt("idEmpresa", usuario.getEmpresa().getIdEmpresa());
            if (!idListagem.isEmpty())
                bundle.putString("idsUsuarioSelected", idListagem);

            // Uses the activity's platform android.app.FragmentManager to show the dialog, not the
            // androidx one used for screen swaps.
            FragmentManager fragmentManager = getActivity().getFragmentManager();
            // The dialog gets the button and this fragment's own list instance, so it can write
            // the selection back into both.
            DestinatarioFragment destinatarioDialog = DestinatarioFragment.newInstance(btnDestinatarios, listaUsuarioSelected);

            destinatarioDialog.setArguments(bundle);

            destinatarioDialog.show(fragmentManager, "dialog_destinatario");
        }
    }

    private class EnviarClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Disabled to stop repeat taps. Each validation failure re-enables it. On success it
            // stays disabled until voltar() replaces the screen.
            view.setEnabled(false);

            if( listaUsuarioSelected == null || listaUsuarioSelected.size() == 0 ){
                GlobalUtil.alerta(getActivity(), getActivity(), null, "Selecione um ou mais destinatários");
                view.setEnabled(true);
            } else {
                EditText txtMensagem = (EditText) getView().findViewById(R.id.mensagem_txt_mensagem);
                // The trimmed text is used only for the emptiness check; the untrimmed text is
                // what gets saved.
                String txtMsg = txtMensagem.getText().toString().trim();

                if (txtMsg.length() == 0) {
                    GlobalUtil.alerta(getActivity(), getActivity(), null, "Escreva a mensagem");
                    view.setEnabled(true);
                } else {
                    new SalvarTask().execute(txtMensagem.getText().toString());

                    // Runs the service's "enviarMensagem" step off the main thread. An IOException
                    // is only printed, and the user is never told.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... args) {
                            MensagemService service = new MensagemService(getActivity());

                            try {
                                service.processarMensagem(Arrays.asList("enviarMensagem"), getActivity());
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                            return null;
                        }
                    }.execute();
                }
            }
        }
    }

    /**
     * Writes the message locally once per recipient, then reports success and returns to the list.
     */
    private class SalvarTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... mensagem) {
            Integer idUsuario = usuario.getIdUsuario().intValue();
            MensagemDAO dao = new MensagemDAO(getActivity());

            // One row per recipient, all with the same text and sender; for example, three
            // recipients give three saved messages.
            for (int i = 0; i < listaUsuarioSelected.size(); i++) {
                PromotorVO promotor = new PromotorVO();
                promotor.setIdPromotor(idUsuario);

                MensagemVO m = new MensagemVO();
                m.setIdMensagem(0);

                // Type "A" fills the user-recipient field and any other type fills the
                // promoter-recipient field, leaving the other field unset.
                if (listaUsuarioSelected.get(i).getTipo().equals("A"))
                    m.setIdUsuarioDestinatario(listaUsuarioSelected.get(i).getIdUsuario());
                else
                    m.setIdPromotorDestinatario(listaUsuarioSelected.get(i).getIdUsuario());
                m.setIdPromotorRemetente(usuario.getIdUsuario().intValue());
                m.setMensagem(mensagem[0]);
                m.setSituacao("P");

                m.setDataPendente(new Date());
                m.setDataLida(null);
                m.setSincronizado("F");

                dao.salvarMensagem(m, false);
            }
            // Always true: nothing here turns a DAO failure into false.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean sucesso) {
            super.onPostExecute(sucesso);

            if (sucesso) {
                GlobalUtil.alerta(getActivity(), getActivity(), true, "Mensagem enviada com sucesso");
            }

            // Runs whether or not the success alert was shown.
            voltar();
        }
    }
}
