/*
 * Stand-in for the ads SDK's AdSize (stubs/): a banner size in dp.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class AdSize {
    private final int mHeight;

    public AdSize(int height) {
        mHeight = height;
    }

    /**
     * An anchored banner as wide as asked, its height a sixth of the width within 50 to 90 dp.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        return new AdSize(Math.max(50, Math.min(90, width / 6)));
    }

    public int getHeightInPixels(Context context) {
        return Math.round(mHeight * context.getResources().getDisplayMetrics().density);
    }
}
