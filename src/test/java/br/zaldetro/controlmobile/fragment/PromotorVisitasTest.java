package br.zaldetro.controlmobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.karumi.dexter.DexterActivity;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.activity.camera.Camera2Activity;
import br.zaldetro.controlmobile.dao.CidadeDAO;
import br.zaldetro.controlmobile.dao.JustificativaDAO;
import br.zaldetro.controlmobile.dao.MarcacaoDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.PerguntaDAO;
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.dao.QuestionarioDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.entrega.services.SincronizacaoService;
import br.zaldetro.controlmobile.entrega.EntregaPrincipalActivity;
import br.zaldetro.controlmobile.entrega.LoginActivity;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.JustificativaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

@RunWith(AppTestRunner.class)
public class PromotorVisitasTest {

    /** User 105 of company 1: only an unscheduled (AL) visit on the server. */
    private static final String CPF_SO_ALEATORIAS = "36142857071";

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

    @Test
    public void chegadaEmDiaBloqueadoSoComASenhaDeLiberacao() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar();
        JsonObject usuario = usuarioGuardado(principal);
        JsonObject empresa = usuario.getAsJsonObject("empresa");
        empresa.addProperty("possuiBloqueio", true);
        for (String dia : new String[]{"Domingo", "Segunda", "Terca", "Quarta", "Quinta", "Sexta", "Sabado"})
            empresa.addProperty("bloqueio" + dia, true);
        guardarUsuario(principal, usuario);
        View agenda = abrirAgenda(principal);
        assertTrue(texto(agenda, R.id.txt_visitas_msg_bloqueio).contains("DIA NÃO PERMITIDO"));

        escolherNaAgenda(agenda, 7110, 0);
        confirmar();
        digitarSenha("errada");
        assertEquals("A visita somente poderá ser iniciada mediante senha de liberação.", aviso());
        VisitaDAO visitas = new VisitaDAO(principal, GlobalUtil.getUsuarioLogado(principal));
        assertEquals(Integer.valueOf(1), visitas.buscaPorIdRemoto(7110).getIdSituacao());

        try {
            escolherNaAgenda(agenda, 7110, 0);
            confirmar();
            digitarSenha("lib7110");
            Anfitriao.abrir(principal, DexterActivity.class);
            LocationManager gps = (LocationManager) principal.getSystemService(Context.LOCATION_SERVICE);
            Location aqui = new Location(LocationManager.GPS_PROVIDER);
            aqui.setLatitude(-23.5506);
            aqui.setLongitude(-46.6334);
            Anfitriao.esperar(() -> {
                shadowOf(gps).simulateLocation(aqui);
                return visitas.visitaAcontecendo(101L) != null;
            });

            VisitaVO emAndamento = visitas.visitaAcontecendo(101L);
            assertEquals(Integer.valueOf(7110), emAndamento.getIdVisitaRemoto());
            assertEquals("H", emAndamento.getSituacaoGps());
            Anfitriao.esperar(() -> Anfitriao.servidor().mensagensSqs("VISITA").stream()
                    .anyMatch(m -> m.contains("\"idVisitaRemoto\":7110") && m.contains("\"idSituacao\":4")));
            View home = home(principal).getView();
            Anfitriao.esperar(() -> home.findViewById(R.id.box_visita_txt_pdv) != null);
            assertEquals("Mercado Bom Preço", texto(home, R.id.box_visita_txt_pdv));
        } finally {
            situacaoNoServidor(7110, 1);
        }
    }

    @Test
    public void visitaAleatoriaCadastradaComCidadeChegaAoServidorComSeuPdv() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar(CPF_SO_ALEATORIAS);
        View home = abrirHomePromotor(principal).getView();
        Anfitriao.esperar(() -> home.findViewById(R.id.box_agenda_btn_visitas) != null);
        home.findViewById(R.id.box_agenda_btn_visitas).performClick();
        Anfitriao.esperar(() -> fragmento(principal, VisitaFragment.TAG) instanceof VisitaAleatoriaFragment);
        View aleatorias = fragmento(principal, VisitaFragment.TAG).getView();
        assertEquals(1, ((ListView) aleatorias.findViewById(R.id.lista_visitas_cadastradas)).getAdapter().getCount());

        aleatorias.findViewById(R.id.btn_cadastrar_nova_visita).performClick();
        Anfitriao.esperar(() -> fragmento(principal, CadastrarVisitaAleatoriaFragment.TAG) != null);
        View form = fragmento(principal, CadastrarVisitaAleatoriaFragment.TAG).getView();
        form.findViewById(R.id.cadastrar_visita_edt_data_agendamento).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_time_picker_confirmar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) form.findViewById(R.id.cadastrar_visita_edt_nome)).setText("Padaria Estrela do Norte");
        ((EditText) form.findViewById(R.id.cadastrar_visita_edt_endereco)).setText("Rua Barão de Jaguara");
        ((EditText) form.findViewById(R.id.cadastrar_visita_edt_numero)).setText("900");
        form.findViewById(R.id.cadastrar_visita_btn_pesquisar_cidade_aleatoria).performClick();
        Dialog cidades = ShadowDialog.getLatestDialog();
        ((EditText) cidades.findViewById(R.id.cidade_pesquisa_txt_nome_cidade)).setText("CAMPINAS");
        cidades.findViewById(R.id.cidade_pesquisa_btn_pesquisar).performClick();
        ListView encontradas = cidades.findViewById(R.id.cidade_pesquisa_list);
        Anfitriao.esperar(() -> encontradas.getAdapter() != null && encontradas.getAdapter().getCount() == 1);
        encontradas.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CAMPINAS - SP", texto(form, R.id.cadastrar_visita_txt_cidade_selecionada));
        form.findViewById(R.id.cadastrar_visita_btn_confirmar).performClick();

        Anfitriao.esperar(() -> registroNoServidor("pdvs.json", "razaoSocial", "PADARIA ESTRELA DO NORTE") != null);
        JsonObject pdv = registroNoServidor("pdvs.json", "razaoSocial", "PADARIA ESTRELA DO NORTE");
        assertEquals("3509502", pdv.get("idCidade").getAsString());
        VisitaDAO visitas = new VisitaDAO(principal, GlobalUtil.getUsuarioLogado(principal));
        Anfitriao.esperar(() -> visitas.visitasCadastradasDoUsuario().size() == 2
                && visitas.visitasCadastradasDoUsuario().get(1).getIdVisitaRemoto() > 0);
        String idRemoto = visitas.visitasCadastradasDoUsuario().get(1).getIdVisitaRemoto().toString();
        JsonObject visita = registroNoServidor("visitas.json", "idVisita", idRemoto);
        assertEquals(pdv.get("idPdv").getAsString(), visita.get("idPdv").getAsString());
        assertEquals("AL", visita.get("tipoVisita").getAsString());
    }

    @Test
    public void justificativaComFotoObrigatoriaPelaCameraChegaAoServidor() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar();
        // No loader fills JUSTIFICATIVA (see the report); the company's list is stored as the app stores it.
        JustificativaVO fechado = new JustificativaVO();
        fechado.setIdJustificativa(41);
        fechado.setIdEmpresa(1);
        fechado.setDescricao("Loja fechada");
        fechado.setAtiva(true);
        fechado.setFoto(true);
        fechado.setFotoObrigatoria(true);
        new JustificativaDAO(principal).salvarJustificativa(fechado);
        escolherNaAgenda(abrirAgenda(principal), 7111, 1);
        Anfitriao.esperar(() -> fragmento(principal, VisitaJustificativaFragment.TAG) != null);
        View tela = fragmento(principal, VisitaJustificativaFragment.TAG).getView();
        ((Spinner) tela.findViewById(R.id.spn_justificativa)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.btn_justificativa_confirmar).performClick();
        assertEquals("É necessário tirar uma foto para a justificativa selecionada.", aviso());

        tela.findViewById(R.id.btn_justificativa_foto).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(principal).getNextStartedActivityForResult();
        Camera2Activity camera = Robolectric.buildActivity(Camera2Activity.class, pedido.intent).setup().get();
        camera.findViewById(R.id.camera2_btn_capturar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.foto_preview_btn_confirmar_foto).performClick();
        Anfitriao.esperar(() -> camera.isFinishing());
        shadowOf(principal).receiveResult(pedido.intent, shadowOf(camera).getResultCode(), null);
        tela.findViewById(R.id.btn_justificativa_confirmar).performClick();

        VisitaVO justificada = new VisitaDAO(principal, GlobalUtil.getUsuarioLogado(principal)).buscaPorIdRemoto(7111);
        assertEquals(Integer.valueOf(3), justificada.getIdSituacao());
        assertEquals(Integer.valueOf(41), justificada.getIdJustificativa());
        assertTrue(Arrays.stream(principal.getFilesDir().list()).anyMatch(f -> f.contains("-7111-") && f.endsWith("-S3")));
        Anfitriao.esperar(() -> Anfitriao.servidor().mensagensSqs("VISITA").stream()
                .anyMatch(m -> m.contains("\"idVisitaRemoto\":7111") && m.contains("\"idSituacao\":3")));
    }

    // ---- apoio

    private static EntregaPrincipalActivity entrarESincronizar() throws Exception {
        return entrarESincronizar(Anfitriao.CPF);
    }

    /** Logs in (same password as the host's user), runs the sync the login starts. */
    private static EntregaPrincipalActivity entrarESincronizar(String cpf) throws Exception {
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        LoginActivity login = Anfitriao.digitarLogin(cpf, Anfitriao.SENHA);
        Anfitriao.esperar(() -> login.isFinishing());
        EntregaPrincipalActivity principal = Anfitriao.abrir(login, EntregaPrincipalActivity.class);
        Anfitriao.sincronizar();
        return principal;
    }

    private static Fragment fragmento(EntregaPrincipalActivity principal, String tag) {
        Fragment f = principal.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getView() != null ? f : null;
    }

    /** A record the server keeps (read from its data folder). */
    private static JsonObject registroNoServidor(String arquivo, String campo, String valor) throws Exception {
        Path p = Anfitriao.servidor().getPastaDados().resolve(arquivo);
        for (JsonElement e : JsonParser.parseString(new String(Files.readAllBytes(p), StandardCharsets.UTF_8)).getAsJsonArray())
            if (e.getAsJsonObject().has(campo) && valor.equals(e.getAsJsonObject().get(campo).getAsString())) return e.getAsJsonObject();
        return null;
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

    /** The agenda button of the promoter home's agenda box. */
    private static View abrirAgenda(EntregaPrincipalActivity principal) throws Exception {
        View home = abrirHomePromotor(principal).getView();
        Anfitriao.esperar(() -> home.findViewById(R.id.box_agenda_btn_visitas) != null);
        home.findViewById(R.id.box_agenda_btn_visitas).performClick();
        Anfitriao.esperar(() -> principal.getSupportFragmentManager().findFragmentByTag(VisitaFragment.TAG) != null
                && principal.getSupportFragmentManager().findFragmentByTag(VisitaFragment.TAG).getView() != null);
        return principal.getSupportFragmentManager().findFragmentByTag(VisitaFragment.TAG).getView();
    }

    /** Taps the visit in the agenda list and picks an option (0 chegada, 1 justificativa, 2 detalhes). */
    private static void escolherNaAgenda(View agenda, int idVisitaRemoto, int opcao) {
        ListView lista = agenda.findViewById(R.id.lista_visitas_agendadas);
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (((VisitaVO) lista.getAdapter().getItem(i)).getIdVisitaRemoto() == idVisitaRemoto)
                lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcao);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void digitarSenha(String senha) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(senha);
        confirmar();
    }

    /** The positive button of the last dialog. */
    private static void confirmar() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Text of the app's last toast (GlobalUtil.alerta). */
    private static String aviso() {
        return texto(ShadowToast.getLatestToast().getView(), R.id.txt_toast_texto);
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
