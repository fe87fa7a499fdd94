/*
 * Stand-in for Google Sign-In's account (stubs/): id, display name, photo and ID token.
 */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
    private final String mId;
    private final String mDisplayName;
    private final String mPhotoUrl;
    private final String mIdToken;

    GoogleSignInAccount(String id, String displayName, String photoUrl, String idToken) {
        mId = id;
        mDisplayName = displayName;
        mPhotoUrl = photoUrl;
        mIdToken = idToken;
    }

    public String getId() {
        return mId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public Uri getPhotoUrl() {
        return mPhotoUrl == null ? null : Uri.parse(mPhotoUrl);
    }

    public String getIdToken() {
        return mIdToken;
    }
}
