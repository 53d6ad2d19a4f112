/*
 * Checks EntregaPrincipalActivity after a login made through Anfitriao.entrar(). It covers how
 * LoginActivity and EntregasReceiver hand a stored user to it, what the home screen shows, which
 * fragment or activity each drawer entry opens, the status screen's sync button and the logout.
 * prefs reads a string preference with a null default. tocarMenu clicks the drawer entry for a
 * title and returns whatever fragment then sits in the container. Started activities and services
 * come from Robolectric's records, so tests clear them when an earlier step has already added
 * entries.
 */
package br.zaldetro.controlmobile.entrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.UsuarioDAO;
import br.zaldetro.controlmobile.entrega.fragment.HomeFragment;
import br.zaldetro.controlmobile.entrega.fragment.RegistrarEntregaAvulsaFragment;
import br.zaldetro.controlmobile.entrega.fragment.RegistrarEntregaFragment;
import br.zaldetro.controlmobile.entrega.fragment.RomaneioFragment;
import br.zaldetro.controlmobile.entrega.fragment.StatusFragment;
import br.zaldetro.controlmobile.entrega.services.SincronizacaoService;
import br.zaldetro.controlmobile.fragment.DeslocamentoFragment;
import br.zaldetro.controlmobile.fragment.MensagemFragment;
import br.zaldetro.controlmobile.fragment.RegistroEventoFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.UsuarioVO;

@RunWith(AppTestRunner.class)
public class PrincipalTest {

    /**
     * The null default lets a test tell a removed key from an empty one, as the logout check does.
     */
    private static String prefs(String chave) {
        return GlobalUtil.getSharedString(Anfitriao.app(), ControlMobileApplication.PREFERENCES_NAME, chave, null);
    }

    /**
     * Entries are matched by their title resource id and clicked at their list position. The main
     * looper is idled afterwards so the fragment change runs before the container is read. If no
     * entry matches, the fragment already showing comes back unchanged.
     */
    private static Fragment tocarMenu(EntregaPrincipalActivity principal, int titulo) {
        NavigationDrawerFragment menu = (NavigationDrawerFragment) principal.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer_entrega);
        ListView lista = (ListView) menu.getView().findViewById(R.id.drawer_lista);
        for (int i = 0; i < menu.getMenus().size(); i++) {
            if (menu.getMenus().get(i).getTexto() == titulo) {
                lista.performItemClick(lista.getChildAt(i), i, i);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return principal.getSupportFragmentManager().findFragmentById(R.id.container_entrega);
    }

    @Test
    public void usuarioGuardadoAbreDiretoAPrincipalSemSincronizar() throws Exception {
        Anfitriao.entrar();
        // Clears the activities recorded during entrar, so the next one read is the one the new
        // LoginActivity starts.
        shadowOf(Anfitriao.app()).clearNextStartedActivities();

        // With CM_USER already stored, this LoginActivity skips the form: it starts the main
        // screen with sincronizar false and finishes itself.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        Intent principal = shadowOf(login).getNextStartedActivity();
        assertEquals(EntregaPrincipalActivity.class.getName(), principal.getComponent().getClassName());
        assertFalse(principal.getBooleanExtra("sincronizar", true));
        assertTrue(login.isFinishing());
    }

    @Test
    public void usuarioVindoDoLauncherAbreAPrincipal() throws Exception {
        Anfitriao.entrar();
        String json = prefs("CM_USER");
        // Preferences are wiped, so the user can reach the app only through the receiver's CM_USER
        // extra.
        GlobalUtil.clearPreferences(Anfitriao.app(), ControlMobileApplication.PREFERENCES_NAME);
        shadowOf(Anfitriao.app()).clearNextStartedActivities();

        // The receiver saves the user to the local database, where it is found by remote id 101,
        // and starts the main activity. That activity is then built from the recorded intent.
        new EntregasReceiver().onReceive(Anfitriao.app(), new Intent().putExtra("CM_USER", json));

        UsuarioVO salvo = new UsuarioDAO(Anfitriao.app()).buscarUsuarioPorIdRemoto(101L);
        assertEquals("Carlos Almeida", salvo.getNome());
        EntregaPrincipalActivity principal = Robolectric.buildActivity(EntregaPrincipalActivity.class,
                shadowOf(Anfitriao.app()).getNextStartedActivity()).setup().get();
        assertTrue(principal.getSupportFragmentManager().findFragmentById(R.id.container_entrega) instanceof HomeFragment);
        // Unlike the LoginActivity path, this path records a SincronizacaoService start.
        assertEquals(SincronizacaoService.class.getName(), shadowOf(Anfitriao.app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void homeMostraUsuarioEmpresaEBotoesDaEmpresa() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();

        assertTrue(((TextView) principal.findViewById(R.id.txtOla)).getText().toString().contains("CARLOS ALMEIDA"));
        assertEquals("Zaldetro Logística", ((TextView) principal.findViewById(R.id.txtEmpresa)).getText().toString());
        // With no sync done yet, the date label shows the placeholder Sem sincr.
        assertEquals("Sem sincr.", ((TextView) principal.findViewById(R.id.txtDataSincronizacao)).getText().toString());
        for (int botao : new int[]{R.id.btn_nova_entrega, R.id.btn_carga_romaneio, R.id.btn_codigo_entrega}) {
            assertEquals(View.VISIBLE, principal.findViewById(botao).getVisibility());
        }
    }

    @Test
    public void cadaItemDoMenuAbreSuaTela() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();

        // Each row pairs a drawer title resource with the fragment class expected in the
        // container, and Arrays.toString(tela) names the failing row. The home row is last, so the
        // loop ends back on HomeFragment.
        Object[][] telas = {
                {R.string.romaneio, RomaneioFragment.class},
                {R.string.registrar_entrega_avulsa, RegistrarEntregaAvulsaFragment.class},
                {R.string.registrar_entrega, RegistrarEntregaFragment.class},
                {R.string.deslocamento, DeslocamentoFragment.class},
                {R.string.registrar_evento, RegistroEventoFragment.class},
                {R.string.mensagens, MensagemFragment.class},
                {R.string.status_menu, StatusFragment.class},
                {R.string.home, HomeFragment.class}};
        for (Object[] tela : telas) {
            assertEquals(Arrays.toString(tela), tela[1], tocarMenu(principal, (Integer) tela[0]).getClass());
        }
        // The connection-test entry starts TesteConexaoActivity instead of swapping a fragment, so
        // it is checked apart from the table.
        tocarMenu(principal, R.string.teste_comunicacao);
        assertEquals(TesteConexaoActivity.class.getName(), shadowOf(principal).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void statusMostraPendentesESincroniza() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        // Drops the services recorded during entrar, so the next one read comes from the sync
        // button.
        shadowOf(Anfitriao.app()).clearStartedServices();

        StatusFragment status = (StatusFragment) tocarMenu(principal, R.string.status_menu);
        // With nothing pending, the delivery count reads 0.
        assertEquals("0", ((TextView) status.getView().findViewById(R.id.status_txt_qtd_entregas)).getText().toString());
        status.getView().findViewById(R.id.status_btn_sincronizar).performClick();

        Intent servico = shadowOf(Anfitriao.app()).getNextStartedService();
        assertEquals(SincronizacaoService.class.getName(), servico.getComponent().getClassName());
        // The service gets its work as a string array under acoes, here with SINCRONIZAR_TUDO
        // first.
        assertEquals("SINCRONIZAR_TUDO", servico.getStringArrayExtra("acoes")[0]);
    }

    @Test
    public void sairEncerraASessaoEAvisaOLauncher() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();

        tocarMenu(principal, R.string.sair);
        // Confirms the exit dialog with its positive button, then idles the main looper so the
        // queued logout work runs before the checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // Logout removes CM_USER entirely, so prefs returns its null default.
        assertNull(prefs("CM_USER"));
        assertTrue(principal.isFinishing());
        boolean avisou = false;
        // The launcher is told through a broadcast with action
        // br.controlmobile.laucher.LIMPAR_USUARIO; the loop only needs one such intent among all
        // those sent.
        for (Intent i : shadowOf(Anfitriao.app()).getBroadcastIntents()) {
            avisou |= "br.controlmobile.laucher.LIMPAR_USUARIO".equals(i.getAction());
        }
        assertTrue(avisou);
    }
}
