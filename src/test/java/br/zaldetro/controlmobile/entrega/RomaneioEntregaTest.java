/*
 * Walks the delivery flows end to end through the UI. In the first, a route document is registered
 * with a photo, a signature and a GPS fix, then sent by SincronizacaoActivity to the test server's
 * queue and storage. Others cover an ad-hoc delivery filled from a scanned NF-e key, route QR
 * labels read by BarcodeReaderActivity into a confirmation dialog, and the older delivery screen.
 * Camera, scanner and signature screens are reached by finding the recorded request with pedido,
 * building that activity from it, driving it, and handing its result back through receiveResult.
 * Scanned codes enter through CameraSource.entregarQuadro once the preview surface callbacks have
 * fired.
 */
package br.zaldetro.controlmobile.entrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.SurfaceHolder;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.Barcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.activity.CameraActivity;
import br.zaldetro.controlmobile.dao.CargaDAO;
import br.zaldetro.controlmobile.entrega.activity.AssinaturaActivity;
import br.zaldetro.controlmobile.entrega.activity.BarcodeReaderActivity;
import br.zaldetro.controlmobile.entrega.activity.ScannerActivity;
import br.zaldetro.controlmobile.entrega.activity.SincronizacaoActivity;
import br.zaldetro.controlmobile.entrega.dao.EntregaDocumentoDAO;
import br.zaldetro.controlmobile.entrega.fragment.HomeFragment;
import br.zaldetro.controlmobile.entrega.fragment.RegistrarEntregaAvulsaFragment;
import br.zaldetro.controlmobile.entrega.fragment.RegistrarEntregaFragment;
import br.zaldetro.controlmobile.entrega.fragment.RomaneioDocumentosFragment;
import br.zaldetro.controlmobile.entrega.fragment.RomaneioFragment;
import br.zaldetro.controlmobile.entrega.vo.EntregaDocumentoVO;
import br.zaldetro.controlmobile.entrega.vo.EntregaFotoVO;

@RunWith(AppTestRunner.class)
public class RomaneioEntregaTest {

    @Test
    public void entregaDeDocumentoDoRomaneioComFotoEAssinaturaChegaAoServidor() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        // The route and document lists tapped below are read after this sync step.
        Anfitriao.sincronizar();
        // Camera and fine location are granted up front, and a fixed GPS fix is simulated; the
        // saved delivery later shows it as latitude -23.5505.
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(-23.5505);
        gps.setLongitude(-46.6333);
        shadowOf((LocationManager) principal.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);

        tela(principal, HomeFragment.class).getView().findViewById(R.id.btn_carga_romaneio).performClick();
        ((ListView) tela(principal, RomaneioFragment.class).getView().findViewById(R.id.lista_romaneio)).performItemClick(null, 0, 0);
        Fragment documentos = tela(principal, RomaneioDocumentosFragment.class);
        // The counter shows each side of the slash zero-padded to three digits.
        assertEquals("002 / 000", texto(documentos.getView().findViewById(R.id.fragment_romaneio_qtd_documentos)));
        ((ListView) documentos.getView().findViewById(R.id.fragment_romaneio_documentos)).performItemClick(null, 0, 0);

        Fragment form = tela(principal, RegistrarEntregaAvulsaFragment.class);
        // Tapping the first document opens the ad-hoc form already filled with that document's
        // number.
        assertEquals("104512", texto(form.getView().findViewById(R.id.edt_nro_documento_entrega)));
        // ocorrencias por descricao, depois de "Selecione": Cliente ausente, Endereço não localizado, Entregue
        ((Spinner) form.getView().findViewById(R.id.spn_ocorrencia)).setSelection(3);
        // The photo result comes back with a null intent, so the image itself must already be in
        // the file written here.
        gravarFotoDaCamera(principal);
        form.getView().findViewById(R.id.btn_add_foto).performClick();
        // pedido finds the camera request, and receiveResult answers it with no data.
        shadowOf(principal).receiveResult(pedido(principal), 816, null);
        form.getView().findViewById(R.id.btn_add_assinatura).performClick();
        assinar(principal);
        form.getView().findViewById(R.id.btn_registrar).performClick();
        // Registering goes back to the home screen, which shows this document and the chosen
        // occurrence as the latest delivery.
        Fragment home = tela(principal, HomeFragment.class);
        assertEquals("104512", texto(home.getView().findViewById(R.id.txt_nro_ultimo_documento)));
        assertEquals("Entregue", texto(home.getView().findViewById(R.id.txt_ultima_entrega_ocorrencia)));

        // The queued delivery must point to route document 9001 and occurrence 1. The photo comes
        // first, ending in _F.jpg, and the signature second, ending in _A.jpg; each file must be
        // non-empty under the files directory.
        List<EntregaDocumentoVO> entregas = new EntregaDocumentoDAO(principal).buscaDocumentosParaEnvio();
        assertEquals(1, entregas.size());
        EntregaDocumentoVO entrega = entregas.get(0);
        assertEquals(Integer.valueOf(104512), entrega.getNroDoc());
        assertEquals(Integer.valueOf(9001), entrega.getIdCargaDocumento());
        assertEquals(Integer.valueOf(1), entrega.getIdEntregaOcorrencia());
        assertEquals("-23.5505", entrega.getLatitude());
        assertEquals(2, entrega.getFotos().size());
        assertTrue(entrega.getFotos().get(0).getFoto().endsWith("_F.jpg"));
        assertTrue(entrega.getFotos().get(1).getFoto().endsWith("_A.jpg"));
        for (EntregaFotoVO f : entrega.getFotos()) {
            assertTrue(f.getFoto(), new File(principal.getFilesDir(), f.getFoto()).length() > 0);
        }
        // The route with id 501 now counts one delivered document.
        assertEquals(1, new CargaDAO(principal).qtdEntregues(501));

        // The send runs inside SincronizacaoActivity, and the test waits for it to finish before
        // reading the server.
        final SincronizacaoActivity envio = Anfitriao.abrir(principal, SincronizacaoActivity.class);
        Anfitriao.esperar(() -> envio.isFinishing());
        boolean enviada = false;
        // A matching message must carry idCargaDocumento 9001 and name the signature file. Each
        // photo must then be stored in bucket entregas under 1/ plus its file name.
        for (String msg : Anfitriao.servidor().mensagensSqs("ENTREGA_DOCUMENTO")) {
            enviada |= msg.contains("\"idCargaDocumento\":9001") && msg.contains(entrega.getFotos().get(1).getFoto());
        }
        assertTrue(enviada);
        for (EntregaFotoVO f : entrega.getFotos()) {
            assertNotNull(Anfitriao.servidor().objetoS3("entregas", "1/" + f.getFoto()));
        }
    }

    @Test
    public void chaveNfeLidaPreencheSerieENumeroEFaltasSaoRecusadas() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        Anfitriao.sincronizar();
        tela(principal, HomeFragment.class).getView().findViewById(R.id.btn_nova_entrega).performClick();
        Fragment form = tela(principal, RegistrarEntregaAvulsaFragment.class);
        // Confirming the date picker sets a date, so the empty-field toast below is caused by the
        // missing document number.
        form.getView().findViewById(R.id.btn_selecionar_data_entrega).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        form.getView().findViewById(R.id.btn_registrar).performClick();
        assertEquals("É necessário informar o Nro. do Documento e Data para registrar a entrega!", ShadowToast.getTextOfLatestToast());

        // CAMERA is granted only after the button is pressed, so the first recorded request may be
        // a permission prompt, which pedido skips.
        form.getView().findViewById(R.id.btn_scanner).performClick();
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.CAMERA);
        Intent pedido = pedido(principal);
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, pedido).setup().get();
        // The key is assembled from pieces so that the series 001 and the number 000104777 the
        // form is expected to show are easy to spot in it.
        lerCodigo(scanner, "35250612345678000190" + "55" + "001" + "000104777" + "1" + "12345678" + "9");
        shadowOf(principal).receiveResult(pedido, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        assertEquals("000104777", texto(form.getView().findViewById(R.id.edt_nro_documento_entrega)));
        assertEquals("SERIE 001", texto(form.getView().findViewById(R.id.edt_complemento_doc)));

        form.getView().findViewById(R.id.btn_registrar).performClick();
        // With number and date now present, the next check is the occurrence, and nothing reaches
        // the send queue.
        assertEquals("Ocorrência não selecionada!", ShadowToast.getTextOfLatestToast());
        assertTrue(new EntregaDocumentoDAO(principal).buscaDocumentosParaEnvio().isEmpty());
    }

    @Test
    public void qrDoRomaneioPreencheAConfirmacaoELevaAoFormulario() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.CAMERA);
        tela(principal, HomeFragment.class).getView().findViewById(R.id.btn_codigo_entrega).performClick();
        Intent pedido = pedido(principal);
        // The reader is built from the recorded request, so its result goes back to the same
        // request below.
        BarcodeReaderActivity leitor = Robolectric.buildActivity(BarcodeReaderActivity.class, pedido).setup().get();
        // a etiqueta impressa traz os campos separados por | em Base64
        lerCodigo(leitor, Base64.getEncoder().encodeToString(("ROM-0777|SPO|204801|2025-06-05|4|Mercado Central|Rua Direita|45"
                + "|Sala 3|Sé|São Paulo|SP|01002000").getBytes(StandardCharsets.UTF_8)));
        shadowOf(principal).receiveResult(pedido, shadowOf(leitor).getResultCode(), shadowOf(leitor).getResultIntent());

        // The confirmation dialog shows the number, the label's ISO date as day/month/year, street
        // plus house number, and city-UF joined by a dash.
        Dialog confirmacao = ShadowDialog.getLatestDialog();
        assertEquals("204801", texto(confirmacao.findViewById(R.id.qr_romaneio_nro_documento)));
        assertEquals("05/06/2025", texto(confirmacao.findViewById(R.id.qr_romaneio_data_entrega)));
        assertEquals("Rua Direita, 45", texto(confirmacao.findViewById(R.id.qr_romaneio_endereco)));
        assertEquals("São Paulo-SP", texto(confirmacao.findViewById(R.id.qr_romaneio_cidade_uf)));
        // Confirming carries the number and date into the ad-hoc form.
        confirmacao.findViewById(R.id.qr_romaneio_confirmar).performClick();

        Fragment form = tela(principal, RegistrarEntregaAvulsaFragment.class);
        assertEquals("204801", texto(form.getView().findViewById(R.id.edt_nro_documento_entrega)));
        assertEquals("05/06/2025", texto(form.getView().findViewById(R.id.btn_selecionar_data_entrega)));
    }

    @Test
    public void qrForaDoFormatoAvisaUmaVezEQrCurtoAbreAConfirmacao() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.CAMERA);
        tela(principal, HomeFragment.class).getView().findViewById(R.id.btn_codigo_entrega).performClick();
        Intent pedido = pedido(principal);
        BarcodeReaderActivity leitor = Robolectric.buildActivity(BarcodeReaderActivity.class, pedido).setup().get();
        // Fires the preview surface callbacks by hand so the reader is running before any frame is
        // delivered.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(leitor.findViewById(R.id.camera_preview))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // Counts the toasts already shown, so the check below sees only those caused by the bad
        // frames.
        int avisos = ShadowToast.shownToastCount();
        Barcode semBase64 = new Barcode();
        semBase64.displayValue = "ROM-0777|SPO";
        // A value that is not Base64 is delivered twice: the reader stays open and warns with a
        // single toast, not one per frame.
        assertTrue(CameraSource.entregarQuadro(semBase64));
        assertTrue(CameraSource.entregarQuadro(semBase64));
        assertFalse(leitor.isFinishing());
        assertEquals(avisos + 1, ShadowToast.shownToastCount());

        // cinco campos, sem o endereco, e volumes que nao sao um numero
        lerCodigo(leitor, Base64.getEncoder().encodeToString("ROM-0778|SPO|204802|2025-06-05|x".getBytes(StandardCharsets.UTF_8)));
        // Five fields with no address and a non-numeric volume count still open the confirmation
        // with number and date.
        shadowOf(principal).receiveResult(pedido, shadowOf(leitor).getResultCode(), shadowOf(leitor).getResultIntent());
        Dialog confirmacao = ShadowDialog.getLatestDialog();
        assertEquals("204802", texto(confirmacao.findViewById(R.id.qr_romaneio_nro_documento)));
        assertEquals("05/06/2025", texto(confirmacao.findViewById(R.id.qr_romaneio_data_entrega)));
    }

    @Test
    public void telaAntigaDeEntregaGuardaFotoEAssinatura() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();
        shadowOf(Anfitriao.app()).grantPermissions(Manifest.permission.CAMERA);
        ((ListView) principal.findViewById(R.id.drawer_lista)).performItemClick(null, 3, 3);
        // Drawer position 3 opens the older RegistrarEntregaFragment screen.
        Fragment tela = tela(principal, RegistrarEntregaFragment.class);
        ((EditText) tela.getView().findViewById(R.id.edt_nro_documento_entrega)).setText("3120");

        // The file is kept by path, because the first photo entry must hold that same path.
        File foto = gravarFotoDaCamera(principal);
        tela.getView().findViewById(R.id.btn_add_foto).performClick();
        Intent camera = pedido(principal);
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        // The camera answers with CameraActivity.CAMERA as result code and a rotation of 90 under
        // anguloRotacao.
        shadowOf(principal).receiveResult(camera, CameraActivity.CAMERA, new Intent().putExtra("anguloRotacao", 90));
        tela.getView().findViewById(R.id.btn_add_assinatura).performClick();
        assinar(principal);

        // The list is read by reflection from the fragment's field fotos. The signature entry has
        // type A, and its file name starts with the number typed above.
        List<EntregaFotoVO> fotos = ReflectionHelpers.getField(tela, "fotos");
        assertEquals(2, fotos.size());
        assertEquals(foto.getPath(), fotos.get(0).getFoto());
        assertEquals("A", fotos.get(1).getTipoFoto());
        assertTrue(new File(fotos.get(1).getFoto()).getName().startsWith("3120_assinatura_"));
        assertTrue(new File(fotos.get(1).getFoto()).length() > 0);
    }

    /** Espera o fragment do tipo dado no container da tela principal, com a view criada. */
    private static <T extends Fragment> T tela(EntregaPrincipalActivity principal, final Class<T> tipo) throws Exception {
        // Both the fragment type and a non-null view are required, because callers go straight to
        // getView().findViewById.
        final FragmentManager fm = principal.getSupportFragmentManager();
        Anfitriao.esperar(() -> tipo.isInstance(fm.findFragmentById(R.id.container_entrega))
                && fm.findFragmentById(R.id.container_entrega).getView() != null);
        return tipo.cast(fm.findFragmentById(R.id.container_entrega));
    }

    /** A proxima tela aberta para resultado, fora os pedidos de permissao (algumas abrem de outra thread). */
    private static Intent pedido(final Activity origem) throws Exception {
        // The one-slot array lets the lambda pass the intent it found back out. Each check takes
        // the next recorded request, so permission prompts are passed over and dropped.
        final ShadowActivity.IntentForResult[] pedido = new ShadowActivity.IntentForResult[1];
        Anfitriao.esperar(() -> (pedido[0] = shadowOf(origem).getNextStartedActivityForResult()) != null
                && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(pedido[0].intent.getAction()));
        return pedido[0].intent;
    }

    private static String texto(Object view) {
        // Any view works here as long as it is a TextView; buttons and edit texts qualify, since
        // both extend it.
        return ((TextView) view).getText().toString();
    }

    /** O JPEG que a camera deixa em cache/foto.tmp. */
    private static File gravarFotoDaCamera(Activity activity) throws Exception {
        File foto = new File(activity.getCacheDir(), "foto.tmp");
        try (FileOutputStream out = new FileOutputStream(foto)) {
            // An 8x8 bitmap compressed at quality 80 is enough to give a real, non-empty JPEG.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return foto;
    }

    /** Abre a tela de assinatura pedida, salva e devolve o resultado a quem pediu. */
    private static void assinar(Activity principal) throws Exception {
        Intent pedido = pedido(principal);
        // The signature screen is built from the recorded request so it receives the same extras,
        // and its result code and intent go back to the requester.
        AssinaturaActivity assinatura = Robolectric.buildActivity(AssinaturaActivity.class, pedido).setup().get();
        assinatura.findViewById(R.id.btn_salvar_assinatura).performClick();
        shadowOf(principal).receiveResult(pedido, shadowOf(assinatura).getResultCode(), shadowOf(assinatura).getResultIntent());
    }

    /** A superficie da camera fica pronta e o quadro seguinte traz o codigo. */
    private static void lerCodigo(Activity leitor, String valor) {
        // The preview surface callbacks fire first, then one frame carries the code.
        ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow.extract(leitor.findViewById(R.id.camera_preview))).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        Barcode codigo = new Barcode();
        codigo.displayValue = valor;
        // entregarQuadro must report true and the reader must finish; callers rely on this before
        // they read its result.
        assertTrue(CameraSource.entregarQuadro(codigo));
        assertTrue(leitor.isFinishing());
    }
}
