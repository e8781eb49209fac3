/*
 * Stand-in for Google Sign-In (play-services-auth), which cannot be had here. Members called by the
 * project only.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

    /** Succeeds with the account that has access, else fails with SIGN_IN_REQUIRED. */
    public Task<GoogleSignInAccount> silentSignIn() {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(null);
        return account != null ? new Task<>(account, null)
                : new Task<>(null, new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    /** Opens the host's sign-in screen; its result intent carries the picked account. */
    public Intent getSignInIntent() {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public Task<Void> revokeAccess() {
        GoogleSignIn.revokeAccess();
        return new Task<>(null, null);
    }
}
