/*
 * Stand-in for com.google.android.gms.location.LocationRequest (Google Play services client, which
 * binds to the Google Play services app this host lacks). Updates come from the GPS provider every
 * interval milliseconds; the fastest interval and the priority are not used.
 */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getInterval() {
        return interval;
    }
}
