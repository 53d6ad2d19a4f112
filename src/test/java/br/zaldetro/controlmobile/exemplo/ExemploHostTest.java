package br.zaldetro.controlmobile.exemplo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.dao.RegistroDeVendaDAO;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.vos.RegistroVendaVO;

@RunWith(AppTestRunner.class)
public class ExemploHostTest {

    @Test
    public void vendaRegistradaChegaAoServidor() throws Exception {
        Anfitriao.entrar();
        Anfitriao.sincronizar();
        ExemploHostActivity host = abrirHost();
        opcao(host, 0);
        host.findViewById(R.id.btn_registro_venda_home_nova).performClick();
        Anfitriao.esperar(() -> ShadowDialog.getLatestDialog() != null);

        Dialog pdvs = ShadowDialog.getLatestDialog();
        ((EditText) pdvs.findViewById(R.id.pdv_pesquisa_txt_nome_pdv)).setText("Mercado");
        pdvs.findViewById(R.id.pdv_pesquisa_btn_pesquisar).performClick();
        ListView listaPdv = pdvs.findViewById(R.id.pdv_pesquisa_list);
        Anfitriao.esperar(() -> listaPdv.getAdapter() != null);
        listaPdv.performItemClick(null, 0, 0);
        Anfitriao.esperar(() -> true);
        System.out.println("PDV: " + ((TextView) host.findViewById(R.id.fragment_registro_venda_nome_pdv)).getText());

        EditText pesquisa = host.findViewById(R.id.txt_valor_pesquisa_produto);
        shadowOf(host).setCurrentFocus(pesquisa);
        pesquisa.setText("1001");
        host.findViewById(R.id.btn_pesquisar_produto).performClick();
        ListView produtos = host.findViewById(R.id.lista_produtos_venda);
        Anfitriao.esperar(() -> produtos.getAdapter() != null);
        produtos.performItemClick(null, 0, 0);
        Anfitriao.esperar(() -> true);
        Dialog venda = ShadowDialog.getLatestDialog();
        venda.findViewById(R.id.btn_registrar_venda_confirmar).performClick();
        System.out.println("AVISO: " + aviso());
        ((EditText) venda.findViewById(R.id.edit_registar_venda_qtd)).setText("3");
        ((EditText) venda.findViewById(R.id.edit_registar_venda_observacao)).setText("teste-venda");
        venda.findViewById(R.id.btn_registrar_venda_confirmar).performClick();
        Anfitriao.esperar(() -> aviso().contains("sucesso"));
        for (RegistroVendaVO r : new RegistroDeVendaDAO(host).listaRegistrosNaoSincronizados(101)) System.out.println("REG " + new com.google.gson.Gson().toJson(r));
        host.findViewById(R.id.btn_fragment_registro_venda_voltar).performClick();
        Anfitriao.esperar(() -> true);
        System.out.println("PEND " + ((TextView) host.findViewById(R.id.txt_registro_venda_home_qtd_pendentes)).getText());
        host.findViewById(R.id.btn_registro_venda_home_sincronizar).performClick();
        Anfitriao.esperar(() -> new RegistroDeVendaDAO(host).listaRegistrosNaoSincronizados(101).isEmpty());
        System.out.println("SQS " + Anfitriao.servidor().mensagensSqs("REGISTRO_VENDA"));
    }

    private static ExemploHostActivity abrirHost() throws Exception {
        while (shadowOf(Anfitriao.app()).getNextStartedService() != null) { }
        ExemploHostActivity host = Robolectric.buildActivity(ExemploHostActivity.class).setup().get();
        for (Intent servico; (servico = shadowOf(Anfitriao.app()).getNextStartedService()) != null; ) {
            Robolectric.buildIntentService((Class) Class.forName(servico.getComponent().getClassName()), servico).handleIntent();
        }
        return host;
    }

    private static void opcao(ExemploHostActivity host, int posicao) throws Exception {
        ListView menu = host.findViewById(R.id.lista_exemplo_host);
        menu.performItemClick(null, posicao, posicao);
        Anfitriao.esperar(() -> true);
    }

    private static String cadeia(View v) {
        String r = "";
        for (android.view.ViewParent p = v.getParent(); p instanceof android.view.ViewGroup; p = p.getParent())
            r += p.getClass().getSimpleName() + ":" + ((android.view.ViewGroup) p).getDescendantFocusability() + "/" + ((android.view.ViewGroup) p).getTouchscreenBlocksFocus() + " ";
        return r;
    }

    private static String aviso() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_texto)).getText().toString();
    }
}
