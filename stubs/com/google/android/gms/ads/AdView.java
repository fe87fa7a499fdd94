/*
 * Stand-in for the ads SDK's banner view (stubs/): a plain coloured view of the banner's size,
 * labelled with its ad unit, that loads as MobileAds describes.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private String mAdUnitId;
    private AdSize mAdSize;
    private AdListener mAdListener;
    private ResponseInfo mResponseInfo;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(255, 193, 7));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
        setText(adUnitId);
    }

    public String getAdUnitId() {
        return mAdUnitId;
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public AdSize getAdSize() {
        return mAdSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored and a missing ad size passes, where the ads SDK throws
        // IllegalStateException unless size and ad unit id are set before loadAd.
        MobileAds.load(mAdUnitId, () -> {
            mResponseInfo = new ResponseInfo(MobileAds.ADAPTER);
            if (mAdListener != null) {
                mAdListener.onAdLoaded();
            }
        }, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                if (mAdListener != null) {
                    mAdListener.onAdFailedToLoad(loadAdError);
                }
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return mResponseInfo;
    }

    public void destroy() {
        mAdListener = null;
    }
}
