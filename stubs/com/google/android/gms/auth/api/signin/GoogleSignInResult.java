/*
 * Stand-in for Google Sign-In (play-services-auth), which cannot be had here. Members called by the
 * project only.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInResult {
    /** The extra in which the sign-in screen's result carries the account that the user picked. */
    public static final String EXTRA_ACCOUNT = "account";

    private final GoogleSignInAccount account;

    /** The account that the user picked on the sign-in screen gives the game access. */
    public GoogleSignInResult(String pickedAccount) {
        account = pickedAccount == null ? null : GoogleSignIn.grantAccess(pickedAccount);
    }

    public boolean isSuccess() {
        return account != null;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
