/*
 * Fragment that shows the cargo-change layout for the logged-in user. newInstance stores the user
 * and a container id in fields through private setters, and onCreateView only inflates the layout,
 * with no views or actions bound yet.
 */
package br.zaldetro.controlmobile.entrega.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import java.util.Date;

public class AlterarCargaFragment extends Fragment {

    public static final String TAG = AlterarCargaFragment.class.getName();
    private UsuarioVO usuarioLogado;
    private Date dataSincronizacaoCarga;
    private Integer containerId;

    public static AlterarCargaFragment newInstance(UsuarioVO usuarioLogado, Integer containerId) {
        AlterarCargaFragment fragment = new AlterarCargaFragment();
        fragment.setUsuario(usuarioLogado);
        fragment.setContainerId(containerId);


        return fragment;
    }

    private void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    private void setUsuario(UsuarioVO usuario) {
        this.usuarioLogado = usuario;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).setSupportProgressBarIndeterminateVisibility(true);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_alterar_carga, container, false);

        return view;
    }

    public void bindAction() {
    }

    public void bindView() {
    }
}
