/*
 * Stand-in for Google Sign-In's client (stubs/): the intent that opens the sign-in screen, which
 * carries the options so the screen knows whether to hand back an ID token.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_SERVER_CLIENT_ID = "server_client_id";

    private final Context mContext;
    private final GoogleSignInOptions mOptions;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        mContext = context;
        mOptions = options;
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN)
                .setPackage(mContext.getPackageName())
                .putExtra(EXTRA_SERVER_CLIENT_ID, mOptions.serverClientId);
    }
}
