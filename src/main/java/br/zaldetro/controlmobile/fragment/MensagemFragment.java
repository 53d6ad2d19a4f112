/*
 * Lists the logged-in user's messages, unread first and then read, through MensagemAdapter, and
 * shows a "no messages" text when there are none. Tapping a message opens
 * MensagemDetalhesFragment. The write button opens MensagemEnviarFragment. Both replace the same
 * container and add a back-stack entry, so back returns here. The write button is hidden when the
 * user's bloquearMensagem flag is true. When the factory supplied no usable user, the one from
 * GlobalUtil is used.
 */
package br.zaldetro.controlmobile.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.MensagemAdapter;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.MensagemVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.ArrayList;
import java.util.List;

public class MensagemFragment extends Fragment {

    public static final String TAG = MensagemFragment.class.getName();

    /**
     * Kept from onCreateView so the DAO and the adapter can get a context later.
     */
    private LayoutInflater inflater;
    private UsuarioVO usuarioLogado;

    private MensagemDAO mensagemDAO;

    private TextView nenhumaMsg;
    private Button btnEscrever;
    private ListView lstMensagems;

    /**
     * Container id that both click handlers replace; it is taken from the host view when the
     * factory gave none.
     */
    private Integer containerId;

    public static MensagemFragment newInstance(UsuarioVO usuarioVO, Integer containerId) {
        MensagemFragment mensagemFragment = new MensagemFragment();
        Bundle args = new Bundle();
        mensagemFragment.setArguments(args);

        mensagemFragment.setUsuarioLogado(usuarioVO);
        mensagemFragment.setContainerId(containerId);
        return mensagemFragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuarioLogado(UsuarioVO usuarioVO) {
        this.usuarioLogado = usuarioVO;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // A missing user, or one without an id, is replaced by the logged-in user from GlobalUtil.
        if (usuarioLogado == null || usuarioLogado.getIdUsuario() == null) {
            usuarioLogado = GlobalUtil.getUsuarioLogado(inflater.getContext());
        }
        if (containerId == null && container != null) {
            containerId = container.getId();
        }
        return inflater.inflate(R.layout.fragment_mensagem, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must be created before bindViewsMensagens, which queries it straight away.
        this.mensagemDAO = new MensagemDAO(inflater.getContext());

        this.bindViewsMensagens();
        this.bindActionMensagens();
    }

    private void bindViewsMensagens() {
        this.lstMensagems = (ListView) getView().findViewById(R.id.lst_mensagem);
        this.btnEscrever = (Button) getView().findViewById(R.id.btn_escrever_mensagem);
        nenhumaMsg = (TextView) getView().findViewById(R.id.txt_nenhuma_mensagem);

        if (usuarioLogado != null) {
            // Unread messages are added first, so they appear at the top of the list.
            List<MensagemVO> lMg = new ArrayList<>();
            lMg.addAll(mensagemDAO.listarMensagensNaoLidas(usuarioLogado));
            lMg.addAll(mensagemDAO.listarMensagensLidas(usuarioLogado));

            if (lMg.size() == 0) {
                this.nenhumaMsg.setVisibility(View.VISIBLE);
                this.lstMensagems.setVisibility(View.GONE);
            } else {
                this.mostraMensagens(lMg);
                this.nenhumaMsg.setVisibility(View.GONE);
                this.lstMensagems.setVisibility(View.VISIBLE);
            }
        }

        // A null flag counts as not blocked, so the button is shown unless the flag is exactly
        // true.
        if (usuarioLogado != null && usuarioLogado.getBloquearMensagem() != null && usuarioLogado.getBloquearMensagem()) {
            btnEscrever.setVisibility(View.GONE);
        } else {
            btnEscrever.setVisibility(View.VISIBLE);
        }
    }

    private void mostraMensagens(List<MensagemVO> lMensagens) {
        MensagemAdapter adapter = new MensagemAdapter(inflater.getContext());
        adapter.setLista(lMensagens);
        this.lstMensagems.setAdapter(adapter);
    }


    private void bindActionMensagens() {
        this.lstMensagems.setOnItemClickListener(new MensagemItemClickListener());
        this.btnEscrever.setOnClickListener(new BtnEscreverClick());
    }

    private class MensagemItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> adapter, View view, int index, long id) {
            // Reads the item back from the adapter at the tapped position rather than from a kept
            // list.
            MensagemVO mensagemVO = (MensagemVO) adapter.getAdapter().getItem(index);
            MensagemDetalhesFragment ms = MensagemDetalhesFragment.newInstance(usuarioLogado, mensagemVO, containerId);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // The back-stack entry lets the back key return from the details screen to this list.
            transaction.addToBackStack(MensagemDetalhesFragment.TAG);
            transaction.replace(containerId, ms, MensagemDetalhesFragment.TAG).commit();
        }
    }

    private class BtnEscreverClick implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            MensagemEnviarFragment mensagemEnviarFragment = MensagemEnviarFragment.newInstance(usuarioLogado, containerId);

            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            // Named with the compose screen's TAG, which is also used as its fragment tag below.
            transaction.addToBackStack(MensagemEnviarFragment.TAG);
            transaction.replace(containerId, mensagemEnviarFragment, MensagemEnviarFragment.TAG).commit();
        }
    }
}
