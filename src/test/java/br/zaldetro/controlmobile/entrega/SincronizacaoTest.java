/*
 * Robolectric tests of the sync between the delivery app and a test server: what a full sync
 * stores locally, what it sends up (event logs, crash reports, deliveries with photos), remote
 * commands, the update download, push registration and the database upload. Each test starts with
 * Anfitriao.entrar, triggers work through Anfitriao.sincronizar, SincronizacaoActivity or a
 * broadcast, then checks DAOs and preferences on the device side and the server's SQS messages, S3
 * objects and data folder files on the other. Two tests change shared setup (the empresas seed
 * file, the server URL property) and restore it in a finally block. The helpers read preferences,
 * count local rows and pick started services.
 */
package br.zaldetro.controlmobile.entrega;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.the9tcat.hadi.DefaultDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.CargaDAO;
import br.zaldetro.controlmobile.dao.EventoDAO;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.dao.TipoTransporteDAO;
import br.zaldetro.controlmobile.dao.UsuarioAparelhoDAO;
import br.zaldetro.controlmobile.entrega.activity.SincronizacaoActivity;
import br.zaldetro.controlmobile.entrega.dao.EntregaDocumentoDAO;
import br.zaldetro.controlmobile.entrega.dao.EntregaFotoDAO;
import br.zaldetro.controlmobile.entrega.dao.EntregaOcorrenciaDAO;
import br.zaldetro.controlmobile.entrega.vo.EntregaDocumentoVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;
import br.zaldetro.controlmobile.fragment.UpdateFragment;
import br.zaldetro.controlmobile.services.ControlMobileService;
import br.zaldetro.controlmobile.services.ProdutoService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.utils.GoogleServicesUtils;
import br.zaldetro.controlmobile.utils.ItemDrawer;
import br.zaldetro.controlmobile.vos.CargaVO;
import br.zaldetro.controlmobile.vos.ErroAssistenteVO;
import br.zaldetro.controlmobile.vos.MensagemVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

/** Sync down and up, remote commands, update, push registration, error reports, DB upload. */
@RunWith(AppTestRunner.class)
public class SincronizacaoTest {

    @Test
    public void sincronizacaoCompletaTrazOsDadosDoServidor() throws Exception {
        Anfitriao.entrar();
        Anfitriao.sincronizar();
        UsuarioVO usuario = GlobalUtil.getUsuarioLogado(Anfitriao.app());

        CargaDAO cargas = new CargaDAO(Anfitriao.app());
        Set<Integer> idsCarga = new HashSet<>();
        for (CargaVO c : cargas.buscaCargasUsuario(101)) idsCarga.add(c.getIdCarga());
        // Load 501 belongs to user 101; 601 must not be among this user's loads.
        assertTrue(idsCarga.contains(501) && !idsCarga.contains(601));
        // Load 501's documents must include the seeded document number together with its client.
        assertTrue(cargas.buscaDocumentosCarga(cargas.buscarPorId(501)).stream()
                .anyMatch(d -> d.getNroDocumento().equals("104513") && d.getCliente().getNomeCliente().equals("Farmácia Vida")));
        assertNotNull(mensagemDoTeste(usuario));
        assertTrue(new UsuarioAparelhoDAO(Anfitriao.app()).listaTodosUsuariosEmpresa(usuario.getEmpresa()).stream()
                .anyMatch(u -> u.getNome().equals("Ana Martins (Gestora)")));
        assertTrue(new TipoTransporteDAO(Anfitriao.app()).consultarTipoTransporte(usuario.getEmpresa()).stream()
                .anyMatch(t -> t.getNome().equals("Ônibus")));
        assertTrue(new EntregaOcorrenciaDAO(Anfitriao.app()).listarOcorrenciasPorEmpresa(1).stream()
                .anyMatch(o -> o.getDescricao().equals("Cliente ausente")));
        assertTrue(new EventoDAO(Anfitriao.app()).todosEventos(1).stream().anyMatch(e -> e.getNome().equals("Pedágio")));
        // Products are stored as the file PRODUTOS_101.dat in the files dir.
        assertTrue(new String(Files.readAllBytes(new File(Anfitriao.app().getFilesDir(), "PRODUTOS_101.dat").toPath()), "UTF-8")
                .contains("BISCOITO MAIZENA"));
        // CM_USER is now what /atualizar-usuario answered (the server keeps the version sent there)
        assertTrue(preferencia("CM_USER").contains("1.5.4E-M (11)"));
        // The last-sync mark is written; the in-progress flag, read with default true, must be
        // stored false at the end.
        assertNotNull(preferencia("ULTIMA_SINCRONIZACAO"));
        assertFalse(sincronizando());
    }

    /** A change of the user's company on the server reaches the active company (CM_EMPRESA) in the same sync. */
    @Test
    public void sincronizacaoAtualizaAEmpresaAtiva() throws Exception {
        Anfitriao.entrar();
        // Company data comes from empresas.json in the server's data folder; its bytes are kept so
        // they can be written back.
        Path empresas = Anfitriao.servidor().getPastaDados().resolve("empresas.json");
        byte[] semente = Files.readAllBytes(empresas);
        try {
            // The replace is a plain text match, so the seed must hold "maximoFoto": 5 with one
            // space; otherwise nothing changes and the check for 9 fails.
            Files.write(empresas, new String(semente, "UTF-8").replace("\"maximoFoto\": 5", "\"maximoFoto\": 9").getBytes("UTF-8"));
            Anfitriao.sincronizar();
            // CM_EMPRESA holds the active company as JSON.
            assertEquals(9, JsonParser.parseString(preferencia("CM_EMPRESA")).getAsJsonObject().get("maximoFoto").getAsInt());
        } finally {
            // Restoring in finally keeps the seed the same for other tests even when the assertion
            // fails.
            Files.write(empresas, semente);
        }
    }

    /** The day's device events and a stored crash report go up with the sync. */
    @Test
    public void sincronizacaoEnviaEventosDoDiaERelatorioDeErro() throws Exception {
        Anfitriao.entrar();
        // A random marker tells this run's report apart from others the server already holds.
        String marca = "falha de teste " + UUID.randomUUID();
        Thread falha = new Thread(() -> {
            throw new IllegalStateException(marca);
        });
        falha.start();
        // join waits for the thread to end, and its uncaught exception goes through the default
        // handler in that thread before it ends, so the report exists before the sync.
        falha.join();
        // The LOG_EVENTO count before the sync marks where this sync's messages start in the list.
        int enviados = Anfitriao.servidor().mensagensSqs("LOG_EVENTO").size();

        Anfitriao.sincronizar();

        boolean recebido = false;
        for (String erro : Anfitriao.servidor().errosRecebidos()) recebido |= erro.contains(marca);
        assertTrue(recebido);
        // Once the report is sent, the local crash report table is empty.
        assertTrue(new DefaultDAO(Anfitriao.app()).select(ErroAssistenteVO.class, false, null, null, null, null, null, null).isEmpty());
        List<String> logs = Anfitriao.servidor().mensagensSqs("LOG_EVENTO");
        Set<String> eventos = new HashSet<>();
        for (String log : logs.subList(enviados, logs.size())) {
            JsonObject objeto = JsonParser.parseString(log).getAsJsonObject().getAsJsonObject("objeto");
            // Only user 101's events are kept, each as idEvento:valorInicio, for example 1:80 for
            // the battery at 80.
            if (objeto.get("idPromotor").getAsInt() == 101) eventos.add(objeto.get("idEvento") + ":" + objeto.get("valorInicio").getAsString());
        }
        // disk (8), traffic (9, zeros on this host), GPS state (2) and battery (1)
        assertTrue(eventos.toString(), eventos.contains("9:0") && eventos.contains("2:GPS ATIVADO") && eventos.contains("1:80"));
        // The disk value varies, so only event id 8 is checked.
        assertTrue(eventos.stream().anyMatch(e -> e.startsWith("8:")));
        // Everything pending went up with the sync.
        assertTrue(new EventoDAO(Anfitriao.app()).logsPendentes().isEmpty());
    }

    /** A delivery stored as RegistrarEntregaAvulsaFragment stores it, then sent by the screen it opens. */
    @Test
    public void entregaRegistradaChegaAoServidorEELimpa() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        // For nanoTime % 800000 = 12345 the number is 112345; it changes per run, so an older
        // message on the server does not match by chance.
        int nroDoc = 100000 + (int) (System.nanoTime() % 800000);
        EntregaDocumentoVO documento = new EntregaDocumentoVO();
        documento.setIdEntregador(101);
        documento.setNroDoc(nroDoc);
        documento.setDataEmissaoDoc(new Date());
        documento.setQtdEntregue(0d);
        documento.setDataEntrega(new Date());
        documento.setIdEntregaOcorrencia(1);
        documento.setIdEmpresa(1);
        documento.setRecebedor("JOAO");
        documento.setLatitude("0");
        documento.setLongitude("0");
        // insereDocumento returns the local id that the photo row points to.
        int idEntrega = new EntregaDocumentoDAO(principal).insereDocumento(documento);
        String nomeFoto = "1_" + nroDoc + "_1_0_1_101_F.jpg";
        // The bytes begin with the JPEG start marker FF D8 and end with the end marker FF D9.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(new File(principal.getFilesDir(), nomeFoto).toPath(), jpeg);
        EntregaFotoVO foto = new EntregaFotoVO();
        foto.setFoto(nomeFoto);
        foto.setIdEntrega(idEntrega);
        foto.setNroDocumento(nroDoc);
        foto.setTipoFoto("F");
        foto.setAnguloRotacao(0);
        foto.setDataHoraFoto(new Date());
        foto.setDataEntrega(documento.getDataEntrega());
        new EntregaFotoDAO(principal).inserirFoto(foto);

        // Only the enviar_entregas action runs, through the sync screen, and executarSincronizacao
        // waits for it to finish.
        executarSincronizacao(new Intent().putExtra("acoes", new String[]{"enviar_entregas"}));

        // The comma after the number makes the match exact (112345 does not match 1123456), and
        // the photo name must be in the same message.
        assertTrue(Anfitriao.servidor().mensagensSqs("ENTREGA_DOCUMENTO").stream()
                .anyMatch(m -> m.contains("\"nroDoc\":" + nroDoc + ",") && m.contains(nomeFoto)));
        // The photo must be in the entregas bucket under the key 1/ plus its name, byte for byte.
        assertArrayEquals(jpeg, Anfitriao.servidor().objetoS3("entregas", "1/" + nomeFoto));
        assertTrue(new EntregaDocumentoDAO(principal).documentoSincronizado(idEntrega));
        assertTrue(new EntregaDocumentoDAO(principal).buscaFotosParaEnvio().isEmpty());
        // Once sent, nothing is left to send and the local photo file is deleted.
        assertFalse(new File(principal.getFilesDir(), nomeFoto).exists());
    }

    /** The seeded command for user 101 deletes read and sent messages. */
    @Test
    public void comandoRemotoExecutaOSqlDoServidor() throws Exception {
        Anfitriao.entrar();
        Anfitriao.sincronizar();
        UsuarioVO usuario = GlobalUtil.getUsuarioLogado(Anfitriao.app());
        MensagemDAO mensagens = new MensagemDAO(Anfitriao.app());
        // The seeded message is marked read and synced, which makes it the only read message.
        MensagemVO lida = mensagemDoTeste(usuario);
        mensagens.editarSituacaoMensagemLida(lida);
        mensagens.marcaMensagemSincronizada(lida);
        assertEquals(1, mensagens.listarMensagensLidas(usuario).size());

        // The broadcast action is derived from the user, and acoes asks for the remote SQL
        // command.
        LocalBroadcastManager.getInstance(Anfitriao.app()).sendBroadcast(new Intent(GlobalUtil.getBroadcastAction(usuario))
                .putExtra("acoes", new String[]{"COMANDO_SQL_REMOTO"}));
        // Idling the main looper delivers the local broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        Anfitriao.sincronizar();
        // The ControlMobileService intent the receiver started is picked from the started services
        // and run directly.
        Robolectric.buildIntentService(ControlMobileService.class, proximoServico(ControlMobileService.class)).handleIntent();

        // The command removed the read and synced message.
        assertTrue(mensagens.listarMensagensLidas(usuario).isEmpty());
    }

    /** A newer version on the server shows the notice; UpdateFragment downloads and checks the APK. */
    @Test
    public void novaVersaoAvisaBaixaEPedeInstalacao() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        Anfitriao.sincronizar();
        // Idles the main looper so the notice's visibility is set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View aviso = principal.findViewById(R.id.box_entrega_aviso_atualizacao);
        assertEquals(View.VISIBLE, aviso.getVisibility());

        aviso.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UpdateFragment update = (UpdateFragment) principal.getSupportFragmentManager().findFragmentById(R.id.container_entrega);
        update.getView().findViewById(R.id.update_btn_atualizar).performClick();
        // Waits until the download ends and the install activity is started.
        Anfitriao.esperar(() -> shadowOf(principal).peekNextStartedActivity() != null);

        Intent instalar = shadowOf(principal).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, instalar.getAction());
        assertEquals("application/vnd.android.package-archive", instalar.getType());
        // A content URI with the read grant lets the receiving app open the APK.
        assertEquals("content", instalar.getData().getScheme());
        assertTrue((instalar.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Path apk = Files.createTempFile("cm", ".apk");
        Files.copy(principal.getContentResolver().openInputStream(instalar.getData()), apk, StandardCopyOption.REPLACE_EXISTING);
        // The file behind the content URI must match apk/12.apk from the server byte for byte.
        assertArrayEquals(Files.readAllBytes(Anfitriao.servidor().getPastaDados().resolve("apk/12.apk")), Files.readAllBytes(apk));
    }

    /** A server that refuses the user, or answers with an HTTP error, leaves the local data as it was. */
    @Test
    public void servidorQueRecusaNaoAlteraOsDadosLocais() throws Exception {
        Anfitriao.entrar();
        Anfitriao.sincronizar();
        // Last-sync mark, row counts and stored user are kept as the baseline.
        String ultima = preferencia("ULTIMA_SINCRONIZACAO");
        List<Integer> antes = contagens();
        String usuario = preferencia("CM_USER");

        // password changed on the server: every call answers 401
        JsonObject outraSenha = JsonParser.parseString(usuario).getAsJsonObject();
        // Only the password in the stored user JSON changes.
        outraSenha.addProperty("senha", "outra");
        GlobalUtil.setSharedValue(Anfitriao.app(), ControlMobileApplication.PREFERENCES_NAME, "CM_USER", outraSenha.toString());
        // With null any error dialog ends the wait; the one returned is passed on to be skipped
        // next time.
        AlertDialog recusa = sincronizarComErro(null);
        assertEquals(antes, contagens());
        assertEquals(ultima, preferencia("ULTIMA_SINCRONIZACAO"));
        assertFalse(sincronizando());
        UsuarioVO recusado = GlobalUtil.getUsuarioLogado(Anfitriao.app());
        new ProdutoService(Anfitriao.app()).carregarServidor(recusado);
        // Loading products with the refused user leaves the local products usable: code 1001 is
        // still found once.
        assertEquals(1, new ProdutoService(Anfitriao.app()).localizarProduto(recusado, "1001", ProdutoService.TipoPesquisa.CODIGO_INTERNO).size());

        GlobalUtil.setSharedValue(Anfitriao.app(), ControlMobileApplication.PREFERENCES_NAME, "CM_USER", usuario);
        String url = System.getProperty("controlmobile.servidor");
        // Appending /indisponivel makes the calls answer with an HTTP error.
        System.setProperty("controlmobile.servidor", url + "/indisponivel");
        try {
            // The first dialog stays the latest until a new one shows, so it is passed in to wait
            // for the second.
            sincronizarComErro(recusa);
        } finally {
            // Restored in finally so later tests reach the real server URL.
            System.setProperty("controlmobile.servidor", url);
        }
        assertEquals(antes, contagens());
        assertEquals(ultima, preferencia("ULTIMA_SINCRONIZACAO"));
        assertFalse(sincronizando());
    }

    /** Drawer "enviar dados" puts the SQLite file in bucket cm-arquivos. */
    @Test
    public void enviarDadosSobeOBancoParaOS3() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        // Deleted first so a copy from an earlier run cannot end the wait below.
        File objeto = Anfitriao.servidor().getPastaDados().resolve("s3/cm-arquivos/db/1/52998224725_E_SEM_IMEI").toFile();
        objeto.delete();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) principal.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer_entrega);
        // Looks up the enviar_dados item by string resource id; the drawer must have it.
        int posicao = 0;
        while (((ItemDrawer) drawer.getMenus().get(posicao)).getTexto() != R.string.enviar_dados) posicao++;

        principal.onNavigationDrawerItemSelected(posicao);
        File banco = principal.getDatabasePath(GlobalUtil.getDbName(principal));
        // Waits until the uploaded object is as long as the local database file.
        Anfitriao.esperar(() -> objeto.length() == banco.length());

        // The first 15 bytes of an SQLite database file read SQLite format 3.
        assertEquals("SQLite format 3", new String(Files.readAllBytes(objeto.toPath()), 0, 15, "US-ASCII"));
    }

    /** The push registration id is stored and sent to /sincronizar-fcm. */
    @Test
    public void registroDePushGuardadoEEnviado() throws Exception {
        Anfitriao.entrar();
        File tokens = Anfitriao.servidor().getPastaDados().resolve("fcm.json").toFile();
        // The token file is JSON keyed by user id; the wait ends when user 101's entry equals the
        // id stored on the device.
        Anfitriao.esperar(() -> tokens.exists() && new String(Files.readAllBytes(tokens.toPath()), "UTF-8")
                .contains("\"101\": \"" + GoogleServicesUtils.getRegistrationId(Anfitriao.app()) + "\""));
        // The stored id must be non-empty, so the match above is on a real value.
        assertFalse(GoogleServicesUtils.getRegistrationId(Anfitriao.app()).isEmpty());
    }

    /** The unread message seeded for these tests (idMensagem 801). */
    private static MensagemVO mensagemDoTeste(UsuarioVO usuario) {
        for (MensagemVO m : new MensagemDAO(Anfitriao.app()).listarMensagensNaoLidas(usuario)) {
            // The first unread message starting with the seeded text, or null if none.
            if (m.getMensagem().startsWith("Carlos, a carga ROM-0502")) return m;
        }
        return null;
    }

    private static String preferencia(String chave) {
        // Null when the key is missing.
        return GlobalUtil.getSharedString(Anfitriao.app(), ControlMobileApplication.PREFERENCES_NAME, chave, null);
    }

    private static boolean sincronizando() {
        // Default true, so false only when the app stored false.
        return Anfitriao.app().getSharedPreferences(ControlMobileApplication.PREFERENCES_NAME, 0)
                .getBoolean("sincronizacao.em.andamento", true);
    }

    private static void executarSincronizacao(Intent intent) throws Exception {
        SincronizacaoActivity tela = Robolectric.buildActivity(SincronizacaoActivity.class, intent).setup().get();
        // The activity finishing signals that the requested actions are done.
        Anfitriao.esperar(tela::isFinishing);
    }

    /** Runs a full sync until its error dialog (another than the given one) shows, and closes it as the user does. */
    private static AlertDialog sincronizarComErro(AlertDialog anterior) throws Exception {
        // Runs the full sync through the screen the user would see.
        Robolectric.buildActivity(SincronizacaoActivity.class,
                new Intent().putExtra("acoes", new String[]{"SINCRONIZAR_TUDO"})).setup();
        Anfitriao.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog() != anterior);
        AlertDialog erro = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog text must be the sync failure message.
        assertTrue(shadowOf(erro).getMessage().toString().startsWith("Não foi possivel"));
        // Pressing the positive button closes the dialog as the user would.
        erro.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return erro;
    }

    /**
     * The order of the counts matters, since the lists are compared with equals position by
     * position.
     */
    private static List<Integer> contagens() {
        UsuarioVO usuario = GlobalUtil.getUsuarioLogado(Anfitriao.app());
        CargaDAO cargas = new CargaDAO(Anfitriao.app());
        List<Integer> r = new ArrayList<>();
        r.add(cargas.buscaCargasUsuario(101).size());
        r.add(cargas.buscaDocumentosCarga(cargas.buscarPorId(501)).size());
        r.add(new MensagemDAO(Anfitriao.app()).listarMensagensNaoLidas(usuario).size());
        r.add(new UsuarioAparelhoDAO(Anfitriao.app()).listaTodosUsuariosEmpresa(usuario.getEmpresa()).size());
        r.add(new TipoTransporteDAO(Anfitriao.app()).consultarTipoTransporte(usuario.getEmpresa()).size());
        r.add(new EntregaOcorrenciaDAO(Anfitriao.app()).listarOcorrenciasPorEmpresa(1).size());
        r.add(new EventoDAO(Anfitriao.app()).todosEventos(1).size());
        return r;
    }

    private static Intent proximoServico(Class<?> servico) {
        Intent intent;
        do {
            // Each call takes the next started service and discards those of other classes; one of
            // the requested class must have been started.
            intent = shadowOf(Anfitriao.app()).getNextStartedService();
        } while (!servico.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
