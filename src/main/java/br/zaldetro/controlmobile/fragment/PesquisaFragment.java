/*
 * Shows the surveys linked to the visit in progress and opens the chosen one in
 * PesquisaItemFragment. The visit is passed both as a field and in the arguments Bundle, so
 * onCreate can restore it from the arguments when the field is empty. The user and container id
 * have their own fallbacks: the logged-in user from GlobalUtil, and the fragment's own id. The
 * list is loaded once in onActivityCreated through PesquisaDAO.
 */
package br.zaldetro.controlmobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.PesquisaAdapter;
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.PesquisaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.List;

public class PesquisaFragment extends Fragment {

    public static final String TAG = PesquisaFragment.class.getName();

    private Context context;
    private UsuarioVO usuarioLogado;
    /**
     * Visit whose associated surveys are listed; PesquisaAdapter and PesquisaItemFragment also
     * receive it.
     */
    private VisitaVO visitaAcontecendo;

    //Objetos que compõem a tela
    private PesquisaDAO pesquisaDAO;
    private ListView lstPesquisas;

    private TextView txtNenhumaPesquisa;

    private Integer containerId;
    /**
     * Same list the adapter shows, so a click position indexes it directly.
     */
    private List<PesquisaVO> lPesquisa;

    public static PesquisaFragment newInstance(UsuarioVO usuarioVO, VisitaVO visitaVO, Integer containerId) {
        PesquisaFragment pesquisaFragment = new PesquisaFragment();
        Bundle args = new Bundle();
        // Stored under "visitaAcontecendo" so onCreate can read it back.
        args.putSerializable("visitaAcontecendo", visitaVO);
        pesquisaFragment.setArguments(args);

        pesquisaFragment.setUsuarioLogado(usuarioVO);
        pesquisaFragment.setContainerId(containerId);
        pesquisaFragment.setVisita(visitaVO);
        return pesquisaFragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuarioLogado(UsuarioVO usuarioVO) {
        this.usuarioLogado = usuarioVO;
    }

    private void setVisita(VisitaVO visitaVO) {
        this.visitaAcontecendo = visitaVO;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.containerId == null) {
            // getId() gives the container view id this fragment was added with, and that id is
            // used for the next replace.
            this.containerId = getId();
        }
        if (this.visitaAcontecendo == null && getArguments() != null) {
            this.visitaAcontecendo = (VisitaVO) getArguments().getSerializable("visitaAcontecendo");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.context = inflater.getContext();

        // Only a missing user is replaced here; unlike MensagemFragment, a user without an id is
        // kept.
        if (this.usuarioLogado == null) {
            this.usuarioLogado = GlobalUtil.getUsuarioLogado(this.context);
        }
        return inflater.inflate(R.layout.fragment_pesquisa, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must exist before bindViews, which runs the survey query.
        this.pesquisaDAO = new PesquisaDAO(this.context);

        this.bindViews();
        this.bindActions();
    }

    private void bindActions() {
        lstPesquisas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                //Lista as perguntas da pesquisa que foi escolhida
                PesquisaVO pesquisaVO = lPesquisa.get(i);
                // The survey screen gets the same user, visit and container. The replace below
                // adds no back-stack entry.
                PesquisaItemFragment pi = PesquisaItemFragment.newInstance(usuarioLogado, visitaAcontecendo, pesquisaVO, containerId);
                getFragmentManager().beginTransaction().replace(containerId, pi).commit();
            }
        });
    }

    private void bindViews() {
        this.lstPesquisas = (ListView) getView().findViewById(R.id.lista_pesquisas);
        this.txtNenhumaPesquisa = (TextView) getView().findViewById(R.id.txt_nenhuma_pequisa);

        // When the query returns an empty list, the "no surveys" text is shown instead of the
        // list.
        this.lPesquisa = this.pesquisaDAO.consultarPesquisasAssociadas(this.visitaAcontecendo);
        if (this.lPesquisa.size() > 0) {
            PesquisaAdapter pesquisaAdapter = new PesquisaAdapter(context, this.visitaAcontecendo);
            pesquisaAdapter.setLista(this.lPesquisa);
            this.lstPesquisas.setAdapter(pesquisaAdapter);
            this.lstPesquisas.setVisibility(View.VISIBLE);
            this.txtNenhumaPesquisa.setVisibility(View.GONE);
        } else {
            this.lstPesquisas.setVisibility(View.GONE);
            this.txtNenhumaPesquisa.setVisibility(View.VISIBLE);
        }
    }
}
