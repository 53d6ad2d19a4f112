package br.zaldetro.controlmobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.CidadeDAO;
import br.zaldetro.controlmobile.dao.MarcacaoDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.PerguntaDAO;
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.dao.QuestionarioDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.entrega.services.SincronizacaoService;
import br.zaldetro.controlmobile.entrega.EntregaPrincipalActivity;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.UsuarioVO;

@RunWith(AppTestRunner.class)
public class PromotorVisitasTest {

    @Test
    public void homeDoPromotorMostraSaudacaoEmpresaSincronizacaoEAgenda() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar();
        View home = abrirHomePromotor(principal).getView();
        Anfitriao.esperar(() -> home.findViewById(R.id.box_agenda_btn_visitas) != null);

        assertTrue(texto(home, R.id.txtOla).contains("CARLOS"));
        assertEquals("ZALDETRO LOGISTICA LTDA", texto(home, R.id.txtEmpresa));
        assertTrue(texto(home, R.id.txtDataSincronizacao).endsWith("seg(s)"));
    }

    @Test
    public void usuarioBloqueadoNoJsonGuardadoPerdeOAcesso() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar();
        JsonObject usuario = usuarioGuardado(principal);
        usuario.addProperty("bloqueado", true);
        guardarUsuario(principal, usuario);
        abrirHomePromotor(principal);

        AlertDialog alerta = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Acesso Bloqueado", shadowOf(alerta).getTitle().toString());
        assertNull(GlobalUtil.getSharedString(principal, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null));
        assertEquals(9, shadowOf(principal).getResultCode());
        alerta.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(principal.isFinishing());
    }

    @Test
    public void agendaBaixadaNaSincronizacaoESemAsVisitasCanceladasNoServidor() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar();
        UsuarioVO usuario = GlobalUtil.getUsuarioLogado(principal);
        VisitaDAO visitas = new VisitaDAO(principal, usuario);

        assertEquals(Integer.valueOf(303), visitas.buscaPorIdRemoto(7113).getIdPdv());
        assertEquals("SUPERMERCADO CARIOCA SA", new PdvDAO(principal).buscaPorIdRemoto(303).getRazaoSocial());
        assertEquals("RIO DE JANEIRO", new CidadeDAO(principal).buscaPorIdRemoto(3304557).getNome());
        assertNotNull(new PerguntaDAO(principal).buscaPorId(11));
        assertNotNull(new QuestionarioDAO(principal).buscaPorId(1));
        assertNotNull(new PesquisaDAO(principal).buscarPorIdRemoto(1));
        assertEquals("Depois", new MarcacaoDAO(principal).buscaPorIdRemoto(2).getNome());
        assertTrue(arquivo(principal, "CIDADES_1.dat").contains("3509502;CAMPINAS;SP"));
        assertTrue(arquivo(principal, "PDV_101.dat").contains("FARMACIA VIDA LTDA"));

        situacaoNoServidor(7113, 2);
        Anfitriao.app().startService(new Intent(Anfitriao.app(), SincronizacaoService.class)
                .putExtra("acoes", new String[]{"SINCRONIZAR_TUDO"}));
        Anfitriao.sincronizar();

        assertNull(visitas.buscaPorIdRemoto(7113));
        assertNotNull(visitas.buscaPorIdRemoto(7110));
    }

    // ---- apoio

    private static EntregaPrincipalActivity entrarESincronizar() throws Exception {
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        Anfitriao.sincronizar();
        return principal;
    }

    /** As the delivery screens do: GlobalUtil.voltarHome into the main screen's container. */
    private static HomeFragment abrirHomePromotor(final EntregaPrincipalActivity principal) throws Exception {
        GlobalUtil.voltarHome(principal.getSupportFragmentManager(), GlobalUtil.getUsuarioLogado(principal), R.id.container_entrega);
        Anfitriao.esperar(() -> home(principal) != null && home(principal).getView() != null);
        return home(principal);
    }

    private static HomeFragment home(EntregaPrincipalActivity principal) {
        return (HomeFragment) principal.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
    }

    /** The company's manager changes a visit's situation on the server. */
    private static void situacaoNoServidor(long idVisita, int situacao) throws Exception {
        Path arquivo = Anfitriao.servidor().getPastaDados().resolve("visitas.json");
        JsonArray visitas = JsonParser.parseString(new String(Files.readAllBytes(arquivo), StandardCharsets.UTF_8)).getAsJsonArray();
        for (JsonElement v : visitas)
            if (v.getAsJsonObject().get("idVisita").getAsLong() == idVisita) v.getAsJsonObject().addProperty("idSituacao", situacao);
        Files.write(arquivo, visitas.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The logged user as the app keeps it (CM_USER), to be changed as the server would have sent it. */
    private static JsonObject usuarioGuardado(Context c) {
        return JsonParser.parseString(GlobalUtil.getSharedString(c, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null)).getAsJsonObject();
    }

    private static void guardarUsuario(Context c, JsonObject usuario) {
        GlobalUtil.setSharedValue(c, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", usuario.toString());
    }

    private static String arquivo(Context c, String nome) throws Exception {
        return new String(Files.readAllBytes(new File(c.getFilesDir(), nome).toPath()), StandardCharsets.UTF_8);
    }

    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
