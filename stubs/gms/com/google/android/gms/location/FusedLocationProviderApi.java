/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderApi (Google Play services
 * client, which binds to the Google Play services app this host lacks). Updates asked through a
 * GoogleApiClient come from android.location.LocationManager's GPS provider of the client's context
 * (so Robolectric's ShadowLocationManager feeds them), every interval milliseconds, on the main looper.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<LocationListener, android.location.LocationListener> ouvintes =
            new HashMap<LocationListener, android.location.LocationListener>();

    FusedLocationProviderApi() {
    }

    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        removeLocationUpdates(client, listener);
        android.location.LocationListener ouvinte = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        gerenciador(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, ouvinte, Looper.getMainLooper());
        ouvintes.put(listener, ouvinte);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
        android.location.LocationListener ouvinte = ouvintes.remove(listener);
        if (ouvinte != null) gerenciador(client).removeUpdates(ouvinte);
    }

    private static LocationManager gerenciador(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
