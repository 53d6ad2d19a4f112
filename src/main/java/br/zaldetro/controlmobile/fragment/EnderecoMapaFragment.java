/*
 * Shows the address and map position of the point of sale a visit refers to, with a back button
 * and a route button that hands directions to the Google Maps app. newInstance fills the fields,
 * onCreate recovers the visit from the Bundle and defaults the container id, and onCreateView
 * inflates the layout, wires the back button and calls initilizeMap. initilizeMap loads the point
 * of sale and its city from the DAOs, fills the labels and starts the embedded MapView. The route
 * button is wired and enabled only inside the map-ready callback. onResume, onPause and
 * onDestroyView pass the lifecycle on to that MapView.
 */
package br.zaldetro.controlmobile.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.dao.CidadeDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.Log;
import br.zaldetro.controlmobile.vos.CidadeVO;
import br.zaldetro.controlmobile.vos.PdvVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;
import java.util.Locale;

public class EnderecoMapaFragment extends SupportMapFragment {

    public static final String TAG = EnderecoMapaFragment.class.getCanonicalName();
    private PdvDAO pdvDAO;
    private CidadeDAO cidadeDAO;
    private UsuarioVO usuario;
    private VisitaVO visita;
    private TextView txtEndereco;
    private TextView txtBairro;
    private TextView txtCidade;
    /**
     * Screen to return to on back; when null, a new VisitaDetalhesFragment for the visit is built
     * instead.
     */
    private Fragment fragmentPai;
    private Button btnVoltar;
    private Button btnRota;
    /**
     * Container the back button replaces into; onCreate falls back to this fragment's own id.
     */
    private Integer containerId;
    private boolean origemListagem = true;
    private MapView mapa;

    public Integer getContainerId() {
        return containerId;
    }

    public void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    public UsuarioVO getUsuario() {
        return usuario;
    }

    public void setUsuario(UsuarioVO usuario) {
        this.usuario = usuario;
    }

    public PdvDAO getPdvDAO() {
        return pdvDAO;
    }

    public void setPdvDAO(PdvDAO pdvDAO) {
        this.pdvDAO = pdvDAO;
    }

    public boolean getOrigemListagem() {
        return origemListagem;
    }

    public void setOrigemListagem(boolean origemListagem) {
        this.origemListagem = origemListagem;
    }

    public VisitaVO getVisita() {
        return visita;
    }

    public void setVisita(VisitaVO visita) {
        this.visita = visita;
    }

    public void setFragmentPai(Fragment fragmentPai) {
        this.fragmentPai = fragmentPai;
    }

    /**
     * Everything is passed through setters; the visit also goes in the Bundle, so a fragment
     * recreated by the system keeps it. visita must be non-null because initilizeMap reads
     * visita.getIdPdv().
     */
    public static EnderecoMapaFragment newInstance(UsuarioVO usuario, VisitaVO visita, Integer containerId, Fragment fragmentPai, Boolean origemListagem){

        EnderecoMapaFragment fragment = new EnderecoMapaFragment();
        Bundle args = new Bundle();
        args.putSerializable("visita", visita);

        fragment.setVisita(visita);
        fragment.setArguments(args);
        fragment.setUsuario(usuario);
        fragment.setContainerId(containerId);
        fragment.setFragmentPai(fragmentPai);
        fragment.setOrigemListagem(origemListagem);

        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setter values do not survive a system recreation, so the visit is read back from the
        // Bundle. usuario and fragmentPai stay null in that case.
        if (visita == null && getArguments() != null)
            visita = (VisitaVO) getArguments().getSerializable("visita");
        // getId() is the container this fragment occupies, so back then replaces this fragment in
        // place.
        if (containerId == null)
            containerId = getId();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view built by SupportMapFragment is discarded. This fragment shows its own layout
        // with an embedded MapView, so every MapView lifecycle call in this class is made by hand.
        super.onCreateView(inflater, container, savedInstanceState);

        // define a interface (layout)
        View view = inflater.inflate(R.layout.fragment_endereco_mapa, null, false);

        mapa = (MapView) view.findViewById(R.id.mapa);
        txtBairro = (TextView) view.findViewById(R.id.mapa_endereco_bairro);
        txtCidade = (TextView) view.findViewById(R.id.mapa_endereco_cidade);
        txtEndereco = (TextView) view.findViewById(R.id.map_endereco);
        btnVoltar = (Button) view.findViewById(R.id.endereco_mapa_btn_voltar);
        btnRota = (Button) view.findViewById(R.id.endereco_mapa_btn_rota);
        // Stays disabled until onMapReady sets the route listener, and stays disabled if fine
        // location is not granted at that point.
        btnRota.setEnabled(false);

        // apenas registra no log quando as permissões de localização não foram concedidas
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {

            // No permission is requested here; onMapReady checks fine location again and stops
            // early without it.
            Log.i(TAG, "permisoes do mapa");

        }

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();

                // A parent screen is put back under its own tag; otherwise a details screen is
                // rebuilt from usuario and visita.
                if (fragmentPai != null){
                    transaction.replace(containerId, fragmentPai, fragmentPai.getTag()).commit();
                }else{
                    Fragment visita_detalhes = VisitaDetalhesFragment.newInstance(usuario, visita, containerId, visita.getTipoVisita(), false);
                    transaction.replace(containerId, visita_detalhes);
                    transaction.commit();
                }
            }
        });

        initilizeMap(savedInstanceState);

        // The view must hold focus for the key listener below to receive key events.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        // consome o botão voltar do aparelho
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only BACK key-down is consumed, so system back does nothing while this view has
                // focus and the user leaves through btnVoltar.
                if( event.getAction() == KeyEvent.ACTION_DOWN )
                {
                    if( keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        return true;
                    }
                }
                return false;
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each forward is skipped when findViewById found no MapView in the layout.
        if (mapa != null) {
            mapa.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapa != null) {
            mapa.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapa != null) {
            mapa.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Any exception thrown while loading data or filling labels is caught at the end, which
     * alerts, prints the trace and presses the back button.
     */
    private void initilizeMap(Bundle savedInstanceState) {

        try {

            pdvDAO = new PdvDAO(getActivity());
            cidadeDAO = new CidadeDAO(getActivity());

            final PdvVO pdv = pdvDAO.buscaPorIdRemoto(visita.getIdPdv());

            // Built before the map is ready and captured by the callback, so the camera and marker
            // use these coordinates.
            final LatLng localizacaoPdv = new LatLng(pdv.getLatitude(), pdv.getLongitude());

            txtEndereco.setText(pdv.getEndereco() + " " + pdv.getNumero());
            txtBairro.setText(pdv.getBairro() + " ");

            List cidades = cidadeDAO.pesquisaArquivo(pdv.getIdEmpresa(), pdv.getIdCidade().toString(), CidadeDAO.TipoPesquisa.ID_CIDADE);
            // The city label is filled only when the lookup by id returns exactly one city; with
            // none or several it keeps its layout text.
            if (cidades != null && cidades.size() == 1) {
                txtCidade.setText(((CidadeVO) cidades.get(0)).getNome() + " / " + ((CidadeVO) cidades.get(0)).getUf());
                pdv.setCidade((CidadeVO) cidades.get(0));
            }

            if (mapa != null){
                // MapView needs onCreate before getMapAsync. onResume is called here as well, and
                // this fragment's onResume calls it again later.
                mapa.onCreate(savedInstanceState);
                mapa.onResume();
                mapa.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(final GoogleMap googleMap) {

                        if (googleMap != null && localizacaoPdv != null) {

                            // Zoom level 17 is street scale around the marker.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(localizacaoPdv, 17));
                            googleMap.addMarker(new MarkerOptions().position(localizacaoPdv));

                            // Without fine location the callback returns here, before the route
                            // listener is set, so btnRota stays disabled. Coarse-only permission
                            // is not enough.
                            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) !=
                                    PackageManager.PERMISSION_GRANTED) {
                                return;
                            }

                            googleMap.setMyLocationEnabled(true);
                        }

                        btnRota.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    GlobalUtil.alerta(getActivity(), getActivity(), true, "Você será direcionado para o Google Maps, montar sua rota!", Toast.LENGTH_LONG);
                                    // Navigates back before leaving for Maps. commit() only
                                    // schedules the replace, so getActivity() is still available
                                    // for startActivity just after.
                                    btnVoltar.callOnClick();

                                    // Locale.ENGLISH keeps a dot as the decimal separator, so
                                    // -23.5 prints as -23.500000 rather than -23,500000 under a
                                    // Portuguese locale. If getMyLocation() returns null, the
                                    // exception goes to the catch below.
                                    String url = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f(%s)&daddr=%f,%f (%s)",
                                            googleMap.getMyLocation().getLatitude(), googleMap.getMyLocation().getLongitude(), "Estou Aqui",
                                            pdv.getLatitude(), pdv.getLongitude(), Uri.encode(pdv.getRazaoSocial()));

                                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));

                                    // Naming the Maps app's class makes startActivity throw when
                                    // that app is missing, and the catch turns that into the route
                                    // alert.
                                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                                    startActivity(intent);

                                } catch (Exception e) {
                                    GlobalUtil.alerta(getActivity(), getActivity(), null, "Não foi possível visualizar a rota!", Toast.LENGTH_SHORT);
                                }

                            }
                        });

                        btnRota.setEnabled(true);

                    }
                });
            }


        } catch (Exception e) {
            GlobalUtil.alerta(getActivity(), getActivity(), null, "Não foi possível visualizar a rota!", Toast.LENGTH_SHORT);
            e.printStackTrace();
            // Pressing back leaves this screen when the point of sale or map data could not be
            // loaded.
            btnVoltar.callOnClick();
        }
    }

}
