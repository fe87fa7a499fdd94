/*
 * Stand-in for Facebook's Profile (stubs/): the signed-in user's name and picture.
 */
package com.facebook;

import android.net.Uri;

public class Profile {
    private static Profile sCurrent;

    private final String mName;
    private final String mPicture;

    public Profile(String name, String picture) {
        mName = name;
        mPicture = picture;
    }

    public static Profile getCurrentProfile() {
        return sCurrent;
    }

    public static void setCurrentProfile(Profile profile) {
        sCurrent = profile;
    }

    public String getName() {
        return mName;
    }

    /**
     * Gives null when the sign-in screen sent no picture, where Facebook's Profile builds a Graph
     * picture address from the user id.
     */
    public Uri getProfilePictureUri(int width, int height) {
        return mPicture == null ? null : Uri.parse(mPicture).buildUpon()
                .appendQueryParameter("width", String.valueOf(width))
                .appendQueryParameter("height", String.valueOf(height)).build();
    }
}
