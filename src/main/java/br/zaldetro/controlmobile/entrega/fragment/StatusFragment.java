/*
 * Shows how many items each of four DAOs still returns for sending (mensagens, fotos,
 * deslocamentos and entregas) and lets the user start a full synchronization. The DAOs are created
 * in onCreateView, so they exist when bindViews runs from onActivityCreated. Starting a sync hands
 * the work to SincronizacaoService and immediately returns to HomeFragment through the same path
 * as the back button. The user and container id live only in the fields set by newInstance;
 * nothing is put in the arguments or the saved state.
 */
package br.zaldetro.controlmobile.entrega.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.dao.EntregaDocumentoDAO;
import br.zaldetro.controlmobile.entrega.dao.EntregaFotoDAO;
import br.zaldetro.controlmobile.entrega.services.SincronizacaoService;
import br.zaldetro.controlmobile.entrega.vo.UsuarioVO;
import br.zaldetro.controlmobile.utils.GlobalUtil;

import java.util.List;

public class StatusFragment extends Fragment {

    private Integer containerId;
    private UsuarioVO usuarioLogado;

    private Button btnSincronizar;
    private Button btnVoltar;

    private TextView txtQtdDeslocamentos;
    private TextView txtQtdEntregas;
    private TextView txtQtdFotos;
    private TextView txtQtdMensagens;

    public static final String TAG = StatusFragment.class.getCanonicalName();

    private DeslocamentoDAO deslocamentoDAO;
    private EntregaDocumentoDAO entregaDocumentoDAO;
    private MensagemDAO mensagemDAO;
    private EntregaFotoDAO entregaFotoDAO;

    public static StatusFragment newInstance(UsuarioVO usuarioLogado, Integer containerId) {
        StatusFragment fragment = new StatusFragment();
        fragment.setContainerId(containerId);
        fragment.setUsuario(usuarioLogado);

        return fragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuario(UsuarioVO usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deslocamentoDAO = new DeslocamentoDAO(getActivity());
        entregaDocumentoDAO = new EntregaDocumentoDAO(getActivity());
        entregaFotoDAO = new EntregaFotoDAO(getActivity());
        // mensagemDAO is given getContext() while the others get getActivity(); for a fragment
        // attached to an activity, both refer to the host activity.
        mensagemDAO = new MensagemDAO(getContext());

        return inflater.inflate(R.layout.fragment_status, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindViews();
        bindActions();
    }

    private void bindViews() {
        this.btnSincronizar = (Button) getView().findViewById(R.id.status_btn_sincronizar);
        this.btnVoltar = (Button) getView().findViewById(R.id.status_btn_voltar);

        this.txtQtdDeslocamentos = (TextView) getView().findViewById(R.id.status_txt_qtd_deslocamentos);
        this.txtQtdEntregas = (TextView) getView().findViewById(R.id.status_txt_qtd_entregas);
        this.txtQtdFotos = (TextView) getView().findViewById(R.id.status_txt_qtd_fotos);
        this.txtQtdMensagens = (TextView) getView().findViewById(R.id.status_txt_qtd_mensagens);

        // Each list is only counted. For example, three unsent messages display as "3".
        List mensagensNaoEnviadas = mensagemDAO.selecionaMensagensNaoEnviadas();
        List fotoNaoEnviadas = entregaFotoDAO.buscaFotosParaEnvio();
        List deslocamentoNaoEnviados = deslocamentoDAO.selecionaDeslocamentoEnvio();
        List entregaNaoEnviadas = entregaDocumentoDAO.buscaDocumentosParaEnvio();

        // All four counters follow the same rule: the list's size, or "0" when the DAO returned
        // null.
        if(mensagensNaoEnviadas != null) {
            this.txtQtdMensagens.setText(mensagensNaoEnviadas.size() + "");
        } else {
            this.txtQtdMensagens.setText("0");
        }

        if(fotoNaoEnviadas != null) {
            this.txtQtdFotos.setText(fotoNaoEnviadas.size() + "");
        } else {
            this.txtQtdFotos.setText("0");
        }

        if(deslocamentoNaoEnviados != null) {
            this.txtQtdDeslocamentos.setText(deslocamentoNaoEnviados.size() + "");
        } else {
            this.txtQtdDeslocamentos.setText("0");
        }

        if(entregaNaoEnviadas != null) {
            this.txtQtdEntregas.setText(entregaNaoEnviadas.size() + "");
        } else {
            this.txtQtdEntregas.setText("0");
        }
    }

    private void bindActions() {
        this.btnVoltar.setOnClickListener(new VoltarClickListener());
        // Starts the service with the single action "SINCRONIZAR_TUDO" in the "acoes" extra. The
        // service runs on its own, so this screen does not wait for it to finish.
        this.btnSincronizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), SincronizacaoService.class);
                intent.putExtra("acoes", new String[]{"SINCRONIZAR_TUDO"});
                getActivity().startService(intent);

                // Shows a progress alert, then leaves by simulating a click on the back button,
                // which replaces this screen with HomeFragment.
                GlobalUtil.alerta(getActivity(), getActivity(), true, "Sincronização em andamento...", 0);
                btnVoltar.performClick();
            }
        });

        // Connectivity is checked once, when the actions are bound; the button's state does not
        // follow later changes in the connection while the screen is open.
        if(!GlobalUtil.estaConectado(getActivity())) {
            this.btnSincronizar.setEnabled(false);
        }


    }

    private class VoltarClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // A new HomeFragment is created with the stored user, placed into container_entrega
            // and added to the back stack under its own tag.
            HomeFragment home = HomeFragment.newInstance(usuarioLogado, R.id.container_entrega);

            getFragmentManager().beginTransaction()
                    .replace(R.id.container_entrega, home, HomeFragment.TAG)
                    .addToBackStack(HomeFragment.TAG)
                    .commit();

        }
    }
}
