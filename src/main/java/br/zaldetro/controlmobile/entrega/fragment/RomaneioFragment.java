/*
 * Shows the pending loads of the logged user, read through CargaDAO, and opens the document list
 * of a tapped load. The user and container id are kept in fields, in the arguments and in the
 * saved state. onCreate falls back to the arguments when the fields are empty, as they are after
 * recreation. A null or empty result hides the list panel and shows the empty panel instead, and
 * the counter is set from the result's size in both cases.
 */
package br.zaldetro.controlmobile.entrega.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.zaldetro.controlmobile.dao.CargaDAO;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.adapter.CargaAdapter;
import br.zaldetro.controlmobile.vos.CargaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.List;

public class RomaneioFragment extends Fragment {

    public static final String TAG = RomaneioFragment.class.getName();
    private UsuarioVO usuarioLogado;
    private Integer containerId;
    private ListView listaRomaneio;
    private TextView qtdRomaneio;
    private LinearLayout comItem;
    private LinearLayout vazio;


    public static RomaneioFragment newInstance(UsuarioVO usuarioLogado, Integer containerId) {

        Bundle parms = new Bundle();
        parms.putSerializable("usuarioLogado", usuarioLogado);
        parms.putInt("containerId", containerId);

        RomaneioFragment fragment = new RomaneioFragment();
        fragment.setArguments(parms);
        fragment.setUsuario(usuarioLogado);
        fragment.setContainerId(containerId);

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
        Bundle args = getArguments();
        // Reads the arguments only while the field is still null, so values set through the
        // setters take precedence over them.
        if (this.usuarioLogado == null && args != null && args.containsKey("usuarioLogado")) {
            this.usuarioLogado = (UsuarioVO) args.getSerializable("usuarioLogado");
            this.containerId = args.getInt("containerId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_romaneio, container, false);
    }

    /**
     * Both steps need getView(); bindView must come first because bindActions writes to the panels
     * and the list that it finds.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        bindView();
        bindActions();
    }

    public void bindView() {

        this.listaRomaneio = (ListView) getView().findViewById(R.id.lista_romaneio);
        this.vazio = (LinearLayout) getView().findViewById(R.id.fragment_romaneio_vazio);
        this.comItem = (LinearLayout) getView().findViewById(R.id.fragment_romaneio_itens);
        this.qtdRomaneio = (TextView) getView().findViewById(R.id.fragment_romaneio_qtd);
    }

    public void bindActions() {

        // The query runs on every bind, so returning to this fragment reloads the list. The user
        // id is narrowed to int for the query.
        final CargaDAO rDAO = new CargaDAO(getActivity());
        final List<CargaVO> lista = rDAO.buscaCargasPendentes(this.usuarioLogado.getIdUsuario().intValue());

        // A null list and an empty list both show the empty panel; the adapter is set only when
        // there is at least one load.
        if ((lista != null) && (lista.size() > 0)) {
            CargaAdapter adapter = new CargaAdapter(lista, getActivity());
            this.listaRomaneio.setAdapter(adapter);
            this.comItem.setVisibility(View.VISIBLE);
            this.vazio.setVisibility(View.GONE);
        } else {
            this.comItem.setVisibility(View.GONE);
            this.vazio.setVisibility(View.VISIBLE);
        }

        // The listener is attached even when no adapter was set; with no loads there is no row to
        // tap.
        this.listaRomaneio.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CargaVO vo = lista.get(position);

                Fragment fragment = RomaneioDocumentosFragment.newInstance(usuarioLogado, vo, R.id.container_entrega);
                // The transaction is added to the back stack under RomaneioFragment.TAG, so
                // pressing back pops to this list.
                getFragmentManager().beginTransaction().replace(R.id.container_entrega, fragment, RomaneioDocumentosFragment.TAG).addToBackStack(RomaneioFragment.TAG).commit();
            }
        });

        // The count is zero-padded to three digits; for example, 7 loads show as 007 and a null
        // list shows as 000.
        this.qtdRomaneio.setText(String.format("%03d", lista == null ? 0 : lista.size()));
    }

    /**
     * Saved values, when present, override those taken from the arguments in onCreate.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.containsKey("usuarioLogado")) {
            this.usuarioLogado = (UsuarioVO) savedInstanceState.getSerializable("usuarioLogado");
            this.containerId = savedInstanceState.getInt("containerId");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("containerId", this.containerId);
        outState.putSerializable("usuarioLogado", usuarioLogado);

        super.onSaveInstanceState(outState);
    }
}
