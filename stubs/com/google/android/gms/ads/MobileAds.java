/*
 * Stand-in for the mobile ads SDK (stubs/), with AdRequest, AdView and the full-screen ads beside
 * it. No ad network is reached: a load succeeds for a non-empty ad unit id and fails for an empty
 * one, answering on the main thread, and every ad reports the AdMob adapter. The debug menu is
 * an activity intent for the ad unit.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class MobileAds {
    public static final String ACTION_DEBUG_MENU = "com.google.android.gms.ads.DEBUG_MENU";
    static final String ADAPTER = "com.google.ads.mediation.admob.AdMobAdapter";

    public static ResponseInfo responseInfo() {
        return new ResponseInfo(ADAPTER);
    }

    public static void initialize(Context context) {
    }

    public static void openDebugMenu(Context context, String adUnitId) {
        context.startActivity(new Intent(ACTION_DEBUG_MENU).setPackage(context.getPackageName())
                .putExtra("adUnitId", adUnitId).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * Answers a load on the main thread: loaded for a non-empty id, an invalid request otherwise.
     */
    public static void load(String adUnitId, Runnable loaded, AdLoadCallback<?> failed) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                failed.onAdFailedToLoad(new LoadAdError("Invalid ad unit id"));
            } else {
                loaded.run();
            }
        });
    }

    /**
     * Shows a full-screen ad once, on the main thread: it reports shown, runs whileShown and
     * reports dismissed, as the user closes it at once; a second show fails. Returns whether the
     * ad is shown from now on.
     */
    public static boolean present(Activity activity, FullScreenContentCallback callback, boolean shown, Runnable whileShown) {
        if (callback == null) {
            return shown;
        }
        activity.runOnUiThread(() -> {
            if (shown) {
                callback.onAdFailedToShowFullScreenContent(new AdError("The ad has already been shown."));
                return;
            }
            callback.onAdShowedFullScreenContent();
            whileShown.run();
            callback.onAdDismissedFullScreenContent();
        });
        return true;
    }
}
