/*
 * Stand-in for Google Sign-In (play-services-auth), which cannot be had here. Members called by the
 * project only.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static final class SignInApi {

        /**
         * Reads the result of the sign-in screen: the account that the user picked, if any. A screen
         * that returns no result intent gives no result.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return data == null ? null : new GoogleSignInResult(data.getStringExtra(GoogleSignInResult.EXTRA_ACCOUNT));
        }
    }
}
