/*
 * Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps client, which binds to the Google
 * Play services app this host lacks). Draws no tiles: it keeps its camera and markers and its
 * MapView shows them as text. "My location" is the GPS provider's last known location.
 */
package com.google.android.gms.maps;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    private final MapView mapView;
    private final List<MarkerOptions> marcadores = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;
    private boolean minhaLocalizacao;

    GoogleMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.minhaLocalizacao = enabled;
    }

    @SuppressLint("MissingPermission")
    public Location getMyLocation() {
        if (!minhaLocalizacao) return null;
        LocationManager lm = (LocationManager) mapView.getContext().getSystemService(Context.LOCATION_SERVICE);
        return lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void moveCamera(CameraUpdate update) {
        this.camera = update;
        mostrar();
    }

    public void addMarker(MarkerOptions options) {
        marcadores.add(options);
        mostrar();
    }

    private void mostrar() {
        StringBuilder texto = new StringBuilder("Mapa");
        if (camera != null) texto.append(": ").append(camera.alvo).append(" (zoom ").append(camera.zoom).append(")");
        for (MarkerOptions marcador : marcadores) texto.append("\nMarcador: ").append(marcador.getPosition());
        mapView.setText(texto);
    }
}
