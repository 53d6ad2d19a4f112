/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps client, which binds to the
 * Google Play services app this host lacks): where the camera goes and its zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng alvo;
    final float zoom;

    CameraUpdate(LatLng alvo, float zoom) {
        this.alvo = alvo;
        this.zoom = zoom;
    }
}
