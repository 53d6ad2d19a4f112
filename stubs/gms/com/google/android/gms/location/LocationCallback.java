/*
 * Stand-in for com.google.android.gms.location.LocationCallback (Google Play services client, which
 * binds to the Google Play services app this host lacks).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
