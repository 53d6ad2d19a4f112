/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
 * client, which binds to the Google Play services app this host lacks). The code asks no updates
 * through a GoogleApiClient (only FusedLocationProviderClient asks for them), so there is never a
 * listener to remove here.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
    }
}
