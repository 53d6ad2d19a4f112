/*
 * Stand-in for com.google.android.gms.common.api.Api (Google Play services client, which binds to
 * the Google Play services app this host lacks). Names an API added to a GoogleApiClient.
 */
package com.google.android.gms.common.api;

public final class Api {
}
