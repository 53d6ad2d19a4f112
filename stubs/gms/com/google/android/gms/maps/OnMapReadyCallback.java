/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Maps client, which binds to
 * the Google Play services app this host lacks).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
