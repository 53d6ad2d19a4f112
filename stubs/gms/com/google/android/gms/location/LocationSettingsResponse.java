/*
 * Stand-in for com.google.android.gms.location.LocationSettingsResponse (Google Play services client,
 * which binds to the Google Play services app this host lacks).
 */
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
