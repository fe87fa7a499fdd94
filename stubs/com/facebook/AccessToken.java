/*
 * Stand-in for Facebook's AccessToken (stubs/): the signed-in user's id and friends, as the
 * sign-in screen handed them back.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken sCurrent;

    private final String mUserId;
    final String friends;

    public AccessToken(String userId, String friends) {
        mUserId = userId;
        this.friends = friends;
    }

    public static AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        sCurrent = accessToken;
    }

    public String getUserId() {
        return mUserId;
    }
}
