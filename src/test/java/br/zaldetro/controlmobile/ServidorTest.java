/*
 * Exercises the app's server-facing code against the test server that Anfitriao.servidor()
 * exposes: UsuarioController's login, AWSUtil's queue send and file upload, and the credentials
 * the app keeps afterwards. login() is the shared entry point; it builds the attempt as the screen
 * would and returns the server's UsuarioVO, and DaoTest reuses it. The AWS test depends on order:
 * the logged-in user is stored under CM_USER before AWSUtil is called, and the server's recorded
 * messages and objects are then read back to confirm delivery.
 */
package br.zaldetro.controlmobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import br.zaldetro.controlmobile.entrega.controllers.UsuarioController;
import br.zaldetro.controlmobile.sqs.ObjetoSQS;
import br.zaldetro.controlmobile.sqs.TipoObjetoSQS;
import br.zaldetro.controlmobile.utils.AWSUtil;
import br.zaldetro.controlmobile.utils.ConstanteServidorUtil;
import br.zaldetro.controlmobile.utils.GlobalUtil;
import br.zaldetro.controlmobile.vos.ArquivoS3VO;
import br.zaldetro.controlmobile.vos.UsuarioVO;

@RunWith(AppTestRunner.class)
public class ServidorTest {

    /** Login as the app sends it: the typed password upper-cased and XORed with 0x17 (LoginActivity). */
    public static UsuarioVO login(String cpf, String senha) throws Exception {
        // Touches the shared test server before the request goes out; its return value is not used
        // here.
        Anfitriao.servidor();
        // Locale.US pins the upper-casing so that a default locale such as Turkish cannot change
        // which letters come out.
        byte[] bytes = senha.toUpperCase(Locale.US).getBytes();
        for (int i = 0; i < bytes.length; i++) {
            // Worked example: 'A' is 0x41, and 0x41 ^ 0x17 gives 0x56, which is 'V'.
            bytes[i] ^= 0x17;
        }
        UsuarioVO tentativa = new UsuarioVO();
        tentativa.setUsuario(cpf);
        tentativa.setSenha(new String(bytes));
        // IMEI and key are sent as empty strings, since the test has no device identity to supply.
        tentativa.setImei("");
        tentativa.setChave("");
        return new UsuarioController(Anfitriao.app()).autenticarUsuarioServidor(tentativa);
    }

    @Test
    public void loginSegueOsUsuariosGuardadosNoServidor() throws Exception {
        UsuarioVO usuario = login(Anfitriao.CPF, Anfitriao.SENHA);
        // A good login yields remote id 101 and an APK of type E, which later tests and DAOs rely
        // on.
        assertEquals("SUCESSO", usuario.getAcaoLogin());
        assertEquals(101L, usuario.getIdUsuario().longValue());
        assertEquals("E", usuario.getApk().getTipoApk());

        // Each failure comes back as its own acaoLogin code rather than an exception: a wrong
        // password, a second CPF the server answers as blocked, and a CPF it does not know.
        assertEquals("SENHA_INCORRETA", login(Anfitriao.CPF, "outra").getAcaoLogin());
        assertEquals("BLOQUEIO_USUARIO", login("12345678909", Anfitriao.SENHA).getAcaoLogin());
        assertEquals("NAO_ENCONTRADO", login("39053344700", Anfitriao.SENHA).getAcaoLogin());
    }

    @Test
    public void awsEntregaAFilaEOArquivoComAsCredenciaisGuardadas() throws Exception {
        UsuarioVO usuario = login(Anfitriao.CPF, Anfitriao.SENHA);
        // The user is stored as JSON under CM_USER first, as the app keeps it after login, so the
        // AWS calls below run with a logged-in user present.
        GlobalUtil.setSharedValue(Anfitriao.app(), ControlMobileApplication.PREFERENCES_NAME, "CM_USER", new Gson().toJson(usuario));

        // nanoTime makes the text unique, so the contains check cannot match a message left on the
        // shared server by another test.
        String texto = "teste-" + System.nanoTime();
        assertTrue(AWSUtil.enviaSQS(Anfitriao.app(), new ObjetoSQS(101, TipoObjetoSQS.TEXTO, texto), 0));
        assertTrue(Anfitriao.servidor().mensagensSqs("TEXTO").toString().contains(texto));

        byte[] conteudo = texto.getBytes("UTF-8");
        // The upload reads the file by name from the app's files directory, so the bytes are
        // written there first.
        try (FileOutputStream saida = new FileOutputStream(new File(Anfitriao.app().getFilesDir(), "teste.txt"))) {
            saida.write(conteudo);
        }
        assertTrue(AWSUtil.enviarArquivoS3(Anfitriao.app(), new ArquivoS3VO("teste/" + texto, "teste.txt", "entregas"), null, null, false));
        // The read-back uses the same bucket, entregas, and key, teste/ plus the text, so the
        // stored bytes must match exactly.
        assertArrayEquals(conteudo, Anfitriao.servidor().objetoS3("entregas", "teste/" + texto));

        // After the sends, a non-empty CM_SYNC_KEY preference must exist, and getCredentials must
        // give an ACCESS_KEY entry for the user.
        assertTrue(GlobalUtil.getSharedString(Anfitriao.app(), ControlMobileApplication.PREFERENCES_NAME, "CM_SYNC_KEY", "").length() > 0);
        assertTrue(ConstanteServidorUtil.getCredentials(Anfitriao.app(), usuario).containsKey("ACCESS_KEY"));
    }
}
