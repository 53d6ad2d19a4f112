/*
 * Stand-in for com.google.android.gms.location.LocationSettingsRequest (Google Play services client,
 * which binds to the Google Play services app this host lacks). The requests added are not kept:
 * every request here uses the GPS provider, which is what SettingsClient checks.
 */
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
