/*
 * Stand-in for com.google.android.gms.location.LocationListener (Google Play services client, which
 * binds to the Google Play services app this host lacks).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
