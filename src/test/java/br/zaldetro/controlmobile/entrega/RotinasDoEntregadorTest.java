/*
 * Robolectric tests drive the delivery app's screens as a driver would, then check the local
 * database, the shared preferences and a test server's SQS messages and S3 objects. Each test
 * starts from the main activity that Anfitriao.entrar gives, and usually runs a full sync first.
 * It opens a screen through the drawer with abrirMenu, fills fields or taps list rows with
 * escolher, and waits in esperarSqs for the message the app sends. Results are also read back
 * through toasts (ultimoAviso), dialogs and DAOs. The helpers at the end are static and hold no
 * state between tests.
 */
package br.zaldetro.controlmobile.entrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.dao.CargaDAO;
import br.zaldetro.controlmobile.dao.DeslocamentoDAO;
import br.zaldetro.controlmobile.dao.EventoDAO;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.entrega.activity.ProtecaoActivity;
import br.zaldetro.controlmobile.services.DeslocamentoService;
import br.zaldetro.controlmobile.services.RastreamentoService;
import br.zaldetro.controlmobile.utils.DatabaseNoSQL;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.DeslocamentoVO;
import br.zaldetro.controlmobile.vos.EventoLogVO;
import br.zaldetro.controlmobile.vos.PromotorLocalizacaoVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

/** Deslocamento, eventos, mensagens, teste de conexao, rastreamento, mudanca de relogio e tela de protecao. */
@RunWith(AppTestRunner.class)
public class RotinasDoEntregadorTest {

    @Test
    public void deslocamentoIniciadoEFinalizadoChegaAoServidorComAsFotos() throws Exception {
        EntregaPrincipalActivity principal = entrarSincronizado();
        // Camera permission is granted first so the photo button starts the camera intent that
        // fotografar then answers.
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.CAMERA);

        Fragment tela = abrirMenu(principal, R.string.deslocamento);
        Spinner tipos = tela.getView().findViewById(R.id.spn_tipo_transporte);
        // The search starts at position 1, so the entry at position 0 is never picked; if several
        // entries read Carro, the last one stays selected.
        for (int i = 1; i < tipos.getCount(); i++) if ("Carro".equals(tipos.getItemAtPosition(i))) tipos.setSelection(i);
        Anfitriao.esperar(() -> true);
        ((EditText) tela.getView().findViewById(R.id.edt_ticket_km)).setText("47110");
        // The angle 90 given here comes back as the -90 suffix of fotoInicio checked below.
        fotografar(principal, tela, R.id.btn_deslocamento_registrar_foto, 90);
        tela.getView().findViewById(R.id.btn_deslocamento_salvar).performClick();
        Anfitriao.esperar(() -> "Deslocamento iniciado com sucesso".equals(ultimoAviso()));
        // The flag is read with default false, so true means the save stored it.
        assertTrue(GlobalUtil.getSharedBoolean(principal, ControlMobileApplication.PREFERENCES_NAME, "CM_DESLOCAMENTO_ATIVO1", false));

        // Com o deslocamento aberto, a entrega avulsa e recusada
        abrirMenu(principal, R.string.registrar_entrega_avulsa);
        assertEquals("Você não pode realizar entrega com um deslocamento em andamento", ultimoAviso());

        tela = abrirMenu(principal, R.string.deslocamento);
        // Reopening the screen must show the starting km saved with the open trip.
        assertEquals("47110", ((EditText) tela.getView().findViewById(R.id.edt_ticket_km)).getText().toString());
        ((EditText) tela.getView().findViewById(R.id.edt_km_fim)).setText("47190");
        fotografar(principal, tela, R.id.btn_deslocamento_registrar_foto, 180);
        tela.getView().findViewById(R.id.btn_deslocamento_salvar).performClick();
        // The match is on the serialized JSON text, so the closing km must appear as "kmFim":47190
        // with no space; what comes back is the message's objeto field.
        JsonObject enviado = esperarSqs("DESLOCAMENTO", "\"kmFim\":47190").getAsJsonObject();

        String fotoInicio = enviado.get("fotoInicio").getAsString(), fotoFim = enviado.get("fotoFim").getAsString();
        // Each photo name ends with the angle given to fotografar: 90 for the start photo, 180 for
        // the end one.
        assertTrue(fotoInicio.endsWith("-90") && fotoFim.endsWith("-180"));
        // Both photos must be stored under those names in the deslocamentos bucket, and the
        // DESLOCAMENTO_FOTO queue must mention the end photo.
        assertNotNull(Anfitriao.servidor().objetoS3("deslocamentos", fotoInicio));
        assertNotNull(Anfitriao.servidor().objetoS3("deslocamentos", fotoFim));
        assertTrue(Anfitriao.servidor().mensagensSqs("DESLOCAMENTO_FOTO").toString().contains(fotoFim));
        // Once sent, promoter 101 has no pending trip left.
        assertNull(new DeslocamentoDAO(principal).buscaDeslocamentoPendente(101L));
        // Read with default true, so false is a stored value and not a missing key.
        assertFalse(GlobalUtil.getSharedBoolean(principal, ControlMobileApplication.PREFERENCES_NAME, "CM_DESLOCAMENTO_ATIVO1", true));

        // A trip left pending goes out when the service is started by an intent, for the logged-in user
        DeslocamentoVO pendente = new DeslocamentoVO();
        // The trip is built by hand for company 1 and promoter 101 with a one-byte photo, then
        // saved and closed at km 47300, so it is pending without going through the screen.
        pendente.setIdEmpresa(1);
        pendente.setIdPromotor(101);
        pendente.setDadosFoto(new byte[]{1});
        DeslocamentoDAO deslocamentos = new DeslocamentoDAO(principal);
        // The id returned by salvar is set back on the object before encerrar is called with it.
        pendente.setIdDeslocamento(deslocamentos.salvar(pendente));
        pendente.setKmFim(47300);
        deslocamentos.encerrar(pendente);
        // The acoes extra is a String array asking only for ENVIAR; startCommand(0, 1) passes no
        // flags and start id 1.
        Intent envio = new Intent(principal, DeslocamentoService.class).putExtra("acoes", new String[]{DeslocamentoService.ENVIAR});
        Robolectric.buildService(DeslocamentoService.class, envio).create().startCommand(0, 1);
        // Waiting for km 47300 tells this message apart from the 47190 one sent earlier in the
        // test.
        esperarSqs("DESLOCAMENTO", "\"kmFim\":47300");
    }

    @Test
    public void eventoIniciadoFicaNoLogEFinalizadoChegaAoServidor() throws Exception {
        EntregaPrincipalActivity principal = entrarSincronizado();

        View tela = abrirMenu(principal, R.string.registrar_evento).getView();
        tela.findViewById(R.id.registrar_evento_btn_sel_evento).performClick();
        // escolher taps the first row whose text contains the label, so a longer label holding it
        // would also match.
        escolher(ShadowDialog.getLatestDialog(), R.id.selecionar_dialog_list_selecao, "Descarga no cliente");
        tela.findViewById(R.id.registrar_evento_btn_selecionar_tipo_transporte).performClick();
        escolher(ShadowDialog.getLatestDialog(), R.id.selecionar_dialog_list_selecao, "Moto");
        tela.findViewById(R.id.registrar_evento_btn_selecionar_produto).performClick();
        // The product dialog is kept in a local so the lambda below can check its result list.
        Dialog produtos = ShadowDialog.getLatestDialog();
        ((EditText) produtos.findViewById(R.id.produto_pesquisa_txt_nome)).setText("CAFÉ");
        produtos.findViewById(R.id.produto_pesquisa_btn_pesquisar).performClick();
        // Waits until the result list is shown before picking a product from it.
        Anfitriao.esperar(() -> produtos.findViewById(R.id.produto_pesquisa_list).getVisibility() == View.VISIBLE);
        escolher(produtos, R.id.produto_pesquisa_list, "CAFÉ TORRADO 500G");
        tela.findViewById(R.id.registrar_evento_btn_data_inicio).performClick();
        // Confirms the date and time the picker shows as the event start.
        confirmarData();
        tela.findViewById(R.id.registrar_evento_btn_iniciar_finalizar).performClick();
        Anfitriao.esperar(() -> "Evento inicado com sucesso!".equals(ultimoAviso()));

        // The running event log id is read from preferences; 0 is also the value stored once the
        // event ends, as checked at the end.
        int emAndamento = GlobalUtil.getSharedInt(principal, ControlMobileApplication.PREFERENCES_NAME, "CM_EVENTO_EM_ANDAMENTO", 0);
        EventoLogVO log = new EventoDAO(principal).buscaLogEventoPorId(emAndamento);
        // 24, 5 and 2 are the ids the synced data gives the chosen event, product and transport
        // type, and the log is still open.
        assertEquals(Integer.valueOf(24), log.getIdEvento());
        assertEquals(Integer.valueOf(5), log.getIdProduto());
        assertEquals(Integer.valueOf(2), log.getIdTipoTransporte());
        assertFalse(log.getFinalizado());

        tela = abrirMenu(principal, R.string.registrar_evento).getView();
        // Reopening the screen restores the running event, so only the end date is filled before
        // finishing.
        assertEquals("Descarga no cliente", ((Button) tela.findViewById(R.id.registrar_evento_btn_sel_evento)).getText().toString());
        tela.findViewById(R.id.registrar_evento_btn_data_fim).performClick();
        confirmarData();
        tela.findViewById(R.id.registrar_evento_btn_iniciar_finalizar).performClick();
        // The trailing comma makes the id match exact: with emAndamento 1, the text "idLocal":1,
        // does not match a message whose idLocal is 12.
        JsonObject enviado = esperarSqs("LOG_EVENTO", "\"idLocal\":" + emAndamento + ",").getAsJsonObject();

        assertEquals(24, enviado.get("idEvento").getAsInt());
        assertTrue(enviado.get("finalizado").getAsBoolean() && enviado.has("dataFim"));
        // Read with default -1, so 0 means the app stored 0 to clear the running event.
        assertEquals(0, GlobalUtil.getSharedInt(principal, ControlMobileApplication.PREFERENCES_NAME, "CM_EVENTO_EM_ANDAMENTO", -1));
    }

    @Test
    public void mensagemAbertaFicaLidaEMensagemEscritaChegaAoDestinatario() throws Exception {
        EntregaPrincipalActivity principal = entrarSincronizado();
        UsuarioVO usuario = GlobalUtil.getUsuarioLogado(principal);

        MensagemDAO mensagens = new MensagemDAO(principal);
        // The unread count is taken before the list opens, so the preference check below expects
        // exactly one fewer after one message is opened.
        int naoLidas = mensagens.contarMensagensNaoLidas(usuario);
        View tela = abrirMenu(principal, R.string.mensagens).getView();
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btn_escrever_mensagem).getVisibility());
        // The details open in the activity, so the sender is looked up on principal and not on the
        // fragment view.
        escolher(tela, R.id.lst_mensagem, "Carlos, confirme a descarga na doca 4.");
        assertEquals("Ana Martins (Gestora)", ((TextView) principal.findViewById(R.id.txt_mensagem_detalhes_remetente)).getText().toString());
        // Opening the message marks it read, making message 4 the first read one.
        assertEquals(Integer.valueOf(4), mensagens.listarMensagensLidas(usuario).get(0).getIdMensagem());
        assertEquals(naoLidas - 1, GlobalUtil.getSharedInt(principal, ControlMobileApplication.PREFERENCES_NAME, "CM_QTD_MSG_NAO_LIDA1", -1));

        principal.findViewById(R.id.mensagen_btn_voltar).performClick();
        Anfitriao.esperar(() -> true);
        principal.findViewById(R.id.btn_escrever_mensagem).performClick();
        Anfitriao.esperar(() -> true);
        ((EditText) principal.findViewById(R.id.mensagem_txt_mensagem)).setText("Descarga feita, doca 4 livre.");
        principal.findViewById(R.id.mensagem_btn_destinatario).performClick();
        Anfitriao.esperar(() -> true);
        // the dialog recreated, as after a rotation: a new instance with the same arguments
        android.app.DialogFragment aberto = (android.app.DialogFragment) principal.getFragmentManager().findFragmentByTag("dialog_destinatario");
        aberto.dismiss();
        ((android.app.DialogFragment) android.app.Fragment.instantiate(principal, aberto.getClass().getName(), aberto.getArguments()))
                .show(principal.getFragmentManager(), "dialog_destinatario");
        // Runs the pending show now so the new instance and its view can be found by tag on the
        // next line.
        principal.getFragmentManager().executePendingTransactions();
        View destinatarios = principal.getFragmentManager().findFragmentByTag("dialog_destinatario").getView();
        escolher(destinatarios, R.id.destinatario_lista, "Bruno Souza");
        destinatarios.findViewById(R.id.destinatario_btn_confirmar).performClick();
        // The button text reports how many recipients were picked.
        assertEquals("1 selecionado", ((Button) principal.findViewById(R.id.mensagem_btn_destinatario)).getText().toString());
        principal.findViewById(R.id.mensagem_btn_enviar).performClick();

        JsonObject enviada = esperarSqs("MENSAGEM", "Descarga feita, doca 4 livre.").getAsJsonObject();
        // Recipient 102 is the picked person and sender 101 the logged-in user.
        assertEquals(102, enviada.get("idPromotorDestinatario").getAsInt());
        assertEquals(101, enviada.get("idPromotorRemetente").getAsInt());
        // Opening message 4 also sends its new situation L, found by its id followed by a comma.
        assertEquals("L", esperarSqs("MENSAGEM", "\"idMensagem\":4,").getAsJsonObject().get("situacao").getAsString());
    }

    @Test
    public void relogioAlteradoFicaPendenteETesteDeConexaoMedeMostraEEnvia() throws Exception {
        // Starts from the main activity without a sync.
        EntregaPrincipalActivity principal = Anfitriao.entrar();

        // A clock change broadcast reaches the app's receiver, which stores pending event 3 whose
        // end value starts with the time difference.
        Anfitriao.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Anfitriao.esperar(() -> true);
        EventoLogVO alteracao = new EventoDAO(principal).logsPendentes().get(0);
        assertEquals(Integer.valueOf(3), alteracao.getIdEvento());
        // The end value is also the failure message, so a wrong text shows in the report.
        assertTrue(alteracao.getValorFim(), alteracao.getValorFim().startsWith("DIFERENÇA:"));

        abrirMenu(principal, R.string.teste_comunicacao);
        TesteConexaoActivity teste = Anfitriao.abrir(principal, TesteConexaoActivity.class);
        // The close button turning enabled marks the end of the measurement; the summary is read
        // only after that.
        Anfitriao.esperar(() -> teste.findViewById(R.id.teste_btn_fechar).isEnabled());
        String resumo = ((TextView) teste.findViewById(R.id.teste_msg_resumo)).getText().toString();
        // The summary must hold the response line and the server date, which must equal today's
        // date on the test host in dd/MM/yyyy.
        assertTrue(resumo, resumo.contains("Servidor 01 repondeu em")
                && resumo.contains("Data servidor: " + new SimpleDateFormat("dd/MM/yyyy").format(new Date())));

        teste.findViewById(R.id.teste_btn_dados).performClick();
        TextView eventos = teste.findViewById(R.id.txt_teste_qtd_eventos);
        // Counts are shown with two digits, so one pending event reads 01 and no trips reads 00.
        Anfitriao.esperar(() -> "01".equals(eventos.getText().toString()));
        assertEquals("00", ((TextView) teste.findViewById(R.id.txt_teste_qtd_deslocamentos)).getText().toString());

        // Returns from the data view to the summary, then sends the result.
        teste.findViewById(R.id.teste_btn_voltar_teste).performClick();
        teste.findViewById(R.id.teste_btn_enviar).performClick();
        JsonObject enviado = esperarSqs("TESTE_COMUNICACAO", "Servidor 01 repondeu em").getAsJsonObject();
        // The sent result carries the logged-in promoter 101.
        assertEquals(101, enviado.get("idPromotor").getAsInt());

        // Offline, a change more than 20 minutes after the last logged one is logged and starts a new 20 minutes
        shadowOf((ConnectivityManager) principal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The last logged change is set 30 minutes back (30 * 60000 = 1,800,000 ms) in the
        // dd/MM/yyyy HH:mm:ss z format the preference holds.
        GlobalUtil.setSharedValue(principal, ControlMobileApplication.PREFERENCES_NAME, "CM_ULTIMA_ALTERACAO_DATA",
                new SimpleDateFormat("dd/MM/yyyy HH:mm:ss z").format(new Date(System.currentTimeMillis() - 30 * 60000)));
        // The first change is 30 minutes after the stored one and is logged, resetting the mark;
        // the second is then 0 minutes after it and is not, hence exactly one MUDOU OFFLINE log.
        for (int i = 0; i < 2; i++) Anfitriao.app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        Anfitriao.esperar(() -> true);
        int offline = 0;
        for (EventoLogVO log : new EventoDAO(principal).logsPendentes()) if ("MUDOU OFFLINE".equals(log.getValorFim())) offline++;
        assertEquals(1, offline);
    }

    @Test
    public void posicaoDoGpsNoDiaDeRastreamentoFicaGuardadaEVaiNaSincronizacao() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Anfitriao.sincronizar();

        LocationManager gps = (LocationManager) principal.getSystemService(Context.LOCATION_SERVICE);
        Location posicao = new Location(LocationManager.GPS_PROVIDER);
        posicao.setLatitude(-23.5613);
        posicao.setLongitude(-46.6565);
        posicao.setTime(System.currentTimeMillis());
        // A GPS fix is fed to the location manager, then the GPS provider is turned off so a GPS
        // state change is recorded as well.
        shadowOf(gps).simulateLocation(posicao);
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Anfitriao.esperar(() -> true);
        DatabaseNoSQL banco = new DatabaseNoSQL(principal);
        banco.safeOpen();
        // findKeys searches by key prefix, so one key means exactly one stored position.
        String[] chaves = banco.getSnappydb().findKeys(RastreamentoService.KEY_LOCALIZACAO);
        assertEquals(1, chaves.length);
        assertEquals(1, banco.getSnappydb().findKeys(RastreamentoService.KEY_SITUACAO_GPS).length);

        abrirMenu(principal, R.string.teste_comunicacao);
        Anfitriao.abrir(principal, TesteConexaoActivity.class).findViewById(R.id.teste_btn_sincronizar).performClick();
        Anfitriao.sincronizar();

        // RASTREAMENTO carries an array of positions, with latitude and longitude as strings.
        assertEquals("-46.6565", esperarSqs("RASTREAMENTO", "\"latitude\":\"-23.5613\"").getAsJsonArray().get(0)
                .getAsJsonObject().get("longitude").getAsString());
        // The turned-off GPS goes out as situacao D for user 101, the id also as a string.
        assertEquals("101", esperarSqs("SITUACAO_GPS", "\"situacao\":\"D\"").getAsJsonObject().get("idUsuario").getAsString());
        // After sending, the stored position is kept and marked synchronized, while GPS state
        // records are removed.
        assertTrue(banco.getSnappydb().getObject(chaves[0], PromotorLocalizacaoVO.class).isSincronizado());
        assertEquals(0, banco.getSnappydb().findKeys(RastreamentoService.KEY_SITUACAO_GPS).length);
    }

    @Test
    public void contraCodigoErradoFicaNoLogEOCertoLiberaALimpeza() throws Exception {
        EntregaPrincipalActivity principal = entrarSincronizado();
        // The user must have loads before the screen opens, so the later cleanup has something to
        // remove.
        assertFalse(new CargaDAO(principal).buscaCargasUsuario(101).isEmpty());

        // The protection screen is built on its own, outside the main activity.
        ProtecaoActivity protecao = Robolectric.buildActivity(ProtecaoActivity.class).setup().get();
        int codigo = Integer.parseInt(((TextView) protecao.findViewById(R.id.protecao_txt_codigo)).getText().toString());
        // a conta que a propria tela faz com o codigo que mostra
        int contraCodigo = Math.abs(codigo - 8745 + Integer.parseInt(String.valueOf(codigo).substring(0, 3)));
        EditText campo = protecao.findViewById(R.id.protecao_txt_confirmar_codigo);
        // One more than the right value can never be right, so this is a wrong code.
        campo.setText(String.valueOf(contraCodigo + 1));
        protecao.findViewById(R.id.protecao_btn_confirmar_codigo).performClick();
        assertTrue(ultimoAviso().startsWith("Contra código informado é inválido"));
        // After a wrong code the actions stay hidden, and the attempt is stored as pending event
        // 10.
        assertEquals(View.GONE, protecao.findViewById(R.id.protecao_acoes).getVisibility());
        EventoLogVO tentativa = new EventoDAO(protecao).logsPendentes().get(0);
        assertEquals(Integer.valueOf(10), tentativa.getIdEvento());
        assertEquals("TENTATIVA DE LIMPAR DADOS DO APLICATIVO", tentativa.getValorInicio());

        campo.setText(String.valueOf(contraCodigo));
        protecao.findViewById(R.id.protecao_btn_confirmar_codigo).performClick();
        // The right code shows the cleanup actions.
        assertEquals(View.VISIBLE, protecao.findViewById(R.id.protecao_acoes).getVisibility());
        // Clearing visits removes the user's loads and the pending event logs, including the event
        // 10 stored above.
        protecao.findViewById(R.id.protecao_btn_limpar_visitas).performClick();
        assertTrue(new CargaDAO(protecao).buscaCargasUsuario(101).isEmpty());
        assertTrue(new EventoDAO(protecao).logsPendentes().isEmpty());
        protecao.findViewById(R.id.protecao_btn_limpar_dados).performClick();
        // Clearing data removes the stored user, so the default null comes back.
        assertNull(GlobalUtil.getSharedString(protecao, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null));
    }

    // ---- apoio

    private static EntregaPrincipalActivity entrarSincronizado() throws Exception {
        // Main activity plus a completed full sync, so the test starts with server data in place.
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        Anfitriao.sincronizar();
        return principal;
    }

    /** Escolhe um item da gaveta, como o usuario, e devolve o fragmento que ficou na tela. */
    private static Fragment abrirMenu(EntregaPrincipalActivity principal, int texto) throws Exception {
        // Items are matched by their string resource id, not by the text shown.
        NavigationDrawerFragment gaveta = (NavigationDrawerFragment) principal.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer_entrega);
        // Each matching index is selected in turn, so with duplicates the last one wins; with
        // none, whatever fragment is already in the container comes back.
        for (int i = 0; i < gaveta.getMenus().size(); i++) if (gaveta.getMenus().get(i).getTexto() == texto) principal.onNavigationDrawerItemSelected(i);
        Anfitriao.esperar(() -> true);
        // The fragment is read after esperar so it is the one the selection put in the container.
        return principal.getSupportFragmentManager().findFragmentById(R.id.container_entrega);
    }

    /** Toca no botao da foto; a camera deixa a imagem em cache/foto.tmp e devolve o angulo (resultado 22). */
    private static void fotografar(Activity atividade, Fragment tela, int botao, int angulo) throws Exception {
        tela.getView().findViewById(botao).performClick();
        // Takes the camera intent the button started; receiveResult needs that same intent to
        // route the result back.
        Intent camera = shadowOf(atividade).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(new File(atividade.getCacheDir(), "foto.tmp"))) {
            // A small 8x8 JPEG at quality 90 is written as the file the camera leaves.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Result code 22 with the anguloRotacao extra is the camera answer the screen handles.
        shadowOf(atividade).receiveResult(camera, 22, new Intent().putExtra("anguloRotacao", angulo));
        Anfitriao.esperar(() -> true);
    }

    /** Espera a mensagem SQS do tipo cujo corpo contem o trecho e devolve o objeto que ela leva. */
    private static JsonElement esperarSqs(String tipo, String trecho) throws Exception {
        // A one-element array lets the lambda record the found body, since captured locals must be
        // effectively final.
        String[] corpo = new String[1];
        Anfitriao.esperar(() -> {
            // If several messages match, the last one in list order is kept.
            for (String m : Anfitriao.servidor().mensagensSqs(tipo)) if (m.contains(trecho)) corpo[0] = m;
            return corpo[0] != null;
        });
        // The body is JSON whose objeto field holds the sent object; a body without that field
        // gives null.
        return JsonParser.parseString(corpo[0]).getAsJsonObject().get("objeto");
    }

    private static void escolher(Dialog dialogo, int idLista, String texto) throws Exception {
        // Searches from the dialog window's content root, so the list id is found inside the
        // dialog.
        escolher(dialogo.findViewById(android.R.id.content), idLista, texto);
    }

    /** Toca, na lista, a linha que mostra o texto. */
    private static void escolher(View tela, int idLista, String texto) throws Exception {
        ListView lista = tela.findViewById(idLista);
        for (int i = 0; i < lista.getAdapter().getCount(); i++)
            if (textos(lista.getAdapter().getView(i, null, lista)).contains(texto)) {
                // Clicks with no view and the position as id; only the first row containing the
                // text is clicked, and nothing happens when none does.
                lista.performItemClick(null, i, i);
                break;
            }
        Anfitriao.esperar(() -> true);
    }

    /** Confirma a data e hora que o DateTimePickerDialog aberto mostra (a de agora). */
    private static void confirmarData() throws Exception {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_time_picker_confirmar).performClick();
        Anfitriao.esperar(() -> true);
    }

    private static String textos(View v) {
        // Any TextView, buttons and edit fields included, adds its text and a | separator; a row
        // showing A and B gives A|B|.
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder r = new StringBuilder();
        // Groups recurse into their children in order; other views add nothing.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.append(textos(((ViewGroup) v).getChildAt(i)));
        return r.toString();
    }

    private static String ultimoAviso() {
        // Null before any toast; otherwise the text is read from txt_toast_texto inside the
        // toast's custom view, which the toast must have.
        return ShadowToast.getLatestToast() == null ? null
                : ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_texto)).getText().toString();
    }
}
