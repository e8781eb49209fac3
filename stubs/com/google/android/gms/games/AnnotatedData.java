/*
 * Stand-in for Google Play Games services (play-services-games), which cannot be had here. Members
 * called by the project only.
 */
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
