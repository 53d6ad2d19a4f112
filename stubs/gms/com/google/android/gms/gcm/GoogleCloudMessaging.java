/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Cloud Messaging client, which
 * binds to the Google Play services app this host lacks). register() gives this installation's
 * registration id: made on this device (a random UUID) the first time and kept in the preferences
 * file "gcm-standin", so it stays the same until the app's data is cleared.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    private static final String CHAVE = "registration_id";

    private final SharedPreferences preferencias;

    private GoogleCloudMessaging(Context context) {
        this.preferencias = context.getSharedPreferences("gcm-standin", Context.MODE_PRIVATE);
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        synchronized (GoogleCloudMessaging.class) {
            String id = preferencias.getString(CHAVE, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferencias.edit().putString(CHAVE, id).commit();
            }
            return id;
        }
    }
}
