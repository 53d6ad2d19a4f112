/*
 * Stand-in for com.google.android.gms.tasks.OnCompleteListener (Google Play services client, which
 * binds to the Google Play services app this host lacks).
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
