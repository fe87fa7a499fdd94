/*
 * Part of the ads stand-in (stubs/): what interstitial and rewarded ads share. An ad shows once:
 * it reports shown, then dismissed, as the user closes it at once; a second show fails.
 */
package com.google.android.gms.ads;

import android.app.Activity;

public abstract class FullScreenAd {
    private final ResponseInfo mResponseInfo = new ResponseInfo(MobileAds.ADAPTER);
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    protected void present(Activity activity, Runnable whileShown) {
        activity.runOnUiThread(() -> {
            if (mCallback == null) {
                return;
            }
            if (mShown) {
                mCallback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
                return;
            }
            mShown = true;
            mCallback.onAdShowedFullScreenContent();
            whileShown.run();
            mCallback.onAdDismissedFullScreenContent();
        });
    }
}
