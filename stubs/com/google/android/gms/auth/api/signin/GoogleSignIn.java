/*
 * Stand-in for Google Sign-In (stubs/). The sign-in screen answers with a result intent whose
 * extras "id", "name", "photo" and "id_token" describe the chosen account, or "status" a failure
 * code; a result without an account is a cancelled sign-in. The signed-in account is kept in the
 * app's preferences, as the service keeps it, for getLastSignedInAccount.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    private static final String PREFS = "google_sign_in_stub";
    private static final String[] KEYS = {"id", "name", "photo", "id_token"};
    private static Context sContext;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        sContext = activity.getApplicationContext();
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data != null && data.hasExtra("status")) {
            return new Task<>(null, new ApiException(data.getIntExtra("status", 0)));
        }
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(GoogleSignInStatusCodes.SIGN_IN_CANCELLED));
        }
        if (sContext != null) {
            SharedPreferences.Editor editor = sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit();
            for (String key : KEYS) {
                editor.putString(key, data.getStringExtra(key));
            }
            editor.apply();
        }
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("name"),
                data.getStringExtra("photo"), data.getStringExtra("id_token")), null);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (sp.getString("id", null) == null) {
            return null;
        }
        return new GoogleSignInAccount(sp.getString("id", null), sp.getString("name", null),
                sp.getString("photo", null), sp.getString("id_token", null));
    }
}
