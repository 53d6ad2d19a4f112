/*
 * Stand-in for com.google.android.gms.maps.MapView (Google Maps client, which binds to the Google
 * Play services app this host lacks). A TextView that shows its GoogleMap's camera and markers.
 * getMapAsync hands over the view's one GoogleMap later, on the main looper, as the real view does
 * once the map is loaded.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

public class MapView extends TextView {

    private GoogleMap googleMap;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (googleMap == null) googleMap = new GoogleMap(this);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(googleMap);
            }
        });
    }
}
