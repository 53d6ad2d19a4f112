/*
 * Lists the documents of one load (carga) and counts how many have been delivered, reading both
 * from the local database through CargaDAO. The user, load and container id arrive through
 * newInstance as fields and are saved to and restored from the instance state. The load must be
 * set before onActivityCreated, because bindView reads it. Tapping a document opens
 * RegistrarEntregaAvulsaFragment for it, and the back button returns to RomaneioFragment. Both
 * actions replace the content of container_entrega and add to the back stack.
 */
package br.zaldetro.controlmobile.entrega.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import br.zaldetro.controlmobile.dao.CargaDAO;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.adapter.CargaDocumentoAdapter;
import br.zaldetro.controlmobile.vos.CargaDocumentoVO;
import br.zaldetro.controlmobile.vos.CargaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.ArrayList;
import java.util.List;

public class RomaneioDocumentosFragment extends Fragment {

    public static final String TAG = RomaneioDocumentosFragment.class.getName();

    private Context context;
    private UsuarioVO usuarioLogado;
    private Integer containerId;
    private CargaVO carga;

    private CargaDAO cargaDAO;

    private ListView listaDocumentos;
    private TextView codigoCarga;
    private TextView qtdDocumentos;
    private Button voltar;
    private List<CargaDocumentoVO> documentos;
    private LinearLayout comItem;
    private LinearLayout vazio;

    /**
     * The bundle built here is not attached with setArguments, so the values reach the fragment
     * only through the setters and the saved state.
     */
    public static RomaneioDocumentosFragment newInstance(UsuarioVO usuarioLogado, CargaVO carga, Integer containerId) {

        Bundle parms = new Bundle();
        parms.putSerializable("usuarioLogado", usuarioLogado);
        parms.putSerializable("carga", carga);
        parms.putInt("containerId", containerId);

        RomaneioDocumentosFragment fragment = new RomaneioDocumentosFragment();
        fragment.setUsuarioLogado(usuarioLogado);
        fragment.setCarga(carga);
        fragment.setContainerId(containerId);

        return fragment;
    }

    /**
     * Restoring here, before the view exists, lets onActivityCreated see the load again after the
     * fragment is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.containsKey("usuarioLogado")) {
            this.usuarioLogado = (UsuarioVO) savedInstanceState.getSerializable("usuarioLogado");
            this.carga = (CargaVO) savedInstanceState.getSerializable("carga");
            this.containerId = savedInstanceState.getInt("containerId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_romaneio_documentos, container, false);
    }

    /**
     * The DAO is created before bindView because bindView also uses it to count delivered
     * documents.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        context = getActivity();

        cargaDAO = new CargaDAO(context);

        // Documents are loaded only for a load with a positive id; otherwise documentos is
        // empty.
        if((carga != null) && (carga.getIdCarga() != null) && (carga.getIdCarga() > 0)){
            this.documentos = cargaDAO.buscaDocumentosCarga(carga);
        } else {
            this.documentos = new ArrayList<CargaDocumentoVO>();
        }

        bindView();
        bindActions();
    }

    public void bindView() {

        this.voltar = (Button) getView().findViewById(R.id.fragment_romaneio_btn_voltar);

        this.listaDocumentos = (ListView) getView().findViewById(R.id.fragment_romaneio_documentos);
        this.codigoCarga = (TextView) getView().findViewById(R.id.fragment_romaneio_codigo_carga);
        this.qtdDocumentos = (TextView) getView().findViewById(R.id.fragment_romaneio_qtd_documentos);

        // The label receives the load's document count zero-padded to five digits; for example, 42
        // becomes 00042.
        this.codigoCarga.setText(String.format("%05d", carga.getQtdDocumentos()));

        // The adapter gets the same list that the item click handler indexes, so a row position
        // maps straight into documentos.
        CargaDocumentoAdapter adapter = new CargaDocumentoAdapter(this.documentos, getActivity());
        this.listaDocumentos.setAdapter(adapter);

        // Counts delivered documents for the load id; unlike the document query above, this runs
        // for any load.
        int qtdEntregues = cargaDAO.qtdEntregues(carga.getIdCarga());

        // Shows the total and delivered counts padded to three digits, with the delivered part in
        // green through an HTML font tag. For example, 12 documents with 5 delivered display as
        // 012 / 005.
        this.qtdDocumentos.setText(Html.fromHtml(String.format("%03d / <font color='#3EC411'>%03d</font>", documentos.size(), qtdEntregues)));
        this.qtdDocumentos.setTypeface(this.qtdDocumentos.getTypeface(), Typeface.BOLD);
    }

    public void bindActions() {

        this.voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = RomaneioFragment.newInstance(usuarioLogado, R.id.container_entrega);

                // RomaneioFragment is created anew, so its list of pending loads is queried again.
                getFragmentManager().beginTransaction().replace(R.id.container_entrega, fragment, RomaneioFragment.TAG).addToBackStack(RomaneioFragment.TAG).commit();
            }
        });

        this.listaDocumentos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the tapped document object itself to the next screen.
                Fragment fragment = RegistrarEntregaAvulsaFragment.newInstance(usuarioLogado, documentos.get(position), R.id.container_entrega);
                getFragmentManager().beginTransaction().replace(R.id.container_entrega, fragment, RegistrarEntregaAvulsaFragment.TAG).addToBackStack(RegistrarEntregaAvulsaFragment.TAG).commit();
            }
        });
    }

    /**
     * Restores the same three keys as onCreate, after the view state has been restored.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        if(savedInstanceState != null && savedInstanceState.containsKey("usuarioLogado")) {
            this.usuarioLogado = (UsuarioVO) savedInstanceState.getSerializable("usuarioLogado");
            this.carga = (CargaVO) savedInstanceState.getSerializable("carga");
            this.containerId = savedInstanceState.getInt("containerId");
        }
    }

    /**
     * Writes the keys that onCreate and onViewStateRestored read back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("containerId", this.containerId);
        outState.putSerializable("usuarioLogado", usuarioLogado);
        outState.putSerializable("carga", carga);

        super.onSaveInstanceState(outState);
    }

    public void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    public void setUsuarioLogado(UsuarioVO usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
    }

    public void setCarga(CargaVO carga) {
        this.carga = carga;
    }
}
