/*
 * Stand-in for Google Sign-In (play-services-auth), which cannot be had here. Members called by the
 * project only.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;

public final class GoogleSignIn {
    /** The account on this device that has given the game access; none until the user signs in. */
    private static GoogleSignInAccount accountWithAccess;

    static synchronized GoogleSignInAccount grantAccess(String email) {
        accountWithAccess = new GoogleSignInAccount(email);
        return accountWithAccess;
    }

    static synchronized void revokeAccess() {
        accountWithAccess = null;
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return accountWithAccess;
    }
}
