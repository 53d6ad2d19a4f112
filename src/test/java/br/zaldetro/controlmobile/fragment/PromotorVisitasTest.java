/*
 * Exercises end to end, under Robolectric, the promoter screens the delivery app reaches: log in
 * with a CPF, sync, open HomeFragment through GlobalUtil.voltarHome, then the agenda, check-in,
 * justification, details, map and unscheduled visits. State passes through the local DAOs and the
 * files the sync writes, and through the logged user kept as JSON in the CM_USER preference, which
 * tests edit in place as if the server had sent the change. It also passes through the server
 * replacement's data folder and SQS queues, which the helpers read and sometimes rewrite. Because
 * that server data outlives a test, the tests that move visit 7110, 7112 or 7120 on the server set
 * it back to situation 1 in a finally block, and the holiday test restores feriados.json. Several
 * helpers act on whatever dialog or toast was shown last.
 */
package br.zaldetro.controlmobile.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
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

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.karumi.dexter.DexterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.function.Consumer;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.activity.FullScreenImageLand;
import br.zaldetro.controlmobile.dao.CidadeDAO;
import br.zaldetro.controlmobile.dao.FeriadoDAO;
import br.zaldetro.controlmobile.dao.MarcacaoDAO;
import br.zaldetro.controlmobile.dao.MensagemDAO;
import br.zaldetro.controlmobile.dao.PdvDAO;
import br.zaldetro.controlmobile.dao.PerguntaDAO;
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.dao.QuestionarioDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.entrega.EntregaPrincipalActivity;
import br.zaldetro.controlmobile.entrega.LoginActivity;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.services.SincronizacaoService;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.FeriadoVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

/** The promoter screens the delivery app reaches through GlobalUtil.voltarHome. */
@RunWith(AppTestRunner.class)
public class PromotorVisitasTest {

    /** User 105 of company 1: on the server only an unscheduled (AL) visit. */
    private static final String CPF_SO_ALEATORIAS = "36142857071";

    @Test
    public void homeDoPromotorMostraSaudacaoEmpresaSincronizacaoEAgenda() throws Exception {
        // Logs in as the host's default user and syncs before opening home, so the counts compared
        // below come from the synced data.
        EntregaPrincipalActivity principal = entrarESincronizar(Anfitriao.CPF);
        View home = abrirHomePromotor(principal);
        // The agenda box's button appearing is the sign that the home has been filled.
        Anfitriao.esperar(() -> home.findViewById(R.id.box_agenda_btn_visitas) != null);

        assertTrue(texto(home, R.id.txtOla).contains("CARLOS"));
        assertEquals("ZALDETRO LOGISTICA LTDA", texto(home, R.id.txtEmpresa));
        // The sync time is shown as elapsed seconds, since the sync has only just run.
        assertTrue(texto(home, R.id.txtDataSincronizacao).endsWith("seg(s)"));
        // The visit count on screen must equal the DAO's scheduled visits, formatted to two
        // digits, so 7 shows as 07.
        int agendadas = visitas(principal).visitasAgendadasDoUsuario().size();
        assertTrue(agendadas > 0);
        assertEquals(String.format("%02d", agendadas), texto(home, R.id.txtQtdVisitas));
        // The unread message count is checked the same way, with at least one unread message
        // required.
        int naoLidas = new MensagemDAO(principal).listarMensagensNaoLidas(GlobalUtil.getUsuarioLogado(principal)).size();
        assertTrue(naoLidas > 0);
        assertEquals(String.format("%02d", naoLidas), texto(home, R.id.txtQtdMensagens));
        // With unread messages, the messages box must be visible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.box_agenda_btn_mensagens).getVisibility());
    }

    @Test
    public void usuarioBloqueadoNoJsonGuardadoPerdeOAcesso() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar(Anfitriao.CPF);
        // Sets bloqueado on the stored user, as if the server had sent it, before home is opened.
        alterarUsuarioGuardado(principal, u -> u.addProperty("bloqueado", true));
        abrirHomePromotor(principal);

        // Opening home with a blocked user must show Acesso Bloqueado, clear CM_USER and set
        // result code 9. Confirming the alert then finishes the main screen.
        AlertDialog alerta = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Acesso Bloqueado", shadowOf(alerta).getTitle().toString());
        assertNull(GlobalUtil.getSharedString(principal, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null));
        assertEquals(9, shadowOf(principal).getResultCode());
        confirmar();
        assertTrue(principal.isFinishing());
    }

    @Test
    public void agendaBaixadaNaSincronizacaoSemAsVisitasCanceladasNoServidor() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar(Anfitriao.CPF);

        // After the first sync, visit 7113 is stored locally with PDV 303, and the PDV, city,
        // question, questionnaire, survey and marking tables hold the expected rows.
        assertEquals(Integer.valueOf(303), visitas(principal).buscaPorIdRemoto(7113).getIdPdv());
        assertEquals("SUPERMERCADO CARIOCA SA", new PdvDAO(principal).buscaPorIdRemoto(303).getRazaoSocial());
        assertEquals("RIO DE JANEIRO", new CidadeDAO(principal).buscaPorIdRemoto(3304557).getNome());
        assertNotNull(new PerguntaDAO(principal).buscaPorId(11));
        assertNotNull(new QuestionarioDAO(principal).buscaPorId(1));
        assertNotNull(new PesquisaDAO(principal).buscarPorIdRemoto(1));
        assertEquals("Depois", new MarcacaoDAO(principal).buscaPorIdRemoto(2).getNome());
        // The sync also writes .dat files into filesDir; each file is checked for one known line.
        assertTrue(arquivo(principal, "CIDADES_1.dat").contains("3509502;CAMPINAS;SP"));
        assertTrue(arquivo(principal, "PDV_101.dat").contains("FARMACIA VIDA LTDA"));

        // Visit 7113 is given situation 2 on the server, the cancellation the test name refers to.
        // After the next sync it must be gone locally while 7110 stays.
        situacaoNoServidor(7113, 2);
        // the status screen's "sincronizar", as it starts the sync
        principal.startService(new Intent(principal, SincronizacaoService.class).putExtra("acoes", new String[]{"SINCRONIZAR_TUDO"}));
        Anfitriao.sincronizar();
        assertNull(visitas(principal).buscaPorIdRemoto(7113));
        assertNotNull(visitas(principal).buscaPorIdRemoto(7110));
    }

    @Test
    public void chegadaEmDiaBloqueadoSoComASenhaDeLiberacao() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar(Anfitriao.CPF);
        // Every weekday is blocked on the stored company, so today is blocked whichever day the
        // test runs.
        alterarUsuarioGuardado(principal, u -> {
            u.getAsJsonObject("empresa").addProperty("possuiBloqueio", true);
            for (String dia : new String[]{"Domingo", "Segunda", "Terca", "Quarta", "Quinta", "Sexta", "Sabado"})
                u.getAsJsonObject("empresa").addProperty("bloqueio" + dia, true);
        });
        View agenda = abrirAgenda(principal);
        assertTrue(texto(agenda, R.id.txt_visitas_msg_bloqueio).contains("DIA NÃO PERMITIDO"));

        // Option 0 is check-in; confirming it asks for a release password.
        escolherNaAgenda(agenda, 7110, 0);
        confirmar();
        // A wrong password must only show a toast and leave visit 7110 in situation 1.
        digitarSenha("errada");
        assertEquals("A visita somente poderá ser iniciada mediante senha de liberação.", aviso());
        assertEquals(Integer.valueOf(1), visitas(principal).buscaPorIdRemoto(7110).getIdSituacao());
        // The try puts visit 7110 back to situation 1 on the server however the check-in part
        // ends.
        try {
            escolherNaAgenda(agenda, 7110, 0);
            confirmar();
            // With the password lib7110 accepted, Dexter's permission screen is started next and
            // is opened here.
            digitarSenha("lib7110");
            Anfitriao.abrir(principal, DexterActivity.class);
            Location aqui = new Location(LocationManager.GPS_PROVIDER);
            aqui.setLatitude(-23.5506);
            aqui.setLongitude(-46.6334);
            // The GPS fix is fed again on every check of the condition until user 101 has a visit
            // in progress.
            Anfitriao.esperar(() -> {
                shadowOf((LocationManager) principal.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(aqui);
                return visitas(principal).visitaAcontecendo(101L) != null;
            });

            // The stored GPS situation of the visit must be H after checking in with that fix.
            assertEquals("H", visitas(principal).buscaPorIdRemoto(7110).getSituacaoGps());
            // the arrival goes up twice (the entry still flagged unsent, then the arrival): wait for both
            Anfitriao.esperar(() -> chegadasNoServidor(7110) == 2);
        } finally {
            situacaoNoServidor(7110, 1);
        }
    }

    /** A holiday dated today on the server reaches the agenda through the sync and locks check-in for a company with the holiday lock. */
    @Test
    public void feriadoDeHojeVemDaSincronizacaoEBloqueiaAChegada() throws Exception {
        // feriados.json is overwritten, only for the login sync, with one national holiday for
        // company 1 dated today. The finally block writes the seed bytes back so later tests see
        // the original holidays.
        Path feriados = Anfitriao.servidor().getPastaDados().resolve("feriados.json");
        byte[] semente = Files.readAllBytes(feriados);
        EntregaPrincipalActivity principal;
        try {
            // Today is formatted as yyyy-MM-dd from new Date() in the default time zone.
            Files.write(feriados, ("[{\"idFeriado\": 9, \"idEmpresa\": 1, \"descricao\": \"Dia do teste\", \"nacional\": true, \"dataFeriado\": \""
                    + new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + "\"}]").getBytes(StandardCharsets.UTF_8));
            principal = entrarESincronizar(Anfitriao.CPF);
        } finally {
            Files.write(feriados, semente);
        }
        alterarUsuarioGuardado(principal, u -> {
            u.getAsJsonObject("empresa").addProperty("possuiBloqueio", true);
            u.getAsJsonObject("empresa").addProperty("bloqueioFeriados", true);
        });
        View agenda = abrirAgenda(principal);
        // The agenda must name the holiday from the sync in its block message.
        assertTrue(texto(agenda, R.id.txt_visitas_msg_bloqueio).contains("FERIADO (Dia do teste)"));

        escolherNaAgenda(agenda, 7110, 0);
        confirmar();
        assertEquals("Visita bloqueada (feriado)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // the same day as a holiday of the PDV's state only
        FeriadoVO estadual = new FeriadoVO();
        estadual.setIdFeriado(10);
        estadual.setIdEmpresa(1);
        estadual.setDescricao("Dia do estado");
        estadual.setDataFeriado(new Date());
        estadual.setNacional(false);
        estadual.setUf("SP");
        // Company 1's holidays are replaced locally, with no sync, by a state-only holiday for SP.
        // The block then has to come from the PDV's state.
        new FeriadoDAO(principal).limparEmpresa(1);
        new FeriadoDAO(principal).cadastrar(Collections.singletonList(estadual));
        // The earlier alert is dismissed and ShadowAlertDialog reset, so the getLatestAlertDialog
        // calls that follow cannot return the old holiday alert.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        ShadowAlertDialog.reset();
        escolherNaAgenda(agenda, 7110, 0);
        confirmar();
        assertEquals("Visita bloqueada (feriado)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void visitaAleatoriaCadastradaComCidadeChegaAoServidorComSeuPdv() throws Exception {
        // User 105 has only an unscheduled visit, so the agenda must open VisitaAleatoriaFragment
        // with one registered visit.
        EntregaPrincipalActivity principal = entrarESincronizar(CPF_SO_ALEATORIAS);
        View aleatorias = abrirAgenda(principal);
        assertTrue(fragmento(principal, VisitaFragment.TAG) instanceof VisitaAleatoriaFragment);
        assertEquals(1, ((ListView) aleatorias.findViewById(R.id.lista_visitas_cadastradas)).getCount());

        aleatorias.findViewById(R.id.btn_cadastrar_nova_visita).performClick();
        Anfitriao.esperar(() -> fragmento(principal, CadastrarVisitaAleatoriaFragment.TAG) != null);
        View form = fragmento(principal, CadastrarVisitaAleatoriaFragment.TAG).getView();
        // The date field opens a date-time picker, which is confirmed without changes.
        form.findViewById(R.id.cadastrar_visita_edt_data_agendamento).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_date_time_picker_confirmar).performClick();
        ((EditText) form.findViewById(R.id.cadastrar_visita_edt_nome)).setText("Padaria Estrela do Norte");
        ((EditText) form.findViewById(R.id.cadastrar_visita_edt_endereco)).setText("Rua Barão de Jaguara");
        form.findViewById(R.id.cadastrar_visita_btn_pesquisar_cidade_aleatoria).performClick();
        Dialog cidades = ShadowDialog.getLatestDialog();
        ((EditText) cidades.findViewById(R.id.cidade_pesquisa_txt_nome_cidade)).setText("CAMPINAS");
        cidades.findViewById(R.id.cidade_pesquisa_btn_pesquisar).performClick();
        ListView encontradas = cidades.findViewById(R.id.cidade_pesquisa_list);
        Anfitriao.esperar(() -> encontradas.getCount() == 1);
        encontradas.performItemClick(null, 0, 0);
        // Idles the main looper so the city chosen in the dialog reaches the form before its label
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CAMPINAS - SP", texto(form, R.id.cadastrar_visita_txt_cidade_selecionada));
        form.findViewById(R.id.cadastrar_visita_btn_confirmar).performClick();

        // Waits for the new visit, second in the user's registered list, to get a remote id above
        // 0, which it only has once the server answered.
        Anfitriao.esperar(() -> visitas(principal).visitasCadastradasDoUsuario().size() == 2
                && visitas(principal).visitasCadastradasDoUsuario().get(1).getIdVisitaRemoto() > 0);
        // On the server the new PDV is stored with the name upper-cased and idCidade 3509502, the
        // CAMPINAS id. The new visit must point at that PDV with type AL.
        JsonObject pdv = registroNoServidor("pdvs.json", "razaoSocial", "PADARIA ESTRELA DO NORTE");
        assertEquals("3509502", pdv.get("idCidade").getAsString());
        JsonObject visita = registroNoServidor("visitas.json", "idVisita",
                visitas(principal).visitasCadastradasDoUsuario().get(1).getIdVisitaRemoto().toString());
        assertEquals(pdv.get("idPdv").getAsString(), visita.get("idPdv").getAsString());
        assertEquals("AL", visita.get("tipoVisita").getAsString());
    }

    /** The check-in of an unscheduled visit, left unsent, goes up with the next sync. */
    @Test
    public void chegadaEmVisitaAleatoriaSobeNaSincronizacao() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar(CPF_SO_ALEATORIAS);
        // The GPS provider is switched off for this check-in.
        shadowOf((LocationManager) principal.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        try {
            ListView aleatorias = abrirAgenda(principal).findViewById(R.id.lista_visitas_cadastradas);
            aleatorias.performItemClick(null, 0, 0);
            // Tapping the only visit offers options: item 0 is check-in, which is then confirmed.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            confirmar();
            // The visit is in situation 4 locally, yet the server has no VISITA message for it
            // with situation 4 before the explicit sync.
            assertEquals(Integer.valueOf(4), visitas(principal).buscaPorIdRemoto(7120).getIdSituacao());
            assertEquals(0, chegadasNoServidor(7120));

            // Starts the sync service with SINCRONIZAR_TUDO and runs it through Anfitriao. Exactly
            // one arrival must then be on the server.
            principal.startService(new Intent(principal, SincronizacaoService.class).putExtra("acoes", new String[]{"SINCRONIZAR_TUDO"}));
            Anfitriao.sincronizar();
            assertEquals(1, chegadasNoServidor(7120));
        } finally {
            situacaoNoServidor(7120, 1);
        }
    }

    @Test
    public void justificativaComFotoObrigatoriaPelaCameraChegaAoServidor() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar(Anfitriao.CPF);
        // Option 1 on visit 7111 opens the justification screen.
        escolherNaAgenda(abrirAgenda(principal), 7111, 1);
        Anfitriao.esperar(() -> fragmento(principal, VisitaJustificativaFragment.TAG) != null);
        View tela = fragmento(principal, VisitaJustificativaFragment.TAG).getView();
        ((Spinner) tela.findViewById(R.id.spn_justificativa)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        tela.findViewById(R.id.btn_justificativa_confirmar).performClick();
        assertEquals("É necessário tirar uma foto para a justificativa selecionada.", aviso());

        // The photo button starts the camera screen for a result, which fotografar runs and
        // answers.
        tela.findViewById(R.id.btn_justificativa_foto).performClick();
        fotografar(principal);
        tela.findViewById(R.id.btn_justificativa_confirmar).performClick();
        // After confirming, the visit is justified locally with situation 3 and justification 41.
        // A file whose name holds -7111- and ends in -S3 must be in filesDir.
        VisitaVO justificada = visitas(principal).buscaPorIdRemoto(7111);
        assertEquals(Integer.valueOf(3), justificada.getIdSituacao());
        assertEquals(Integer.valueOf(41), justificada.getIdJustificativa());
        assertTrue(Arrays.stream(principal.getFilesDir().list()).anyMatch(f -> f.contains("-7111-") && f.endsWith("-S3")));
        // The server must finally receive a VISITA message for 7111 in situation 3.
        Anfitriao.esperar(() -> chegouAoServidor(7111, 3));
    }

    @Test
    public void detalhesDaVisitaAbertaComLigacaoFotoEMapaComRota() throws Exception {
        EntregaPrincipalActivity principal = entrarESincronizar(Anfitriao.CPF);
        LocationManager gps = (LocationManager) principal.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is off for the check-in and is switched back on further down, before
        // the map is opened.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        try {
            escolherNaAgenda(abrirAgenda(principal), 7112, 0);
            confirmar();
            // the arrival goes up twice (the entry still flagged unsent, then the arrival): wait for both
            Anfitriao.esperar(() -> chegadasNoServidor(7112) == 2);
            // After check-in the home shows the visit box, whose photo button is used to take one
            // photo.
            View home = home(principal).getView();
            Anfitriao.esperar(() -> home.findViewById(R.id.box_visita_btn_foto) != null);
            home.findViewById(R.id.box_visita_btn_foto).performClick();
            fotografar(principal);
            // The info button opens the visit details, checked for city, schedule, products, phone
            // and the photo just taken.
            home.findViewById(R.id.box_visita_btn_info).performClick();
            Anfitriao.esperar(() -> fragmento(principal, VisitaDetalhesFragment.TAG) != null);
            View detalhes = fragmento(principal, VisitaDetalhesFragment.TAG).getView();

            assertEquals("SAO PAULO / SP", texto(detalhes, R.id.txt_cidade));
            assertEquals("03/06/2025 às 14:30", texto(detalhes, R.id.txt_data_agendamento));
            assertEquals("- ÁGUA MINERAL 500ML\n- REFRIGERANTE COLA 2L", texto(detalhes, R.id.textvalor_produtos));
            detalhes.findViewById(R.id.txt_telefone).performClick();
            Intent discar = shadowOf(principal).getNextStartedActivity();
            // Tapping the phone must start a dial intent; its action and data are compared as one
            // string.
            assertEquals(Intent.ACTION_DIAL + " tel:1133334444", discar.getAction() + " " + discar.getDataString());
            assertEquals("Fotos (01)", texto(detalhes, R.id.txt_visita_detalhes_qtd_fotos));
            // Tapping the gallery image opens FullScreenImageLand titled Foto 1.
            detalhes.findViewById(R.id.adapter_gallery_imagem).performClick();
            Activity foto = Anfitriao.abrir(principal, FullScreenImageLand.class);
            assertEquals("Foto 1", texto(foto.getWindow().getDecorView(), R.id.full_screen_titulo));

            // GPS is back on with a fix, and the route button's enabled state is awaited before
            // and after recreating the map.
            shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Location aqui = new Location(LocationManager.GPS_PROVIDER);
            aqui.setLatitude(-23.56);
            aqui.setLongitude(-46.64);
            shadowOf(gps).simulateLocation(aqui);
            detalhes.findViewById(R.id.btn_detalhes_visita_mapa).performClick();
            Anfitriao.esperar(() -> fragmento(principal, EnderecoMapaFragment.TAG) != null);
            View mapa = fragmento(principal, EnderecoMapaFragment.TAG).getView();
            Anfitriao.esperar(() -> mapa.findViewById(R.id.endereco_mapa_btn_rota).isEnabled());
            // recreated, as after a rotation, the map keeps its visit and PDV
            View recriado = Anfitriao.recriar(principal, fragmento(principal, EnderecoMapaFragment.TAG)).getView();
            Anfitriao.esperar(() -> recriado.findViewById(R.id.endereco_mapa_btn_rota).isEnabled());
            // The map view's text must end with the visit PDV's marker coordinates.
            assertTrue(texto(recriado, R.id.mapa).endsWith("Marcador: -23.5505, -46.6333"));
            recriado.findViewById(R.id.endereco_mapa_btn_rota).performClick();
            // The route URL carries the fix as saddr and the PDV marker as daddr, both with six
            // decimals, so -23.56 becomes -23.560000.
            assertTrue(shadowOf(principal).getNextStartedActivity().getDataString()
                    .startsWith("http://maps.google.com/maps?saddr=-23.560000,-46.640000(Estou Aqui)&daddr=-23.550500,-46.633300"));
        } finally {
            situacaoNoServidor(7112, 1);
        }
    }

    // ---- apoio

    /** Logs in (the host user's password), opens the main screen and runs the sync the login starts. */
    private static EntregaPrincipalActivity entrarESincronizar(String cpf) throws Exception {
        // Grants the location and camera permissions on the application before login so check-in
        // and the camera find them granted.
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA);
        // Types the CPF and the host's password into the login screen.
        LoginActivity login = Anfitriao.digitarLogin(cpf, Anfitriao.SENHA);
        // Once the login is finishing, EntregaPrincipalActivity is opened from it through
        // Anfitriao.abrir and the sync is run.
        Anfitriao.esperar(() -> login.isFinishing());
        EntregaPrincipalActivity principal = Anfitriao.abrir(login, EntregaPrincipalActivity.class);
        Anfitriao.sincronizar();
        return principal;
    }

    /** As the delivery screens do: GlobalUtil.voltarHome into the main screen's container. */
    private static View abrirHomePromotor(EntregaPrincipalActivity principal) throws Exception {
        // Replaces the main screen's container content with the promoter home for the logged user.
        GlobalUtil.voltarHome(principal.getSupportFragmentManager(), GlobalUtil.getUsuarioLogado(principal), R.id.container_entrega);
        // Both the fragment and its view are required, since the fragment can be found by its tag
        // before its view exists.
        Anfitriao.esperar(() -> home(principal) != null && home(principal).getView() != null);
        return home(principal).getView();
    }

    /**
     * Returns null when no fragment with HomeFragment's tag is added; callers check for that.
     */
    private static HomeFragment home(EntregaPrincipalActivity principal) {
        return (HomeFragment) principal.getSupportFragmentManager().findFragmentByTag(HomeFragment.TAG);
    }

    /** The home's agenda button: the scheduled list, or the unscheduled one when the home's summary says so. */
    private static View abrirAgenda(EntregaPrincipalActivity principal) throws Exception {
        // Opens the home first, because the agenda is only reached through the home's agenda
        // button.
        View home = abrirHomePromotor(principal);
        Anfitriao.esperar(() -> home.findViewById(R.id.box_agenda_btn_visitas) != null);
        home.findViewById(R.id.box_agenda_btn_visitas).performClick();
        Anfitriao.esperar(() -> fragmento(principal, VisitaFragment.TAG) != null);
        return fragmento(principal, VisitaFragment.TAG).getView();
    }

    private static Fragment fragmento(EntregaPrincipalActivity principal, String tag) {
        // Returns the fragment only once its view exists, so callers waiting on it can compare the
        // result with null alone.
        Fragment f = principal.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.getView() != null ? f : null;
    }

    /** Taps the visit in the agenda and picks an option: 0 chegada, 1 justificativa, 2 detalhes. */
    private static void escolherNaAgenda(View agenda, int idVisitaRemoto, int opcao) {
        // Clicks each agenda row whose remote id matches, then picks an option by index on the
        // latest alert.
        ListView lista = agenda.findViewById(R.id.lista_visitas_agendadas);
        for (int i = 0; i < lista.getCount(); i++)
            if (((VisitaVO) lista.getItemAtPosition(i)).getIdVisitaRemoto() == idVisitaRemoto)
                lista.performItemClick(null, i, i);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(opcao);
        // Idling lets the work the choice posted to the main looper run before the caller looks at
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void digitarSenha(String senha) {
        ((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(senha);
        confirmar();
    }

    /** The positive button of the last dialog. */
    private static void confirmar() {
        // Idles the main looper after the click so the work the button posts runs before the next
        // assertion.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the camera screen the app started for a result: shoots, confirms the preview, hands the result back. */
    @SuppressWarnings("unchecked")
    private static void fotografar(Activity origem) throws Exception {
        // The camera activity is built from the class named in the pending request, with that
        // request's intent, and is driven through its own buttons.
        ShadowActivity.IntentForResult pedido = shadowOf(origem).getNextStartedActivityForResult();
        Activity camera = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                pedido.intent.getComponent().getClassName()), pedido.intent).setup().get();
        camera.findViewById(R.id.camera2_btn_capturar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        camera.findViewById(R.id.foto_preview_btn_confirmar_foto).performClick();
        Anfitriao.esperar(() -> camera.isFinishing());
        // The result code the camera set is handed back to the origin screen with no data intent.
        shadowOf(origem).receiveResult(pedido.intent, shadowOf(camera).getResultCode(), null);
    }

    /** Text of the app's last toast (GlobalUtil.alerta). */
    private static String aviso() {
        // Reads the text view of the app's own toast layout from the latest toast.
        return texto(ShadowToast.getLatestToast().getView(), R.id.txt_toast_texto);
    }

    private static VisitaDAO visitas(Context c) {
        // Builds a fresh DAO on each call, bound to the user logged in at that moment.
        return new VisitaDAO(c, GlobalUtil.getUsuarioLogado(c));
    }

    /** The logged user as the app keeps it (CM_USER), changed as the server could have sent it. */
    private static void alterarUsuarioGuardado(Context c, Consumer<JsonObject> mudanca) {
        // Parses CM_USER, lets the caller change the object and writes it back as a string, so the
        // app then reads the changed user.
        JsonObject u = JsonParser.parseString(GlobalUtil.getSharedString(c, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", null)).getAsJsonObject();
        mudanca.accept(u);
        GlobalUtil.setSharedValue(c, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", u.toString());
    }

    private static long chegadasNoServidor(int idVisitaRemoto) throws Exception {
        // Counts VISITA messages for the visit with situation 4. The trailing comma in each
        // pattern keeps id 711 from matching 7110 and situation 4 from matching 41.
        return Anfitriao.servidor().mensagensSqs("VISITA").stream().filter(m ->
                m.contains("\"idVisitaRemoto\":" + idVisitaRemoto + ",") && m.contains("\"idSituacao\":4,")).count();
    }

    /** The server got the visit (SQS VISITA) in that situation. */
    private static boolean chegouAoServidor(int idVisitaRemoto, int situacao) throws Exception {
        // Uses the same comma-bounded patterns for any situation and returns on the first match.
        return Anfitriao.servidor().mensagensSqs("VISITA").stream().anyMatch(m ->
                m.contains("\"idVisitaRemoto\":" + idVisitaRemoto + ",") && m.contains("\"idSituacao\":" + situacao + ","));
    }

    private static JsonArray dadosDoServidor(String arquivo) throws Exception {
        // Reads a server data file as UTF-8 and parses it as a JSON array.
        return JsonParser.parseString(new String(Files.readAllBytes(
                Anfitriao.servidor().getPastaDados().resolve(arquivo)), StandardCharsets.UTF_8)).getAsJsonArray();
    }

    private static JsonObject registroNoServidor(String arquivo, String campo, String valor) throws Exception {
        // Returns the first record whose field, read as a string, equals the value, so a numeric
        // id matches its decimal text; returns null when none matches.
        for (JsonElement e : dadosDoServidor(arquivo))
            if (e.getAsJsonObject().has(campo) && valor.equals(e.getAsJsonObject().get(campo).getAsString())) return e.getAsJsonObject();
        return null;
    }

    /** The company's manager sets a visit's situation on the server (also puts back one a test moved). */
    private static void situacaoNoServidor(int idVisita, int situacao) throws Exception {
        // Rewrites visitas.json with every record of that id set to the given situation; all other
        // records are written back unchanged.
        JsonArray visitas = dadosDoServidor("visitas.json");
        for (JsonElement v : visitas)
            if (v.getAsJsonObject().get("idVisita").getAsInt() == idVisita) v.getAsJsonObject().addProperty("idSituacao", situacao);
        Files.write(Anfitriao.servidor().getPastaDados().resolve("visitas.json"), visitas.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String arquivo(Context c, String nome) throws Exception {
        // Reads a file from the app's filesDir as UTF-8.
        return new String(Files.readAllBytes(new File(c.getFilesDir(), nome).toPath()), StandardCharsets.UTF_8);
    }

    private static String texto(View v, int id) {
        // Returns the text of the TextView with that id inside the given view.
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
