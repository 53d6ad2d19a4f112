/*
 * Drives each shared screen that ExemploHostActivity lists, by option position 0 to 6, under
 * Robolectric with AppTestRunner, after logging in through Anfitriao and, for some tests, syncing
 * first. Each test opens a fresh host with abrirHost and picks an option with opcao. It then acts
 * on the views, dialogs and toasts the option brings up. Results are checked on screen, in the
 * local DAOs and preferences, and on the server replacement reached through Anfitriao.servidor():
 * its SQS messages, its data folder and its URL. The helpers escolher and aviso hold the PDV
 * search dialog and toast view ids that several tests share.
 */
package br.zaldetro.controlmobile.exemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.activity.FullScreenImage;
import br.zaldetro.controlmobile.activity.HelpActivity;
import br.zaldetro.controlmobile.dao.RegistroDeVendaDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dialog.ProdutoFotoDialog;
import br.zaldetro.controlmobile.dialog.UsuarioArquivoDialog;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.RegistroVendaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

/** The shared screens the delivery app doesn't open, through the example host, against the server replacement. */
@RunWith(AppTestRunner.class)
public class ExemploHostTest {

    @Test
    public void vendaSemQuantidadeRecusadaEVendaRegistradaChegaAoServidor() throws Exception {
        // Option 0 works on synced data: the product searched by code 1001 and the PDV picked by
        // the name Mercado are later expected to be product 1 and PDV 301.
        Anfitriao.entrar();
        Anfitriao.sincronizar();
        ExemploHostActivity host = abrirHost();
        opcao(host, 0);
        // each screen recreated, as after a rotation, still leads to the next
        Anfitriao.recriar(host, host.getSupportFragmentManager().findFragmentById(R.id.container_exemplo_host));
        host.findViewById(R.id.btn_registro_venda_home_nova).performClick();
        Anfitriao.esperar(() -> ShadowDialog.getLatestDialog() != null);
        // escolher types the name into the PDV search dialog and taps the first hit, so this test
        // relies on Mercado listing PDV 301 first.
        escolher(ShadowDialog.getLatestDialog(), "Mercado");

        EditText pesquisa = host.findViewById(R.id.txt_valor_pesquisa_produto);
        // The search field is made the activity's current focus before it is filled and the search
        // button clicked.
        shadowOf(host).setCurrentFocus(pesquisa);
        pesquisa.setText("1001");
        host.findViewById(R.id.btn_pesquisar_produto).performClick();
        ListView produtos = host.findViewById(R.id.lista_produtos_venda);
        Anfitriao.esperar(() -> produtos.getAdapter() != null);
        // Tapping the first product row opens the sale dialog, which is then taken as the latest
        // dialog.
        produtos.performItemClick(null, 0, 0);
        Dialog venda = ShadowDialog.getLatestDialog();
        // Confirming with both quantity and value empty must be refused by a toast while the
        // dialog stays open.
        venda.findViewById(R.id.btn_registrar_venda_confirmar).performClick();

        assertEquals("É necessário informar a quantidade ou o valor vendido!", aviso());
        assertTrue(venda.isShowing());
        ((EditText) venda.findViewById(R.id.edit_registar_venda_qtd)).setText(".");
        // A lone dot fills the field, so it is past the empty case, yet it must be refused with
        // the separate invalid-value toast.
        venda.findViewById(R.id.btn_registrar_venda_confirmar).performClick();
        assertEquals("Quantidade ou valor inválido!", aviso());
        assertTrue(venda.isShowing());
        // nanoTime makes the note unique per run, so the server checks below cannot match a
        // message left on the same server by an earlier run.
        String observacao = "venda-" + System.nanoTime();
        // A sale stored for user 102 must not appear among user 101's unsynced records, and
        // further down it must not reach the server with user 101's sync.
        RegistroVendaVO deOutroUsuario = new RegistroVendaVO();
        deOutroUsuario.setIdUsuario(102);
        deOutroUsuario.setObservacao("outro-" + observacao);
        new RegistroDeVendaDAO(host).cadastrar(deOutroUsuario);
        assertTrue(new RegistroDeVendaDAO(host).listaRegistrosNaoSincronizados(101).isEmpty());

        ((EditText) venda.findViewById(R.id.edit_registar_venda_qtd)).setText("3");
        ((EditText) venda.findViewById(R.id.edit_registar_venda_observacao)).setText(observacao);
        // With quantity 3 and the note set, confirming must store the sale locally as unsynced for
        // user 101.
        venda.findViewById(R.id.btn_registrar_venda_confirmar).performClick();
        Anfitriao.esperar(() -> aviso().equals("Venda registrada com sucesso!"));
        // get(0) relies on this sale being the only unsynced one for user 101, which the emptiness
        // check above established.
        RegistroVendaVO registro = new RegistroDeVendaDAO(host).listaRegistrosNaoSincronizados(101).get(0);
        assertEquals(Integer.valueOf(301), registro.getIdPdv());
        assertEquals(Integer.valueOf(1), registro.getIdProduto());
        assertEquals(3f, registro.getQuantidade(), 0f);

        // The current screen is recreated before its back button is tapped, so the way back is
        // also exercised after recreation.
        Fragment tela = host.getSupportFragmentManager().findFragmentById(R.id.container_exemplo_host);
        Anfitriao.recriar(host, tela).getView().findViewById(R.id.btn_fragment_registro_venda_voltar).performClick();
        Anfitriao.esperar(() -> true);
        // Syncing from the sales home must empty user 101's unsynced list and put on the server's
        // REGISTRO_VENDA queue a message with this note, idPdv 301 and quantidade 3.0.
        host.findViewById(R.id.btn_registro_venda_home_sincronizar).performClick();
        Anfitriao.esperar(() -> new RegistroDeVendaDAO(host).listaRegistrosNaoSincronizados(101).isEmpty());
        assertTrue(Anfitriao.servidor().mensagensSqs("REGISTRO_VENDA").stream()
                .anyMatch(m -> m.contains(observacao) && m.contains("\"idPdv\":301") && m.contains("\"quantidade\":3.0")));
        // The whole message list is searched as a single string for the other user's note.
        assertFalse(Anfitriao.servidor().mensagensSqs("REGISTRO_VENDA").toString().contains("outro-" + observacao));
    }

    @Test
    public void preAgendamentoListadoEAceiteChegaAoServidor() throws Exception {
        Anfitriao.entrar();
        ExemploHostActivity host = abrirHost();
        opcao(host, 1);
        ListView lista = host.findViewById(R.id.lista_pre_agendamento);
        // Exactly one pre-scheduling must be listed for the logged user once the adapter is set.
        Anfitriao.esperar(() -> lista.getAdapter() != null);
        assertEquals(1, lista.getAdapter().getCount());

        lista.performItemClick(null, 0, 0);
        Anfitriao.esperar(() -> true);
        // Tapping the row opens its detail, whose razão social field must show the expected name.
        assertEquals("João Pereira", ((TextView) host.findViewById(R.id.pre_agendamento_txt_razao_social)).getText().toString());
        host.findViewById(R.id.btn_pre_agendamento_aceito).performClick();
        // Accepting asks for confirmation in an alert, and its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list view reappearing is the sign that the screen went back to the list after
        // confirming.
        Anfitriao.esperar(() -> host.findViewById(R.id.lista_pre_agendamento) != null);

        assertTrue(aviso().startsWith("Agendamento confirmado"));
        // The server keeps pre-agendamentos.json in its data folder; the entry with id 2, the one
        // accepted here, must carry aceitou true.
        String salvos = new String(Files.readAllBytes(Anfitriao.servidor().getPastaDados().resolve("pre-agendamentos.json")), "UTF-8");
        for (JsonElement e : JsonParser.parseString(salvos).getAsJsonArray())
            if (e.getAsJsonObject().get("idPreAgendamento").getAsInt() == 2)
                assertTrue(e.getAsJsonObject().get("aceitou").getAsBoolean());
    }

    @Test
    public void planogramasListamSuasImagens() throws Exception {
        Anfitriao.entrar();
        ExemploHostActivity host = abrirHost();
        opcao(host, 2);
        // the list and the planogram, each recreated as after a rotation
        Anfitriao.recriar(host, host.getSupportFragmentManager().findFragmentById(R.id.container_exemplo_host));
        ListView lista = host.findViewById(R.id.lista_planogramas);
        // After recreation the list must still hold exactly one planogram.
        assertEquals(1, lista.getAdapter().getCount());

        lista.performItemClick(null, 0, 0);
        Anfitriao.esperar(() -> true);
        // The planogram screen is recreated too before its title and photo grid are checked.
        Anfitriao.recriar(host, host.getSupportFragmentManager().findFragmentById(R.id.container_exemplo_host));
        assertEquals("Gôndola de bebidas", ((TextView) host.findViewById(R.id.txt_planograma_titulo)).getText().toString());
        GridView fotos = host.findViewById(R.id.view_fotos_planograma);
        assertEquals(2, fotos.getAdapter().getCount());
        // Tapping the second photo, position 1, must start FullScreenImage with urlFoto built from
        // the server URL plus the cm-arquivos planogram path ending in 1-2.jpg.
        fotos.performItemClick(null, 1, 1);
        Intent tela = shadowOf(host).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), tela.getComponent().getClassName());
        assertEquals(Anfitriao.servidor().getUrl() + "/cm-arquivos/planogramas/1-2.jpg", tela.getStringExtra("urlFoto"));
    }

    @Test
    public void alterarEmpresaMudaAEmpresaDoUsuarioGuardado() throws Exception {
        Anfitriao.entrar();
        ExemploHostActivity host = abrirHost();
        opcao(host, 3);
        Dialog dialogo = ShadowDialog.getLatestDialog();
        // This button switches the dialog's list from the first list to all companies, which is
        // expected to hold 2 entries.
        dialogo.findViewById(R.id.btn_todas_empresas).performClick();
        ListView empresas = dialogo.findViewById(R.id.empresa_list);
        Anfitriao.esperar(() -> empresas.getAdapter().getCount() == 2);
        // Picking the second company, position 1, must switch the stored user to company 3.
        empresas.performItemClick(null, 1, 1);
        // The test waits for the CM_HOME_RESUMO_VISITAS3 preference to be filled, taking it as the
        // sign that the switch completed.
        Anfitriao.esperar(() -> !GlobalUtil.getSharedString(host, ControlMobileApplication.PREFERENCES_NAME, "CM_HOME_RESUMO_VISITAS3", "").isEmpty());

        UsuarioVO usuario = GlobalUtil.getUsuarioLogado(host);
        assertEquals(Integer.valueOf(3), usuario.getIdEmpresa());
        assertEquals("Zaldetro Merchandising", usuario.getEmpresa().getNomeFantasia());
        // The dialog must close once a company is chosen.
        assertFalse(dialogo.isShowing());
    }

    /** From the first list (companies with visits) the user's full company is stored, not the list row. */
    @Test
    public void alterarEmpresaPelaListaComVisitasGuardaAEmpresaCompleta() throws Exception {
        Anfitriao.entrar();
        ExemploHostActivity host = abrirHost();
        opcao(host, 3);
        ListView empresas = ShadowDialog.getLatestDialog().findViewById(R.id.empresa_list);
        // The first list holds a single company. Picking it is checked through origemNomePdv F,
        // which the full stored company is expected to carry.
        assertEquals(1, empresas.getAdapter().getCount());
        empresas.performItemClick(null, 0, 0);

        assertEquals("F", GlobalUtil.getUsuarioLogado(host).getEmpresa().getOrigemNomePdv());
    }

    @Test
    public void ajudaMostraAsPaginasDadas() throws Exception {
        Anfitriao.entrar();
        ExemploHostActivity host = abrirHost();
        opcao(host, 4);
        // Option 4 starts HelpActivity, which is opened here from the host through
        // Anfitriao.abrir.
        HelpActivity ajuda = Anfitriao.abrir(host, HelpActivity.class);
        ImageView pagina = ajuda.findViewById(R.id.image_help);
        // There are two pages: the first shows ic_info with the button reading Próximo, the second
        // ic_alerta with Entendi, and one more click finishes the activity.
        assertEquals(R.drawable.ic_info, shadowOf((BitmapDrawable) pagina.getBackground()).getCreatedFromResId());
        assertEquals("Próximo", ajuda.btnFechar.getText().toString());

        ajuda.btnFechar.performClick();
        assertEquals(R.drawable.ic_alerta, shadowOf((BitmapDrawable) pagina.getBackground()).getCreatedFromResId());
        assertEquals("Entendi", ajuda.btnFechar.getText().toString());
        ajuda.btnFechar.performClick();
        assertTrue(ajuda.isFinishing());
    }

    /** The synced products of the visit in progress, in the catalogue or not; OK without a tap keeps the dialog open, after a tap it hands the product back. */
    @Test
    public void produtoFotoDialogDevolveOProdutoTocadoDaVisita() throws Exception {
        // The logged user is read from what entrar returns, and the visit DAO is bound to that
        // user.
        UsuarioVO usuario = GlobalUtil.getUsuarioLogado(Anfitriao.entrar());
        Anfitriao.sincronizar();
        VisitaDAO visitas = new VisitaDAO(Anfitriao.app(), usuario);
        ExemploHostActivity host = abrirHost();
        // With no visit in progress, option 5 only shows a toast and opens no dialog.
        opcao(host, 5);
        assertEquals("Nenhuma visita em andamento.", aviso());
        // Visit 7005 is put in progress directly through the DAO, and then the option is picked
        // again.
        assertTrue(visitas.colocarEmAndamento(visitas.buscaPorIdRemoto(7005)));
        opcao(host, 5);
        ProdutoFotoDialog dialogo = (ProdutoFotoDialog) ShadowDialog.getLatestDialog();
        ListView produtos = dialogo.findViewById(R.id.produto_montagem_dialog_list);
        // The dialog lists the two synced products of visit 7005.
        assertEquals(2, produtos.getCount());
        // OK with no row tapped must leave the dialog open and the selection null.
        dialogo.findViewById(R.id.produto_montagem_dialog_list_btn_ok).performClick();
        assertTrue(dialogo.isShowing());
        assertNull(dialogo.getProdutoSelecionado());

        // Product 3 is named by no survey, so it is not in the local catalogue.
        produtos.performItemClick(null, 1, 1);
        dialogo.findViewById(R.id.produto_montagem_dialog_list_btn_ok).performClick();
        assertFalse(dialogo.isShowing());
        assertEquals(Integer.valueOf(3), dialogo.getProdutoSelecionado().getIdProduto());
        assertEquals("SUCO DE UVA 1L", dialogo.getProdutoSelecionado().getNome());
    }

    @Test
    public void usuarioArquivoDialogEscolheOPdvPesquisado() throws Exception {
        Anfitriao.entrar();
        ExemploHostActivity host = abrirHost();
        opcao(host, 6);
        UsuarioArquivoDialog dialogo = (UsuarioArquivoDialog) ShadowDialog.getLatestDialog();
        // This dialog is searched with Farm like a PDV search dialog and its first hit is tapped.
        // That hit must be PDV 302, and choosing it closes the dialog.
        escolher(dialogo, "Farm");

        assertFalse(dialogo.isShowing());
        assertEquals(Integer.valueOf(302), dialogo.getPdvSelecionado().getIdPdvRemoto());
    }

    /** Opens the example host and runs the services it started, as a device would. */
    private static ExemploHostActivity abrirHost() throws Exception {
        // Empties the queue of started services without running any, so that the loop below runs
        // only what the new host starts.
        while (shadowOf(Anfitriao.app()).getNextStartedService() != null) { }
        // setup() takes the activity through create, start and resume until it is visible.
        ExemploHostActivity host = Robolectric.buildActivity(ExemploHostActivity.class).setup().get();
        // Each service the host started is built from its class name with its own intent and
        // handled in place, one at a time, until the queue returns null. The raw Class cast is
        // needed because the class comes from a runtime lookup.
        for (Intent servico; (servico = shadowOf(Anfitriao.app()).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService((Class) Class.forName(servico.getComponent().getClassName()), servico).handleIntent();
        }
        return host;
    }

    /**
     * Clicks the option row by position, passing the position as the row id too. The tests use 0
     * for sales, 1 for pre-scheduling, 2 for planograms, 3 for company, 4 for help, 5 for product
     * photo and 6 for the file PDV dialog.
     */
    private static void opcao(ExemploHostActivity host, int posicao) throws Exception {
        ((ListView) host.findViewById(R.id.lista_exemplo_host)).performItemClick(null, posicao, posicao);
        Anfitriao.esperar(() -> true);
    }

    /** Searches the stores file by name in a PDV search dialog and taps the first result. */
    private static void escolher(Dialog dialogo, String nome) throws Exception {
        ((EditText) dialogo.findViewById(R.id.pdv_pesquisa_txt_nome_pdv)).setText(nome);
        // Searches, waits for the result adapter and taps the first result, so the name given has
        // to list the wanted PDV first.
        dialogo.findViewById(R.id.pdv_pesquisa_btn_pesquisar).performClick();
        ListView lista = dialogo.findViewById(R.id.pdv_pesquisa_list);
        Anfitriao.esperar(() -> lista.getAdapter() != null);
        lista.performItemClick(null, 0, 0);
        Anfitriao.esperar(() -> true);
    }

    private static String aviso() {
        // Reads the text view of the app's own toast layout from the latest toast; getLatestToast
        // returns null when no toast was shown, and this line then throws.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_texto)).getText().toString();
    }
}
