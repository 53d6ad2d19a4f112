package br.zaldetro.controlmobile;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;

import br.zaldetro.controlmobile.entrega.EntregaPrincipalActivity;
import br.zaldetro.controlmobile.entrega.LoginActivity;
import br.zaldetro.controlmobile.entrega.R;

/**
 * Starts the app under Robolectric (the host here) from its launcher screen, LoginActivity, against the
 * server named by -Dcontrolmobile.servidor, and prints what the first screen shows. Given a CPF and a
 * password, it types them in as a user would and prints the screen the login leads to. See the README.
 */
@RunWith(AppTestRunner.class)
public class IniciarApp {

    public static void main(String[] args) {
        // the test runs in Robolectric's own class loader: the login goes there as a system property
        System.setProperty("iniciarapp.login", String.join(" ", args));
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result resultado = JUnitCore.runClasses(IniciarApp.class);
        for (Failure falha : resultado.getFailures()) {
            System.out.println(falha.getTrace());
        }
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void iniciar() throws Exception {
        Activity tela = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String[] login = System.getProperty("iniciarapp.login", "").split(" ");
        if (login.length == 2) {
            Anfitriao.prepararDispositivo();
            ((EditText) tela.findViewById(R.id.edt_login_usuario)).setText(login[0]);
            ((EditText) tela.findViewById(R.id.edt_login_senha)).setText(login[1]);
            tela.findViewById(R.id.btn_login_confirmar).performClick();
            final Activity primeira = tela;
            Anfitriao.esperar(() -> primeira.isFinishing() || primeira.findViewById(R.id.text_msg_erro) != null);
            if (tela.isFinishing()) {
                tela = Anfitriao.abrir(tela, EntregaPrincipalActivity.class);
            }
        }
        System.out.println("== " + tela.getClass().getSimpleName());
        imprimir(tela.getWindow().getDecorView());
    }

    private static void imprimir(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView texto = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + ": "
                    + (texto.getText().length() > 0 ? texto.getText() : "[" + texto.getHint() + "]"));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                imprimir(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
