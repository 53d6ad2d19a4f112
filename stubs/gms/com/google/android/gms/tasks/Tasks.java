/*
 * Stand-in for com.google.android.gms.tasks.Tasks (Google Play services client, which binds to the
 * Google Play services app this host lacks): completed tasks.
 */
package com.google.android.gms.tasks;

public final class Tasks {

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<TResult>(result, null);
    }

    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<TResult>(null, e);
    }
}
