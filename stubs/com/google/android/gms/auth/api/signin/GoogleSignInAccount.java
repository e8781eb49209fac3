/*
 * Stand-in for Google Sign-In (play-services-auth), which cannot be had here. Members called by the
 * project only.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String email;

    GoogleSignInAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
