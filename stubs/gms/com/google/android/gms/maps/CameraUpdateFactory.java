/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Maps client, which binds to
 * the Google Play services app this host lacks).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
