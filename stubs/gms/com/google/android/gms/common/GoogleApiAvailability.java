/*
 * Stand-in for com.google.android.gms.common.GoogleApiAvailability (Google Play services client,
 * which binds to the Google Play services app this host lacks). The stand-ins in stubs/gms are the
 * services here, so they are always available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCIA = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCIA;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }
}
