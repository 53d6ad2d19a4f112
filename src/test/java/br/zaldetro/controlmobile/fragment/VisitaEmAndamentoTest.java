/*
 * Drives the delivery app's promoter visit screens end to end under Robolectric. Each test logs
 * in, opens a visit and clicks through real views and dialogs, then checks the local DAOs, the
 * files written under the app's files dir and what the shared test server received. Every click
 * goes through clicar, which idles the main looper so queued UI work finishes before the next
 * assertion. Asynchronous results are polled with Anfitriao.esperar. The fields principal, usuario
 * and visitaDAO are set by abrirVisita (principal and usuario directly in historicoEPontos) and
 * read by the helpers, so helpers can only run after that setup.
 */
package br.zaldetro.controlmobile.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.the9tcat.hadi.DefaultDAO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.activity.AssinaturaActivity;
import br.zaldetro.controlmobile.activity.CameraVisionActivity;
import br.zaldetro.controlmobile.dao.PesquisaDAO;
import br.zaldetro.controlmobile.dao.VisitaDAO;
import br.zaldetro.controlmobile.dao.VisitaFotoDAO;
import br.zaldetro.controlmobile.dao.VisitaOcorrenciaDAO;
import br.zaldetro.controlmobile.entrega.EntregaPrincipalActivity;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.PesquisaVisitaVO;
import br.zaldetro.controlmobile.vos.UsuarioVO;
import br.zaldetro.controlmobile.vos.VisitaFotoVO;
import br.zaldetro.controlmobile.vos.VisitaMarcacaoVO;
import br.zaldetro.controlmobile.vos.VisitaOcorrenciaVO;
import br.zaldetro.controlmobile.vos.VisitaQuestionarioItemVO;
import br.zaldetro.controlmobile.vos.VisitaVO;

/**
 * A visit in progress on the promoter home the delivery app opens (GlobalUtil.voltarHome): photos,
 * signature, questionnaire, survey, occurrences, closing; and history and points. Visit 7005 is
 * never closed; 7006 is closed by one test only (the server is shared by the JVM).
 */
@RunWith(AppTestRunner.class)
public class VisitaEmAndamentoTest {

    /**
     * The activity every view is looked up in; replaced by each login, so views found before a new
     * login belong to the old activity.
     */
    private EntregaPrincipalActivity principal;
    /**
     * Logged-in user, read right after login; it builds the DAOs and is passed when the home is
     * reopened.
     */
    private UsuarioVO usuario;
    /**
     * Set only in abrirVisita, so resposta and proxima depend on a visit having been opened first.
     */
    private VisitaDAO visitaDAO;

    /**
     * One photo with a marcação and a product on visit 7005. The checks cover the file on disk,
     * the marcação row, the chosen product and the home's photo counter.
     */
    @Test
    public void fotoComMarcacao() throws Exception {
        abrirVisita(7005);
        tirarFoto(true);

        VisitaVO visita = visitaDAO.buscaPorIdRemoto(7005);
        List<VisitaFotoVO> fotos = new VisitaFotoDAO(principal, visita).buscaFotosDaVisitaCorrente();
        assertEquals(1, fotos.size());
        // The stored path is relative and is resolved against the files dir; a non-zero length
        // shows the capture was actually written, not just recorded.
        assertTrue(new File(principal.getFilesDir(), fotos.get(0).getCaminhoFoto()).length() > 0);
        // The marcação is read straight from its table, filtered by the photo's local id.
        List<VisitaMarcacaoVO> marcacoes = new DefaultDAO(principal).select(VisitaMarcacaoVO.class, false, "ID_VISITA_FOTO = ?",
                new String[]{fotos.get(0).getIdVisitaFoto().toString()}, null, null, null, null);
        assertEquals(Integer.valueOf(1), marcacoes.get(0).getIdMarcacao()); // "Antes", first by name
        // The first product offered, "REFRIGERANTE COLA 2L", is expected to be stored as product
        // 2, so list position and product id differ.
        assertEquals(Integer.valueOf(2), fotos.get(0).getIdProduto());
        assertEquals("Fotos OK", texto(R.id.box_visita_qtd_foto));
    }

    @Test
    public void assinaturaDoCliente() throws Exception {
        abrirVisita(7005);
        assinar("Roberto Gerente");

        VisitaVO visita = visitaDAO.buscaPorIdRemoto(7005);
        // The signature is stored as a photo row of type "A", found by the visit's local id.
        VisitaFotoVO assinatura = new VisitaFotoDAO(principal, visita).buscaFotoAssinatura(visita.getIdVisita());
        assertEquals("A", assinatura.getTipoFoto());
        assertTrue(new File(principal.getFilesDir(), assinatura.getCaminhoFoto()).length() > 0);
        // The receiver name typed in the signature data dialog is what buscaDadosAssinatura
        // returns for the user.
        assertEquals("Roberto Gerente", visitaDAO.buscaDadosAssinatura(usuario).getNome());
    }

    /** Questionnaire 2: one item of each type; 21, 27 and 27's sub-question (ME, shown for "S") are mandatory. */
    @Test
    public void questionarioComOsNoveTiposEObrigatorias() throws Exception {
        abrirVisita(7005);
        clicar(principal.findViewById(R.id.box_visita_btn_questionarios));
        Anfitriao.esperar(() -> principal.findViewById(R.id.lista_questionarios) != null);
        // Opens the first questionnaire in the list; resposta hard-codes questionnaire 2, so that
        // must be the first one listed.
        shadowOf((ListView) principal.findViewById(R.id.lista_questionarios)).performItemClick(0);
        // Idling lets the fragment transaction commit before item fragments are looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing typed, next is refused and the index stays on the first of nine items.
        naoAvanca("1 / 9");
        digitar(0, R.id.edt_fragment_resposta, "Roberto");
        // proxima waits until "Roberto" is persisted for item 21 before clicking next, since the
        // answer reaches the DAO only after the UI reacts.
        proxima(21, "Roberto");
        // DatePicker months are zero-based, so month 5 is June and the answer is stored as
        // "30/06/2025".
        escolherData(2025, 5, 30);
        proxima(22, "30/06/2025");
        // 8:30 is stored with seconds as "08:30:00".
        escolherHora(8, 30);
        proxima(23, "08:30:00");
        // Item 24 takes an observation plus a date and a time; 29 June and 17:45 combine into
        // "29/06/2025 17:45:00".
        digitar(0, R.id.edt_fragment_observacao, "na entrada");
        escolherData(2025, 5, 29);
        escolherHora(17, 45);
        proxima(24, "29/06/2025 17:45:00");
        digitar(0, R.id.edt_fragment_resposta, "12.90");
        // The decimal answer is kept exactly as typed, "12.90", with no reformatting.
        proxima(25, "12.90");
        digitar(0, R.id.edt_fragment_resposta, "4");
        proxima(26, "4");
        // The seventh item, 27, is the mandatory yes/no question.
        naoAvanca("7 / 9");
        // Clicking Sim stores "S"; the sub-question then shows in the fragment tagged "item.1".
        clicar(pergunta(0).findViewById(R.id.rbt_fragment_sim));
        Anfitriao.esperar(() -> "S".equals(resposta(27).getResposta()));
        // Even with "S" stored, next is still refused while the mandatory sub-question has no
        // choice.
        naoAvanca("7 / 9");
        // The sub-question's observation is typed in lower case; the final check expects it stored
        // upper-cased in observacao1.
        digitar(1, R.id.edt_fragment_observacao, "faltam caixas");
        // Position 0 of the sub-question's multiple choice stores "BEBIDAS" in resposta1.
        escolher(1, 0);
        Anfitriao.esperar(() -> "BEBIDAS".equals(resposta(27).getResposta1()));
        // The main item's observation stays in lower case, unlike the sub-question's.
        digitar(0, R.id.edt_fragment_observacao, "conferido");
        Anfitriao.esperar(() -> "conferido".equals(resposta(27).getObservacao()));
        proxima(27, "S");
        clicar(principal.findViewById(R.id.btn_questionario_item_anterior));
        escolher(1, 0, 1); // the sub-question is rebuilt from the stored answer
        // Several choices are joined with ";" in list order: positions 0 and 1 give
        // "BEBIDAS;LIMPEZA".
        Anfitriao.esperar(() -> "BEBIDAS;LIMPEZA".equals(resposta(27).getResposta1()));
        proxima(27, "S");
        ((Spinner) pergunta(0).findViewById(R.id.spn)).setSelection(2);
        // Idling lets the spinner's selection listener run, so position 2 is stored as "Corredor".
        shadowOf(Looper.getMainLooper()).idle();
        proxima(28, "Corredor");
        // Positions 0 and 2 of item 29 give "Cartaz;Display".
        escolher(0, 0, 2);
        proxima(29, "Cartaz;Display");

        // Next on the last item keeps QuestionarioFragment in the container rather than leaving
        // it.
        assertTrue(principal.getSupportFragmentManager().findFragmentById(R.id.container_entrega) instanceof QuestionarioFragment);
        assertEquals("FALTAM CAIXAS", resposta(27).getObservacao1());
        // After the nine items no questionnaire item of visit 7005 is left without an answer.
        assertEquals(0, visitaDAO.visitaQuestionarioItemSemResposta(visitaDAO.buscaPorIdRemoto(7005)).size());
    }

    /**
     * Fills the price survey of visit 7005 and checks the mandatory toast, the stored answers and
     * that no mandatory survey answer is missing.
     */
    @Test
    public void pesquisaDePrecos() throws Exception {
        abrirVisita(7005);
        clicar(principal.findViewById(R.id.box_visita_btn_pesquisa));
        Anfitriao.esperar(() -> principal.findViewById(R.id.lista_pesquisas) != null);
        shadowOf((ListView) principal.findViewById(R.id.lista_pesquisas)).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();

        clicar(principal.findViewById(R.id.btn_pesquisa_proximo));
        // Next with empty fields is refused with a toast and stays on item 1 of 2.
        assertEquals("Este item é obrigatorio.", aviso());
        assertEquals("1/2", texto(R.id.txt_pesquisa_indice));
        ((EditText) principal.findViewById(R.id.edit_item_pesquisa_qtd_gondola)).setText("10");
        ((EditText) principal.findViewById(R.id.edit_item_pesquisa_qtd_estoque)).setText("20");
        ((EditText) principal.findViewById(R.id.edit_item_pesquisa_valor)).setText("3.50");
        clicar(principal.findViewById(R.id.btn_pesquisa_proximo));
        ((EditText) principal.findViewById(R.id.edit_item_pesquisa_qtd_gondola)).setText("5");
        // The second item is accepted with only the gondola quantity filled.
        clicar(principal.findViewById(R.id.btn_pesquisa_proximo));

        assertEquals("Pesquisa realizada com sucesso.", aviso());
        VisitaVO visita = visitaDAO.buscaPorIdRemoto(7005);
        // The answer for the survey, the visit's local id and item key 1.
        PesquisaVisitaVO agua = new PesquisaDAO(principal).carregarResposta(1, visita.getIdVisita(), 1);
        // The value is read back as a float, so "3.50" prints as 3.5.
        assertEquals("10 20 3.5", agua.getQtdGondola() + " " + agua.getQtdEstoque() + " " + agua.getValor());
        assertEquals(Integer.valueOf(5), new PesquisaDAO(principal).carregarResposta(1, visita.getIdVisita(), 2).getQtdGondola());
        assertEquals(0, visitaDAO.pesquisaObrigatoriaSemResposta(visita).size());
    }

    @Test
    public void ocorrenciasDaVisita() throws Exception {
        abrirVisita(7005);
        // The argument is a list position; position 1 is expected to store occurrence id 1.
        registrarOcorrencia(1);

        assertEquals("Ocorrências registradas!", aviso());
        List<VisitaOcorrenciaVO> registradas = new VisitaOcorrenciaDAO(visitaDAO.buscaPorIdRemoto(7005), principal).listaOcorrenciasAssociadas();
        assertEquals(1, registradas.size());
        assertEquals(Integer.valueOf(1), registradas.get(0).getIdOcorrencia()); // "Loja fechada"
        clicar(principal.findViewById(R.id.box_visita_btn_ocorrencia));
        // Reopening the dialog shows the saved occurrence pre-checked at position 1, in
        // SparseBooleanArray's "{position=checked}" form.
        assertEquals("{1=true}", ShadowAlertDialog.getLatestAlertDialog().getListView().getCheckedItemPositions().toString());
    }

    /** Refused, by the home and by the DAO, while a photo is pending; once closed, everything reaches the server. */
    @Test
    public void encerrarVisita() throws Exception {
        // Visit 7006 is used because this test closes it and sends it to the shared server.
        abrirVisita(7006);
        VisitaVO visita = visitaDAO.buscaPorIdRemoto(7006);
        // The 4.25 value written here is what the VISITA_PESQUISA message must carry later.
        new PesquisaDAO(principal).salvarResposta(new PesquisaVisitaVO(1, visita.getIdVisita(), 7006, 1, 1, new Date(), 8, 7, 4.25f, true));
        VisitaQuestionarioItemVO item = new VisitaQuestionarioItemVO();
        item.setIdVisita(visita.getIdVisita());
        item.setIdVisitaRemoto(7006);
        item.setIdQuestionario(3);
        item.setIdQuestionarioItem(31);
        item.setResposta("Loja organizada 7006");
        item.setSincronizado(false);
        visitaDAO.salvarVisitaQuestionarioItem(item);
        // The home is rebuilt so it recounts pending items after the direct DAO writes.
        abrirHome();

        clicar(principal.findViewById(R.id.box_visita_btn_fim));
        // The refusal is shown as a toast, and the counter reports one missing photo.
        assertEquals("Você deve concluir todos os itens em VERMELHO para encerrar a visita!", aviso());
        assertEquals("Faltam 1 foto(s)", texto(R.id.box_visita_qtd_foto));
        // The DAO refuses on its own as well, returning the reasons as a list and leaving the
        // visit ACONTECENDO.
        assertEquals(Arrays.asList("A falta fotos para encerrar a visita"), visitaDAO.encerrarVisita(visitaDAO.buscaPorIdRemoto(7006)));
        assertEquals(Integer.valueOf(VisitaDAO.ACONTECENDO), visitaDAO.buscaPorIdRemoto(7006).getIdSituacao());

        // Position 2 in the dialog is expected to reach the server as idOcorrencia 2.
        registrarOcorrencia(2);
        assinar("Roberto 7006");
        tirarFoto(false);
        // Pending files are read before closing so their bytes can be compared with the uploaded
        // objects; index 0 is expected to be the signature and index 1 the photo, in the order
        // they were saved.
        List<VisitaFotoVO> arquivos = new VisitaFotoDAO(principal, usuario).fotosPendentes();
        byte[] assinatura = Files.readAllBytes(new File(principal.getFilesDir(), arquivos.get(0).getCaminhoFoto()).toPath());
        byte[] foto = Files.readAllBytes(new File(principal.getFilesDir(), arquivos.get(1).getCaminhoFoto()).toPath());
        LocationManager gps = (LocationManager) principal.getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled and a fix simulated so the closing records the exit coordinates checked
        // in the VISITA message.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location aqui = new Location(LocationManager.GPS_PROVIDER);
        aqui.setLatitude(-23.5507);
        aqui.setLongitude(-46.6335);
        shadowOf(gps).simulateLocation(aqui);
        clicar(principal.findViewById(R.id.box_visita_btn_fim));
        // Closing asks for confirmation; the positive button starts the close and the send.
        clicar(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // Waits for the signature message; the checks that follow expect the other messages to
        // have arrived by then.
        Anfitriao.esperar(() -> Anfitriao.servidor().mensagensSqs("VISITA_ASSINATURA").toString().contains("Roberto 7006"));

        assertEquals(Integer.valueOf(VisitaDAO.REALIZADA), visitaDAO.buscaPorIdRemoto(7006).getIdSituacao());
        // idSituacao 5 in the sent visit matches the REALIZADA state asserted locally.
        recebido("VISITA", "\"idVisitaRemoto\":7006", "\"idSituacao\":5", "\"endereco\":\"RUA DAS FLORES\"",
                "\"latitudeSaida\":-23.5507", "\"longitudeSaida\":-46.6335");
        recebido("VISITA_OCORRENCIA", "\"idVisitaRemoto\":7006", "\"idOcorrencia\":2");
        // This message carries the remote id 7006 under the key idVisita, not idVisitaRemoto.
        recebido("VISITA_QUESTIONARIO_ITEM", "\"idVisita\":7006", "Loja organizada 7006");
        recebido("VISITA_PESQUISA", "\"idVisitaRemoto\":7006", "\"valor\":4.25");
        // Marcação 1 comes from picking the first marcação offered during the capture.
        recebido("VISITA_MARCACAO", "\"idVisitaRemoto\":7006", "\"idMarcacao\":1");
        // Each file is expected under bucket "visitas" at "G/1/PENDENTE/" plus its relative path,
        // byte for byte.
        assertArrayEquals(assinatura, Anfitriao.servidor().objetoS3("visitas", "G/1/PENDENTE/" + arquivos.get(0).getCaminhoFoto()));
        assertArrayEquals(foto, Anfitriao.servidor().objetoS3("visitas", "G/1/PENDENTE/" + arquivos.get(1).getCaminhoFoto()));
    }

    @Test
    public void historicoEPontos() throws Exception {
        // No sync or visit is needed here; only the home and the history screen are used.
        principal = Anfitriao.entrar();
        usuario = GlobalUtil.getUsuarioLogado(principal);
        GlobalUtil.voltarHome(principal.getSupportFragmentManager(), usuario, R.id.container_entrega);
        Anfitriao.esperar(() -> principal.findViewById(R.id.box_agenda_btn_realizados) != null);
        // a line cut short in each downloaded file costs only that line
        Path historico = Anfitriao.servidor().getPastaDados().resolve("historico/101_ATUAL.txt");
        Path pontos = Anfitriao.servidor().getPastaDados().resolve("pontos/101_ATUAL.txt");
        byte[] originalHistorico = Files.readAllBytes(historico), originalPontos = Files.readAllBytes(pontos);
        // One extra line is put ahead of each file's original content; the counts asserted below
        // must hold with those lines present, so the lines add nothing.
        Files.write(historico, ("VISITA;7010;4\n" + new String(originalHistorico, "UTF-8")).getBytes("UTF-8"));
        Files.write(pontos, ("1;7010;15\n" + new String(originalPontos, "UTF-8")).getBytes("UTF-8"));
        // The original bytes are restored even if the wait fails, because the server's data is
        // shared by the other tests in the JVM.
        try {
            clicar(principal.findViewById(R.id.box_agenda_btn_realizados));
            // The counter is polled because the history and points are downloaded asynchronously.
            Anfitriao.esperar(() -> "001".equals(texto(R.id.realizado_qtd_realizadas)));
        } finally {
            Files.write(historico, originalHistorico);
            Files.write(pontos, originalPontos);
        }

        assertEquals("001", texto(R.id.realizado_qtd_justificadas));
        // Formatting 5 with the default locale matches the screen's decimal separator whatever the
        // locale is.
        assertEquals(String.format("%.02f", 5f), texto(R.id.realizado_pontuacao_total));
        clicar(principal.findViewById(R.id.realizado_btn_detalhes_visita));
        // textos flattens every row of the list, including rows not laid out on screen.
        String visitas = textos(principal.findViewById(R.id.realizado_detalhes_list_detalhes));
        assertTrue(visitas, visitas.contains("MERCADO BOM PRECO LTDA | Chegada: 02/06/2025 16:05:00"));
        assertTrue(visitas, visitas.contains("FARMACIA VIDA LTDA | Data: 01/06/2025 11:00:00 | JUSTIFICADA"));
        clicar(principal.findViewById(R.id.realizado_detalhes_btn_voltar));
        clicar(principal.findViewById(R.id.realizado_btn_detalhes_pontos));
        assertTrue(textos(principal.findViewById(R.id.realizado_detalhes_list_pontuacao)).contains("MERCADO BOM PRECO LTDA"));
        clicar(principal.findViewById(R.id.realizado_detalhes_pontuacao_btn_voltar));
        clicar(principal.findViewById(R.id.resumo_btn_mes_anterior));
        // The previous month has no data, so the screen shows the not-available text.
        Anfitriao.esperar(() -> "Dados não disponíveis".equals(texto(R.id.resumo_txt_data_atualizacao)));
    }

    /** Logs in, runs the sync that loads the visits bundle and the occurrences, checks in and opens the promoter home. */
    private void abrirVisita(int idVisitaRemoto) throws Exception {
        // Camera and location permissions are granted before login, so the screens never ask for
        // them.
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        principal = Anfitriao.entrar();
        usuario = GlobalUtil.getUsuarioLogado(principal);
        Anfitriao.sincronizar();
        visitaDAO = new VisitaDAO(principal, usuario);
        // Check-in must succeed, or the home would not show the visit's in-progress buttons.
        assertTrue(visitaDAO.colocarEmAndamento(visitaDAO.buscaPorIdRemoto(idVisitaRemoto)));
        abrirHome();
    }

    private void abrirHome() throws Exception {
        GlobalUtil.voltarHome(principal.getSupportFragmentManager(), usuario, R.id.container_entrega);
        // The finish button appearing is taken as the home having rendered.
        Anfitriao.esperar(() -> principal.findViewById(R.id.box_visita_btn_fim) != null);
    }

    /** Camera, capture, the first marcação offered, the visit's only product if asked, confirm; the result goes back to the home. */
    private void tirarFoto(boolean comProduto) throws Exception {
        clicar(principal.findViewById(R.id.box_visita_btn_foto));
        // Collects the intent the home used to start the camera, so the result can be matched to
        // it.
        Intent pedido = pedidoPara(CameraVisionActivity.class);
        // recreated, as after a rotation, before the capture
        CameraVisionActivity camera = Robolectric.buildActivity(CameraVisionActivity.class, pedido).setup().recreate().get();
        // Capture and classification run on the recreated instance, so state that survives
        // recreation is what is exercised.
        clicar(camera.findViewById(R.id.camera2_btn_capturar));
        clicar(camera.findViewById(R.id.foto_preview_btn_classificacao));
        // The marcação dialog is the latest one open; item 0 is the first marcação offered.
        AlertDialog marcacoes = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(marcacoes).clickOnItem(0);
        clicar(marcacoes.getButton(AlertDialog.BUTTON_POSITIVE));
        if (comProduto) {
            clicar(camera.findViewById(R.id.foto_preview_btn_produto));
            AlertDialog produtos = ShadowAlertDialog.getLatestAlertDialog();
            // Exactly these two products, in this order, must be offered for the visit.
            assertArrayEquals(new CharSequence[]{"REFRIGERANTE COLA 2L", "SUCO DE UVA 1L"}, shadowOf(produtos).getItems());
            shadowOf(produtos).clickOnItem(0);
            clicar(produtos.getButton(AlertDialog.BUTTON_POSITIVE));
        }
        clicar(camera.findViewById(R.id.foto_preview_btn_confirmar_foto));
        // The camera finishing means it has set its result.
        Anfitriao.esperar(() -> camera.isFinishing());
        // Robolectric does not start the camera itself, so its result code is handed to principal
        // against the original request, with no data intent.
        shadowOf(principal).receiveResult(pedido, shadowOf(camera).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A stroke, the receiver's name in the data dialog, save; the result goes back to the home. */
    private void assinar(String nome) throws Exception {
        clicar(principal.findViewById(R.id.box_visita_btn_assinatura));
        Intent pedido = pedidoPara(AssinaturaActivity.class);
        AssinaturaActivity tela = Robolectric.buildActivity(AssinaturaActivity.class, pedido).setup().get();
        View area = tela.findViewById(R.id.assinatura_desenhada);
        // MotionEvent.obtain takes down time, event time, action, x, y and meta state: down at
        // (10,10), then up at (60,40) 10 ms later, which draws one stroke.
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        area.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 60, 40, 0));
        clicar(tela.findViewById(R.id.btn_dados_assinatura));
        AlertDialog dados = ShadowAlertDialog.getLatestAlertDialog();
        ((TextView) dados.findViewById(R.id.txt_nome_recebedor)).setText(nome);
        clicar(dados.getButton(AlertDialog.BUTTON_POSITIVE));
        clicar(tela.findViewById(R.id.btn_salvar_assinatura));
        // Both the result code and the result intent go back to principal, which handles them as a
        // returned activity result.
        shadowOf(principal).receiveResult(pedido, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void registrarOcorrencia(int posicao) {
        // Opens the occurrence multiple-choice dialog; posicao is a list position, not an
        // occurrence id.
        clicar(principal.findViewById(R.id.box_visita_btn_ocorrencia));
        AlertDialog caixa = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(caixa).clickOnItem(posicao);
        clicar(caixa.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private Intent pedidoPara(Class<?> tela) throws Exception {
        // A one-element array holds the match, because the lambda cannot assign a local variable.
        Intent[] pedido = new Intent[1];
        Anfitriao.esperar(() -> {
            // Drains every queued start-for-result and keeps the last one for the given class, so
            // other queued requests are used up by this call.
            for (ShadowActivity.IntentForResult i; (i = shadowOf(principal).getNextStartedActivityForResult()) != null; )
                if (tela.getName().equals(i.intent.getComponent().getClassName())) pedido[0] = i.intent;
            return pedido[0] != null;
        });
        return pedido[0];
    }

    private View pergunta(int sub) {
        // The current item is tagged "item.0" and its sub-question "item.1"; a missing tag throws
        // on getView.
        return principal.getSupportFragmentManager().findFragmentByTag("item." + sub).getView();
    }

    private void digitar(int sub, int campo, String texto) {
        ((EditText) pergunta(sub).findViewById(campo)).setText(texto);
    }

    private VisitaQuestionarioItemVO resposta(int idItem) {
        // Hard-codes visit 7005 and questionnaire 2; returns null until the item has been saved
        // once.
        return visitaDAO.buscaVisitaQuestionarioItem(visitaDAO.buscaPorIdRemoto(7005).getIdVisita(), 2, idItem);
    }

    /** Waits until the item's answer is stored as given, then moves on. */
    private void proxima(int idItem, String resposta) throws Exception {
        // The null check comes first because an item has no row until it is answered.
        Anfitriao.esperar(() -> resposta(idItem) != null && resposta.equals(resposta(idItem).getResposta()));
        clicar(principal.findViewById(R.id.btn_questionario_item_proxima));
    }

    private void naoAvanca(String indice) {
        // Next is clicked and must be refused with the toast, leaving the index unchanged.
        clicar(principal.findViewById(R.id.btn_questionario_item_proxima));
        assertEquals("A pergunta não foi respondida corretamente!", aviso());
        assertEquals(indice, texto(R.id.txt_questionario_item_indice));
    }

    private void escolherData(int ano, int mes, int dia) {
        clicar(pergunta(0).findViewById(R.id.btn_fragment_data_resposta));
        DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based; the positive button delivers the date to the dialog's listener.
        data.updateDate(ano, mes, dia);
        clicar(data.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    private void escolherHora(int hora, int minuto) {
        clicar(pergunta(0).findViewById(R.id.btn_fragment_hora_resposta));
        TimePickerDialog relogio = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are on a 24-hour scale, as the 17:45 answer shows.
        relogio.updateTime(hora, minuto);
        clicar(relogio.getButton(TimePickerDialog.BUTTON_POSITIVE));
    }

    private void escolher(int sub, int... posicoes) {
        clicar(pergunta(sub).findViewById(R.id.me_btn_dialog));
        AlertDialog escolhas = ShadowAlertDialog.getLatestAlertDialog();
        // Each position is clicked in order, and the choice is confirmed only afterwards.
        for (int p : posicoes) shadowOf(escolhas).clickOnItem(p);
        clicar(escolhas.getButton(AlertDialog.BUTTON_POSITIVE));
    }

    private static void recebido(String tipo, String... trechos) throws Exception {
        List<String> mensagens = Anfitriao.servidor().mensagensSqs(tipo);
        // Passes if any single message contains all the fragments; on failure every message of
        // that type is printed.
        assertTrue(tipo + ": " + mensagens, mensagens.stream().anyMatch(m -> Arrays.stream(trechos).allMatch(m::contains)));
    }

    private String texto(int id) {
        TextView v = principal.findViewById(id);
        // Returns null when the view is not there yet, so esperar can poll before a screen loads.
        return v == null ? null : v.getText().toString();
    }

    /** The texts of a view and its children; a list's rows through its adapter. */
    private static String textos(View v) {
        // Texts are separated by " | " and list rows by "|| ".
        StringBuilder r = new StringBuilder();
        // ListView is tested before ViewGroup because it is one too; its rows come from the
        // adapter with no recycled view.
        if (v instanceof ListView) {
            ListView lista = (ListView) v;
            for (int i = 0; i < lista.getAdapter().getCount(); i++) r.append(textos(lista.getAdapter().getView(i, null, lista))).append("|| ");
        } else if (v instanceof TextView) {
            r.append(((TextView) v).getText()).append(" | ");
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) r.append(textos(((ViewGroup) v).getChildAt(i)));
        }
        return r.toString();
    }

    private static String aviso() {
        // Reads only the latest toast, and only through its custom layout's text view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.txt_toast_texto)).getText().toString();
    }

    private static void clicar(View v) {
        // Idling after every click runs whatever the click posted before the caller's next step.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
