package br.zaldetro.controlmobile.entrega;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.os.StrictMode;

import br.zaldetro.controlmobile.ControlMobileApplication;

/**
 * Classe global do aplicativo de Entregas.
 */
public class ControlMobileEntregaApplication extends ControlMobileApplication {

    // Tipo do aplicativo (M = montador, E = entregador, P = promotor)
    public static final String TIPO_APK = "E";

    // Canal das notificacoes do aplicativo
    public static final String NOTIFICATION_ID = "cm_entrega_channel";

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel canal = new NotificationChannel(NOTIFICATION_ID, "Control Mobile Entregas",
                    NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(canal);
        }
    }

    /**
     * Permite acesso a rede e disco na thread principal.
     */
    public static void disableStrictMode() {
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
    }
}
