/*
 * Opens the shared screens of the app by hand, from a menu. onCreate asks PlanogramaService and
 * VisitaService to load their data, then lists OPCOES in a ListView. A tap passes the row position
 * to abrir, which reads the logged user and, depending on the position, shows a fragment in the
 * container, opens a dialog or starts HelpActivity. The position of each entry in OPCOES must
 * match its case in the switch of abrir.
 */
package br.zaldetro.controlmobile.exemplo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import br.com.zaldetro.vo.R;
import br.zaldetro.controlmobile.activity.HelpActivity;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dialog.AlterarEmpresaDialog;
import br.zaldetro.controlmobile.dialog.ProdutoFotoDialog;
import br.zaldetro.controlmobile.dialog.UsuarioArquivoDialog;
import br.zaldetro.controlmobile.fragment.PlanogramaFragment;
import br.zaldetro.controlmobile.fragment.PreAgendamentoFragment;
import br.zaldetro.controlmobile.fragment.RegistroDeVendaHomeFragment;
import br.zaldetro.controlmobile.services.PlanogramaService;
import br.zaldetro.controlmobile.services.VisitaService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Exemplo de app anfitria das telas compartilhadas que o app de entregas nao abre: ao abrir, pede
 * o que a sincronizacao de uma anfitria pediria (planogramas; visitas, que trazem o arquivo de
 * PDVs) e, para o usuario guardado, abre cada tela e dialogo pelo menu, no container.
 */
public class ExemploHostActivity extends AppCompatActivity {

    /**
     * Entry i is case i in abrir. Adding or reordering entries means changing the switch too.
     * Position 6, and any later one, falls to the default branch.
     */
    private static final String[] OPCOES = {"Registro de venda", "Pré-agendamentos", "Planogramas",
            "Alterar empresa", "Ajuda", "Produto da visita", "Pesquisar PDV"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exemplo_host);
        // Each service gets its action in the "acoes" extra as a one-element String array. The two
        // are started one after the other, before the menu is built.
        startService(new Intent(this, PlanogramaService.class).putExtra("acoes", new String[]{PlanogramaService.CARREGAR}));
        startService(new Intent(this, VisitaService.class).putExtra("acoes", new String[]{VisitaService.CARREGAR}));

        ListView menu = (ListView) findViewById(R.id.lista_exemplo_host);
        menu.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, OPCOES));
        menu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is the row index, so it is also the index into OPCOES.
                abrir(position);
            }
        });
    }

    private void abrir(int opcao) {
        // Read again on every tap, then passed to whichever screen or dialog is opened.
        UsuarioVO usuario = GlobalUtil.getUsuarioLogado(this);
        int container = R.id.container_exemplo_host;
        switch (opcao) {
            case 0: mostrar(RegistroDeVendaHomeFragment.newInstance(usuario, container)); break;
            case 1: mostrar(PreAgendamentoFragment.newInstance(usuario, container, null)); break;
            case 2: mostrar(PlanogramaFragment.newInstance(usuario, container)); break;
            case 3: new AlterarEmpresaDialog(this, usuario).show(); break;
            // HelpActivity receives the layout to display and, in "imagens", an ArrayList of two
            // drawable ids.
            case 4: startActivity(new Intent(this, HelpActivity.class)
                    .putExtra(HelpActivity.HELPER_DISPLAY, R.layout.ajuda_exemplo_host)
                    .putIntegerArrayListExtra("imagens", new ArrayList<>(Arrays.asList(R.drawable.ic_info, R.drawable.ic_alerta))));
                break;
            case 5:
                // The product photo dialog needs the user's visit in progress. When there is none,
                // an alert is shown instead.
                VisitaVO visita = new VisitaDAO(this, usuario).visitaAcontecendo(usuario.getIdUsuario());
                if (visita != null) new ProdutoFotoDialog(this, "Produto da visita", visita).show();
                else GlobalUtil.alerta(this, this, null, "Nenhuma visita em andamento.");
                break;
            // Covers position 6, "Pesquisar PDV", and any other value.
            default: new UsuarioArquivoDialog(this, usuario).show();
        }
    }

    private void mostrar(Fragment tela) {
        // replace removes whatever fragment the container holds, so one screen shows at a time.
        // Nothing is added to the back stack, so Back leaves the activity instead of returning to
        // the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.container_exemplo_host, tela).commit();
    }
}
