/*
 * Stand-in for com.google.android.gms.location.FusedLocationProviderClient (Google Play services
 * client, which binds to the Google Play services app this host lacks). Location updates are asked
 * of android.location.LocationManager's GPS provider (so Robolectric's ShadowLocationManager feeds
 * them) and each fix reaches the callback as a LocationResult, on the given looper.
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, android.location.LocationListener> ouvintes =
            new HashMap<LocationCallback, android.location.LocationListener>();

    FusedLocationProviderClient(Context context) {
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        android.location.LocationListener ouvinte = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }
        };
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0, ouvinte, looper);
        ouvintes.put(callback, ouvinte);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        android.location.LocationListener ouvinte = ouvintes.remove(callback);
        if (ouvinte != null) locationManager.removeUpdates(ouvinte);
        return Tasks.forResult(null);
    }
}
