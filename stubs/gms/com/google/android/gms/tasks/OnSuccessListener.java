/*
 * Stand-in for com.google.android.gms.tasks.OnSuccessListener (Google Play services client, which
 * binds to the Google Play services app this host lacks).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
