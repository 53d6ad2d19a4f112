package br.zaldetro.controlmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import br.zaldetro.controlmobile.entrega.EntregaPrincipalActivity;
import br.zaldetro.controlmobile.entrega.LoginActivity;
import br.zaldetro.controlmobile.entrega.R;
import br.zaldetro.controlmobile.entrega.activity.SincronizacaoActivity;
import br.zaldetro.controlmobile.entrega.services.SincronizacaoService;
import br.zaldetro.controlmobile.gpslogger.GPSLoggerService;
import br.zaldetro.controlmobile.servidor.ServidorSubstituto;

/**
 * What the Android host does for the app in these tests: the server replacement the setting points at,
 * the battery broadcast and service binding a device gives, running the services the app starts, and
 * waiting for its background work.
 */
public final class Anfitriao {

    public static final String CPF = "52998224725";
    public static final String SENHA = "senha123";

    private static ServidorSubstituto servidor;

    public static synchronized ServidorSubstituto servidor() throws Exception {
        if (servidor == null && System.getProperty("controlmobile.servidor") == null) {
            servidor = ServidorSubstituto.iniciar(ServidorSubstituto.copiarSemente());
            System.setProperty("controlmobile.servidor", servidor.getUrl());
        }
        return servidor;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sticky battery broadcast and the GPS logger's binder a device hands the main screen. */
    public static void prepararDispositivo() throws Exception {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        GPSLoggerService gps = Robolectric.buildService(GPSLoggerService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), GPSLoggerService.class),
                gps.onBind(null));
    }

    public static void esperar(Callable<Boolean> condicao) throws Exception {
        long fim = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicao.call()) {
                return;
            }
            if (System.currentTimeMillis() > fim) {
                throw new AssertionError("tempo esgotado esperando " + condicao);
            }
            Thread.sleep(20);
        }
    }

    /** Types CPF and password on the login screen and confirms, as a user does. */
    public static LoginActivity digitarLogin(String cpf, String senha) throws Exception {
        servidor();
        prepararDispositivo();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_login_usuario)).setText(cpf);
        ((EditText) login.findViewById(R.id.edt_login_senha)).setText(senha);
        login.findViewById(R.id.btn_login_confirmar).performClick();
        return login;
    }

    /** Logs the seeded delivery user in and opens the main screen it leads to. */
    public static EntregaPrincipalActivity entrar() throws Exception {
        final LoginActivity login = digitarLogin(CPF, SENHA);
        esperar(() -> login.isFinishing());
        return Robolectric.buildActivity(EntregaPrincipalActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /**
     * Brings a fragment back as the system does after a rotation: a new instance of its class, with its
     * arguments written to a parcel and read back, in the same container under the same tag.
     */
    public static Fragment recriar(FragmentActivity tela, Fragment antigo) {
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(antigo.getArguments());
        parcel.setDataPosition(0);
        Fragment novo = tela.getSupportFragmentManager().getFragmentFactory()
                .instantiate(antigo.getClass().getClassLoader(), antigo.getClass().getName());
        novo.setArguments(parcel.readBundle(antigo.getClass().getClassLoader()));
        parcel.recycle();
        tela.getSupportFragmentManager().beginTransaction().replace(antigo.getId(), novo, antigo.getTag()).commitNow();
        return novo;
    }

    /** Runs the next activity the given one started and returns it. */
    public static <T extends Activity> T abrir(Activity origem, Class<T> tipo) {
        Intent intent = shadowOf(origem).getNextStartedActivity();
        if (intent == null) {
            intent = shadowOf(app()).getNextStartedActivity();
        }
        return Robolectric.buildActivity(tipo, intent).setup().get();
    }

    /** Runs the sync service the app started, and the sync screen it hands on to, to the end. */
    public static void sincronizar() throws Exception {
        Intent servico = shadowOf(app()).getNextStartedService();
        while (servico != null && !SincronizacaoService.class.getName().equals(servico.getComponent().getClassName())) {
            servico = shadowOf(app()).getNextStartedService();
        }
        Robolectric.buildIntentService(SincronizacaoService.class, servico).handleIntent();
        final SincronizacaoActivity tela = Robolectric.buildActivity(SincronizacaoActivity.class,
                shadowOf(app()).getNextStartedActivity()).setup().get();
        esperar(() -> tela.isFinishing());
    }
}
