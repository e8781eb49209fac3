/*
 * Stand-in for the Tasks API of Google Play services (play-services-tasks), which cannot be had
 * here. Members called by the project only.
 */
package com.google.android.gms.tasks;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
