/*
 * Shows a list of point entries, each a map, together with their total formatted to two decimals.
 * The list, user and container id are passed through newInstance and kept only in fields. If the
 * fragment is recreated, the list is null, the total shows 0.00 and no adapter is set. The back
 * button replaces the container with RealizadoFragment and adds that change to the back stack.
 */
package br.zaldetro.controlmobile.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.adapter.VisitaPontuacaoAdapter;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;

public class PontuacaoDetalhesFragment extends Fragment {

    public static final String TAG = PontuacaoDetalhesFragment.class.getName();

    private VisitaPontuacaoAdapter adapter;
    /**
     * Each map is expected to hold a Float under the key "PONTOS", which bindView sums.
     */
    private List<Map<String, Object>> lista;
    private ViewGroup container;
    private Context context;
    private UsuarioVO usuario;
    private Integer containerId;
    private ListView listaDetalhes;
    private Button btnVoltar;
    private TextView txtPontuacaoTotal;

    private void setContainerId(Integer containerId)
    {
        this.containerId = containerId;
    }

    private void setUsuario(UsuarioVO usuario)
    {
        this.usuario = usuario;
    }

    public void setLista(List<Map<String, Object>> lista)
    {
        this.lista = lista;
    }

    public static PontuacaoDetalhesFragment newInstance(UsuarioVO usuario, Integer containerId, List<Map<String, Object>> lista) {
        PontuacaoDetalhesFragment realizadoDetalhesFragment = new PontuacaoDetalhesFragment();
        realizadoDetalhesFragment.setArguments(new Bundle());

        realizadoDetalhesFragment.setUsuario(usuario);
        realizadoDetalhesFragment.setContainerId(containerId);
        realizadoDetalhesFragment.setLista(lista);

        return realizadoDetalhesFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.container = container;
        // Clears whatever views the container already holds before this fragment's layout is
        // inflated into it.
        this.container.removeAllViews();
        context = getActivity();
        // The container id is defaulted here because this fragment does not override onCreate.
        if (containerId == null)
            containerId = getId();

        if (usuario == null || usuario.getIdUsuario() == null)
            usuario = GlobalUtil.getUsuarioLogado(inflater.getContext());
        // The adapter is built before the views exist and attached in onActivityCreated only when
        // the list has entries.
        adapter = new VisitaPontuacaoAdapter(context, lista);
        View rootView = inflater.inflate(R.layout.fragment_pontuacao_detalhes, container, false);


        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindView();
        bindAction();

        if (lista != null && lista.size() > 0)
            listaDetalhes.setAdapter(adapter);

    }

    private void bindAction() {

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RealizadoFragment realizadoFragment = RealizadoFragment.newInstance(usuario,containerId,false);
                getFragmentManager()
                        .beginTransaction()
                        .replace(containerId, realizadoFragment, RealizadoFragment.TAG)
                        .addToBackStack(RealizadoFragment.TAG)
                        .commit();
            }
        });
    }

    private void bindView() {

        btnVoltar = (Button) getView().findViewById(R.id.realizado_detalhes_pontuacao_btn_voltar);
        listaDetalhes = (ListView) getView().findViewById(R.id.realizado_detalhes_list_pontuacao);
        txtPontuacaoTotal = (TextView) getView().findViewById(R.id.realizado_detalhes_total_pontos);

        float vlrTotal = 0;
        // Adds up every entry's points. A missing key yields null and fails on unboxing, and a
        // value of another type fails the Float cast.
        if (lista != null)
        for(Map map : lista)
        {
            vlrTotal += (Float)map.get("PONTOS");
        }

        // Always prints two decimals, for example entries of 1.5 and 2.25 show "3.75", and an
        // empty or missing list shows "0.00"; the separator follows the default locale.
        DecimalFormat df = new DecimalFormat("0.00");
        txtPontuacaoTotal.setText(df.format(vlrTotal));



    }
}
