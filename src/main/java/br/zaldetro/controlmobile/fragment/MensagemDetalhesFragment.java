package br.zaldetro.controlmobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.dao.UsuarioAparelhoDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.MensagemVO;
import br.zaldetro.controlmobile.vos.UsuarioAparelhoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows one message, marks it as read, and stores the new unread count in shared preferences.
 */
public class MensagemDetalhesFragment extends Fragment {
    public static final String TAG = MensagemDetalhesFragment.class.getName();
    private MensagemVO mensagem;
    private Integer containerId;
    private MensagemDAO mensagemDAO;
    private UsuarioVO usuario;
    private TextView txtRemetenteDetalhes;
    private TextView txtDataPendenteDetalhes;
    private TextView txtDataNaoLidaDetalhes;
    private TextView txtDataLidaDetalhes;
    private TextView txtMensagemDetalhes;
    private Button btnVoltarDetalhes;
    private ViewGroup container;

    public static MensagemDetalhesFragment newInstance(UsuarioVO usuario, MensagemVO mensagem, Integer containerId){
        MensagemDetalhesFragment fragment = new MensagemDetalhesFragment();
        Bundle args = new Bundle();

        fragment.setMensagem(mensagem);
        fragment.setArguments(args);
        fragment.setUsuario(usuario);
        fragment.setContainerId(containerId);

        return fragment;
    }

    private void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }


    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setMensagem(MensagemVO mensagem) {
        this.mensagem = mensagem;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.container = container;
        if (containerId == null && container != null) {
            containerId = container.getId();
        }
        // Removes whatever the container already shows before this layout is inflated into it.
        container.removeAllViews();
        mensagemDAO = new MensagemDAO(getActivity());
        return inflater.inflate(R.layout.fragment_mensagem_detalhes, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up with getActivity().findViewById, so binding must wait until this
        // fragment's view is attached. The screen is filled from the message before the DAO marks
        // it read.
        bindViewMensagensDetalhes(mensagem);
        bindActionMensagemDetalhes();
        mensagemDAO.editarSituacaoMensagemLida(mensagem);
        // The count is taken after marking this message read. It is stored per company, e.g.
        // company 4 uses key "CM_QTD_MSG_NAO_LIDA4".
        Integer codLidas = mensagemDAO.listarMensagensNaoLidas(usuario).size();
        GlobalUtil.setSharedValue(getActivity(),ControlMobileApplication.PREFERENCES_NAME,"CM_QTD_MSG_NAO_LIDA"+usuario.getIdEmpresa(),codLidas);
    }

    private void bindViewMensagensDetalhes(MensagemVO mensagem) {
        txtRemetenteDetalhes = (TextView) getActivity().findViewById(R.id.txt_mensagem_detalhes_remetente);
        txtDataPendenteDetalhes = (TextView) getActivity().findViewById(R.id.txt_mensagem_detalhes_data_pendente);
        txtDataNaoLidaDetalhes = (TextView) getActivity().findViewById(R.id.txt_mensagem_detalhes_data_nao_lida);
        txtDataLidaDetalhes = (TextView) getActivity().findViewById(R.id.txt_mensagem_detalhes_data_lida);
        txtMensagemDetalhes = (TextView) getActivity().findViewById(R.id.txt_detalhes_mensagem);
        btnVoltarDetalhes = (Button) getActivity().findViewById(R.id.mensagen_btn_voltar);

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

        if (mensagem.getDataNaoLida() != null)
            txtDataNaoLidaDetalhes.setText(sdf.format(mensagem.getDataNaoLida()));
        // A read date at or before 0 ms is treated as unset and shown as the current time.
        if (mensagem.getDataLida() != null && mensagem.getDataLida().getTime() <= 0)
            mensagem.setDataLida(new Date());

        txtDataLidaDetalhes.setText(sdf.format(mensagem.getDataLida()));
        txtMensagemDetalhes.setText(mensagem.getMensagem());
        txtDataPendenteDetalhes.setText(sdf.format(mensagem.getDataPendente()));


        // The manager sender is checked before the promoter sender. When no local user matches,
        // the label falls back to the id, e.g. "12 - GESTOR". If neither id is set, the new empty
        // VO stays non-null and its name is shown.
        String remetenteIdfiltro = "";
        UsuarioAparelhoVO usuarioAparelhoVO = new UsuarioAparelhoVO();
        UsuarioAparelhoDAO usuarioAparelhoDAO = new UsuarioAparelhoDAO(getActivity());
        if (mensagem.getIdUsuarioRemetente() != null) {
            usuarioAparelhoVO = usuarioAparelhoDAO.buscarUsuarioPorIdRemoto(mensagem.getIdUsuarioRemetente().longValue());
            remetenteIdfiltro = mensagem.getIdUsuarioRemetente() + " - GESTOR";

        } else if (mensagem.getIdPromotorRemetente() != null) {
            usuarioAparelhoVO = usuarioAparelhoDAO.buscarUsuarioPorIdRemoto(mensagem.getIdPromotorRemetente().longValue());
            remetenteIdfiltro = mensagem.getIdPromotorRemetente() + " - PROMOTOR";
        }
        if(usuarioAparelhoVO != null){
            txtRemetenteDetalhes.setText(usuarioAparelhoVO.getNome());
        }else{
            txtRemetenteDetalhes.setText(remetenteIdfiltro);
        }
    }

    private void bindActionMensagemDetalhes(){
        btnVoltarDetalhes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back to the message list for the same user and container.
                Fragment fragment = MensagemFragment.newInstance(usuario, containerId);
                getFragmentManager().beginTransaction().replace(containerId, fragment, null).commit();
            }
        });
    }


}
