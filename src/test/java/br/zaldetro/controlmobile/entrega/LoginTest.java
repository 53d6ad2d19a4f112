/*
 * Drives LoginActivity through Anfitriao. A valid server user ends on EntregaPrincipalActivity,
 * with HomeFragment in the container and the user saved as JSON under CM_USER. A wrong password
 * shows the server's message in text_msg_erro and leaves the screen open. An empty CPF is refused
 * by the screen itself with a toast, and no activity is started.
 */
package br.zaldetro.controlmobile.entrega;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import br.zaldetro.controlmobile.Anfitriao;
import br.zaldetro.controlmobile.AppTestRunner;
import br.zaldetro.controlmobile.ControlMobileApplication;
import br.zaldetro.controlmobile.entrega.fragment.HomeFragment;
import br.zaldetro.controlmobile.utils.GlobalUtil;

@RunWith(AppTestRunner.class)
public class LoginTest {

    @Test
    public void usuarioDoServidorChegaATelaPrincipal() throws Exception {
        EntregaPrincipalActivity principal = Anfitriao.entrar();

        assertTrue(principal.getSupportFragmentManager().findFragmentById(R.id.container_entrega) instanceof HomeFragment);
        assertTrue(GlobalUtil.getSharedString(principal, ControlMobileApplication.PREFERENCES_NAME, "CM_USER", "")
                .contains("Carlos Almeida"));
    }

    @Test
    public void senhaErradaMostraAMensagemDoServidor() throws Exception {
        final LoginActivity login = Anfitriao.digitarLogin(Anfitriao.CPF, "errada");
        // The error view only exists once the server has answered, so the test waits for it
        // instead of reading it right after the click.
        Anfitriao.esperar(() -> login.findViewById(R.id.text_msg_erro) != null);

        assertEquals("A Senha está incorreta", ((TextView) login.findViewById(R.id.text_msg_erro)).getText().toString());
        assertFalse(login.isFinishing());
        assertNotNull(login);
    }

    @Test
    public void cpfVazioERecusadoPelaTela() throws Exception {
        LoginActivity login = Anfitriao.digitarLogin("", "senha123");

        assertEquals("Por favor, forneça o CPF.", ShadowToast.getTextOfLatestToast());
        // No next started activity shows that the CPF check ran before any navigation.
        assertEquals(null, shadowOf(login).getNextStartedActivity());
    }
}
