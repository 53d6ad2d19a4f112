package br.zaldetro.controlmobile.entrega;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.ItemDrawer;
import br.zaldetro.controlmobile.vos.UsuarioVO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu lateral do aplicativo de entregas: o usuario logado e a empresa no topo e os itens do menu
 * numa lista. Um toque fecha o menu e avisa a activity pela posicao do item; a activity busca o
 * item em getMenus() e decide pela string do item.
 */
public class NavigationDrawerFragment extends Fragment {

    /**
     * Implementada pela activity que hospeda o menu.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationDrawerItemSelected(int position);
    }

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private View containerView;
    private ListView listaMenu;
    private TextView txtUsuario;
    private TextView txtEmpresa;
    private UsuarioVO usuarioLogado;

    private final List<ItemDrawer> menus = new ArrayList<>();

    public NavigationDrawerFragment() {
        menus.add(new ItemDrawer(R.string.home));
        menus.add(new ItemDrawer(R.string.romaneio));
        menus.add(new ItemDrawer(R.string.registrar_entrega_avulsa));
        menus.add(new ItemDrawer(R.string.registrar_entrega));
        menus.add(new ItemDrawer(R.string.deslocamento));
        menus.add(new ItemDrawer(R.string.registrar_evento));
        menus.add(new ItemDrawer(R.string.mensagens));
        menus.add(new ItemDrawer(R.string.status_menu));
        menus.add(new ItemDrawer(R.string.teste_comunicacao));
        menus.add(new ItemDrawer(R.string.enviar_dados));
        menus.add(new ItemDrawer(R.string.sair));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof NavigationDrawerCallbacks) {
            callbacks = (NavigationDrawerCallbacks) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Abre a home na primeira criacao. Roda enquanto a activity ainda monta o layout, quando ela
        // ainda nao tem o menu e por isso abre a home; ao ser recriada, a tela aberta e restaurada.
        if (savedInstanceState == null) {
            selecionaItem(0);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        txtUsuario = (TextView) view.findViewById(R.id.drawer_usuario);
        txtEmpresa = (TextView) view.findViewById(R.id.drawer_empresa);
        listaMenu = (ListView) view.findViewById(R.id.drawer_lista);

        List<String> titulos = new ArrayList<>();
        for (ItemDrawer item : menus) {
            titulos.add(getString(item.getTexto()));
        }
        listaMenu.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_activated_1, titulos));
        listaMenu.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listaMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                selecionaItem(position);
            }
        });

        // O usuario vem da activity (extra "usuarioLogado", em JSON) ate setUsuarioLogado trocar.
        String json = getActivity().getIntent().getStringExtra("usuarioLogado");
        if (usuarioLogado == null && json != null) {
            Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd hh:mm:ss").create();
            usuarioLogado = gson.fromJson(json, br.zaldetro.controlmobile.entrega.vo.UsuarioVO.class);
        }
        mostraUsuario();

        return view;
    }

    /**
     * Liga o menu ao DrawerLayout da activity; fragmentId e o id deste fragment no layout.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout) {
        this.containerView = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // O botao home da action bar abre e fecha o menu.
        if (item.getItemId() == android.R.id.home && drawerLayout != null) {
            if (isDrawerOpen()) {
                drawerLayout.closeDrawer(containerView);
            } else {
                drawerLayout.openDrawer(containerView);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && containerView != null && drawerLayout.isDrawerOpen(containerView);
    }

    public List<ItemDrawer> getMenus() {
        return menus;
    }

    /**
     * Troca o usuario mostrado no topo do menu (nome e empresa).
     */
    public void setUsuarioLogado(UsuarioVO usuarioLogado) {
        this.usuarioLogado = usuarioLogado;
        mostraUsuario();
    }

    private void mostraUsuario() {
        if (txtUsuario == null || usuarioLogado == null) {
            return;
        }
        txtUsuario.setText(GlobalUtil.getNomeTela(usuarioLogado.getNome()));
        txtEmpresa.setText(usuarioLogado.getEmpresa() != null ? usuarioLogado.getEmpresa().getNomeFantasia() : "");
    }

    private void selecionaItem(int position) {
        if (listaMenu != null) {
            listaMenu.setItemChecked(position, true);
        }
        if (drawerLayout != null && containerView != null) {
            drawerLayout.closeDrawer(containerView);
        }
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
