/*
 * Stand-in for Facebook's Graph API request (stubs/): only the friends list, answered from the
 * friends the sign-in screen handed back with the token.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, FacebookException error);
    }

    private final AccessToken mToken;
    private final GraphJSONArrayCallback mCallback;

    private GraphRequest(AccessToken token, GraphJSONArrayCallback callback) {
        mToken = token;
        mCallback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * Returns nothing, unlike the SDK's GraphRequestAsyncTask; no network call is made, and a
     * token without a friends list answers an empty array.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mToken == null || mToken != AccessToken.getCurrentAccessToken()) {
                mCallback.onCompleted(null, new FacebookException("An active access token must be used"));
                return;
            }
            try {
                mCallback.onCompleted(new JSONArray(mToken.friends == null ? "[]" : mToken.friends), null);
            } catch (JSONException e) {
                mCallback.onCompleted(null, new FacebookException(e.getMessage()));
            }
        });
    }
}
