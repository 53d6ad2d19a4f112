/*
 * Stand-in for com.google.android.gms.common.ConnectionResult (Google Play services client, which
 * binds to the Google Play services app this host lacks). Only the success code.
 */
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
