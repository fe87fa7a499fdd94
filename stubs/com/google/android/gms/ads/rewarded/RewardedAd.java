/*
 * Stand-in for the ads SDK's rewarded ad (stubs/): showing it earns one reward.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd {
    private final ResponseInfo mResponseInfo = MobileAds.responseInfo();
    private FullScreenContentCallback mCallback;
    private boolean mShown;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        MobileAds.load(adUnitId, () -> callback.onAdLoaded(new RewardedAd()), callback);
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Without a content callback set, nothing shows and the listener is never rewarded, unlike
        // the ads SDK, which shows the ad regardless.
        mShown = MobileAds.present(activity, mCallback, mShown, () -> listener.onUserEarnedReward(new RewardItem()));
    }
}
