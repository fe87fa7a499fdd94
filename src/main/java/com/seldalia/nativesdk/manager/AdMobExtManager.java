/*
 * Loads and shows ads through the mobile ads SDK for the host activity, one instance per process.
 * Ads asked for by id are kept by id until shown (interstitial, rewarded) or closed (banner); the
 * preloaded It, Rw and Bn ads are kept in pools of up to mAdNumMax ready ads, refilled after each
 * show. Listeners answer 0 on success, AD_LOAD_FAIL, AD_NOT_READY or AD_SHOW_FAIL otherwise, with
 * the adapter's name from Mediation.formatName.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.seldalia.nativesdk.classes.ScreenSize;
import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdNumCompleteListener;
import com.seldalia.nativesdk.lib.Mediation;
import com.seldalia.nativesdk.lib.Screen;
import com.seldalia.nativesdk.lib.Util;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

public class AdMobExtManager {
    /**
     * Non-zero listener codes: a load failed, no ad was kept for the call, or a full-screen ad
     * failed to show. For a rewarded ad, closing without a reward also counts as a show failure.
     */
    public static final int AD_LOAD_FAIL = 1;
    public static final int AD_NOT_READY = 2;
    public static final int AD_SHOW_FAIL = 3;

    /**
     * Volatile, so the unlocked first check in getInstance never sees a partly built instance.
     */
    private static volatile AdMobExtManager sAdMobExtManager = null;

    private Activity mActivity;
    /**
     * The target number of ready plus loading ads in each pool, 1 until setAdNumMax is called. At
     * 0 or below, fill starts no loads.
     */
    private int mAdNumMax = 1;
    /**
     * Ads fetched by id, keyed by the type string followed by the unit id, so one id under two
     * types gives two entries. Values are InterstitialAd, RewardedAd or AdView objects, and only
     * the AdViews need detaching and destroying.
     */
    private final Map<String, Object> mAds = new HashMap<>();
    /**
     * One Pool per type string, made on first use by pool and emptied by onDestroy.
     */
    private final Map<String, Pool> mPools = new HashMap<>();
    /**
     * The pooled banner placed by showBnAdAsync, or null. Banners shown through showBannerAsync
     * stay in mAds and never land here.
     */
    private AdView mShownBn;

    /**
     * The answer of load, called once per request; ad is null whenever code is not 0.
     */
    private interface Loaded {
        void onLoaded(int code, @Nullable Object ad, @NonNull String mediation);
    }

    /**
     * adId stays null until initAd, and fill loads nothing for a pool while it is null. loading
     * counts the requests still waiting for a reply, so fill doesn't ask for more than the max.
     */
    private static class Pool {
        String adId;
        int loading;
        final Deque<Object> ready = new ArrayDeque<>();
    }

    private AdMobExtManager() {
    }

    public static AdMobExtManager getInstance() {
        if (sAdMobExtManager == null) {
            synchronized (AdMobExtManager.class) {
                if (sAdMobExtManager == null) {
                    sAdMobExtManager = new AdMobExtManager();
                }
            }
        }
        return sAdMobExtManager;
    }

    /**
     * Starts the ads SDK for a new host activity and drops the ads of the one before.
     */
    public void init(@NonNull Activity activity) {
        // onDestroy runs first, while mActivity is still the old activity, so that activity's
        // banners leave its views before the field changes.
        onDestroy();
        mActivity = activity;
        // Loads are not made to wait for this call to finish.
        MobileAds.initialize(activity);
    }

    private static String mediation(Object ad, String type) {
        // Reads the adapter class name from the ad's response info. Any object that is neither an
        // AdView nor a RewardedAd is treated as an InterstitialAd.
        String name = ad instanceof AdView ? ((AdView) ad).getResponseInfo().getMediationAdapterClassName()
                : ad instanceof RewardedAd ? ((RewardedAd) ad).getResponseInfo().getMediationAdapterClassName()
                : ((InterstitialAd) ad).getResponseInfo().getMediationAdapterClassName();
        return Mediation.formatName(name, type);
    }

    /**
     * IT_TYPE loads an interstitial and RW_TYPE a rewarded ad. Every other type string loads a
     * banner, whose loaded ad is the AdView itself.
     */
    private void load(String type, String adId, Loaded loaded) {
        AdRequest request = new AdRequest.Builder().build();
        if (Mediation.IT_TYPE.equals(type)) {
            InterstitialAd.load(mActivity, adId, request, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    loaded.onLoaded(0, ad, mediation(ad, type));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Util.log("interstitial load failed: " + error.getMessage());
                    loaded.onLoaded(AD_LOAD_FAIL, null, Mediation.formatName(null, type));
                }
            });
        } else if (Mediation.RW_TYPE.equals(type)) {
            RewardedAd.load(mActivity, adId, request, new RewardedAdLoadCallback() {
                @Override
                public void onAdLoaded(RewardedAd ad) {
                    loaded.onLoaded(0, ad, mediation(ad, type));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Util.log("rewarded load failed: " + error.getMessage());
                    loaded.onLoaded(AD_LOAD_FAIL, null, Mediation.formatName(null, type));
                }
            });
        } else {
            AdView adView = new AdView(mActivity);
            adView.setAdUnitId(adId);
            ScreenSize size = Screen.getSize(mActivity);
            // The width is divided by the density and truncated to int: a width of 1080 at density
            // 2.75 gives 392.7, so 392.
            adView.setAdSize(AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity,
                    (int) (size.width / size.density)));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    loaded.onLoaded(0, adView, mediation(adView, type));
                }

                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    Util.log("banner load failed: " + error.getMessage());
                    // A banner that failed to load is held by nothing else, so it is destroyed
                    // here.
                    adView.destroy();
                    loaded.onLoaded(AD_LOAD_FAIL, null, Mediation.formatName(null, type));
                }
            });
            adView.loadAd(request);
        }
    }

    /**
     * Shows a full-screen ad; done answers once it is dismissed (for a rewarded ad, 0 only when
     * the reward was earned) or failed to show.
     */
    private void show(Object ad, String type, OnAdCompleteListener done) {
        String mediation = mediation(ad, type);
        // A one-element array, because the lambdas can only capture effectively final locals. The
        // reward callback sets it and the dismiss callback reads it.
        final boolean[] rewarded = {false};
        FullScreenContentCallback callback = new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                // An interstitial always answers 0 on dismissal. A rewarded ad closed before its
                // reward answers AD_SHOW_FAIL.
                done.onComplete(ad instanceof RewardedAd && !rewarded[0] ? AD_SHOW_FAIL : 0, mediation);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                done.onComplete(AD_SHOW_FAIL, mediation);
            }
        };
        // The callback is attached before show, so both a dismissal and a failure to show reach
        // done.
        if (ad instanceof RewardedAd) {
            ((RewardedAd) ad).setFullScreenContentCallback(callback);
            ((RewardedAd) ad).show(mActivity, reward -> rewarded[0] = true);
        } else {
            ((InterstitialAd) ad).setFullScreenContentCallback(callback);
            ((InterstitialAd) ad).show(mActivity);
        }
    }

    /**
     * Places a banner on the activity's content at the top or bottom, or moves it there, and shows
     * it.
     */
    private void place(AdView adView, String position) {
        // The banner takes the full width and its own height in pixels. Gravity is top only for
        // "top"; any other position, null included, goes to the bottom.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                adView.getAdSize().getHeightInPixels(mActivity),
                "top".equals(position) ? Gravity.TOP : Gravity.BOTTOM);
        // The first placement adds the view to the activity's content. Later calls only change its
        // layout, so showing again moves the banner instead of adding it twice.
        if (adView.getParent() == null) {
            ((ViewGroup) mActivity.findViewById(android.R.id.content)).addView(adView, params);
        } else {
            adView.setLayoutParams(params);
        }
        // This also undoes the GONE set by hideBannerAsync or hideBnAdAsync.
        adView.setVisibility(View.VISIBLE);
    }

    private static void remove(AdView adView) {
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // The view is destroyed after it is detached, and every caller has already dropped it from
        // mAds, the pool or mShownBn.
        adView.destroy();
    }

    private void getAsync(String type, AdCompleteListener listener, String adId) {
        load(type, adId, (code, ad, mediation) -> {
            if (ad != null) {
                // A newer ad replaces the one under the same key. A replaced banner is taken off
                // the screen and destroyed; a replaced full-screen ad is just dropped. A failed
                // load leaves the old entry in place.
                Object old = mAds.put(type + adId, ad);
                if (old instanceof AdView) {
                    remove((AdView) old);
                }
            }
            listener.onComplete(code, adId, mediation);
        });
    }

    private void showAsync(String type, AdCompleteListener listener, String adId) {
        // The ad is removed before it is shown, so each fetched full-screen ad shows at most once.
        // A second show without a new get answers AD_NOT_READY.
        Object ad = mAds.remove(type + adId);
        if (ad == null) {
            listener.onComplete(AD_NOT_READY, adId, Mediation.formatName(null, type));
            return;
        }
        show(ad, type, (code, mediation) -> listener.onComplete(code, adId, mediation));
    }

    public void getInterstitialAdAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        getAsync(Mediation.IT_TYPE, listener, adId);
    }

    public void showInterstitialAdAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        showAsync(Mediation.IT_TYPE, listener, adId);
    }

    public void getRewardedVideoAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        getAsync(Mediation.RW_TYPE, listener, adId);
    }

    public void showRewardedVideoAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        showAsync(Mediation.RW_TYPE, listener, adId);
    }

    public void getBannerAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        getAsync(Mediation.BN_TYPE, listener, adId);
    }

    /**
     * banner work: showBannerAsync places the loaded banner, hideBannerAsync hides it but keeps
     * it, closeBannerAsync removes it for good.
     */
    public void showBannerAsync(@NonNull AdCompleteListener listener, @NonNull String adId, @NonNull String position) {
        bannerAsync(listener, adId, View.VISIBLE, position);
    }

    public void hideBannerAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        bannerAsync(listener, adId, View.GONE, null);
    }

    public void closeBannerAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        bannerAsync(listener, adId, -1, null);
    }

    private void bannerAsync(AdCompleteListener listener, String adId, int visibility, String position) {
        // Only BN_TYPE keys hold banners, since getAsync with BN_TYPE stores the AdView made by
        // load. Show and hide leave the banner in mAds; only close takes it out.
        AdView adView = (AdView) mAds.get(Mediation.BN_TYPE + adId);
        if (adView == null) {
            listener.onComplete(AD_NOT_READY, adId, Mediation.formatName(null, Mediation.BN_TYPE));
            return;
        }
        if (visibility == View.VISIBLE) {
            place(adView, position);
        } else if (visibility == View.GONE) {
            // The banner is hidden but stays attached and kept, so a later showBannerAsync brings
            // it back at the position it is given.
            adView.setVisibility(View.GONE);
        } else {
            mAds.remove(Mediation.BN_TYPE + adId);
            remove(adView);
        }
        // All three actions answer 0 once the banner was found.
        listener.onComplete(0, adId, mediation(adView, Mediation.BN_TYPE));
    }

    public void setAdNumMax(int max) {
        mAdNumMax = max;
        // A raised max loads more for every pool made so far. A lowered one drops no ready ads; it
        // only stops new loads until the pool falls below it. For example, a max of 3 with 1 ready
        // and none loading starts two loads.
        for (String type : mPools.keySet()) {
            fill(type);
        }
    }

    private Pool pool(String type) {
        Pool pool = mPools.get(type);
        if (pool == null) {
            pool = new Pool();
            mPools.put(type, pool);
        }
        return pool;
    }

    /**
     * Loads more ads of the pool's id until the ready and loading ones reach the max.
     */
    private void fill(String type) {
        Pool pool = pool(type);
        // With a max of 2, one ready ad and none loading, the loop asks once. Counting loading
        // keeps repeated fill calls from asking again before the reply comes.
        while (pool.adId != null && pool.ready.size() + pool.loading < mAdNumMax) {
            pool.loading++;
            String adId = pool.adId;
            // The id is taken at request time, and the reply is kept only if the pool still has
            // that id, so ads of an id replaced by initAd are dropped. loading drops by one on
            // every reply. A failed load is not retried until the next fill, which comes from a
            // show, initAd or setAdNumMax.
            load(type, adId, (code, ad, mediation) -> {
                pool.loading--;
                if (ad != null && adId.equals(pool.adId)) {
                    pool.ready.add(ad);
                }
            });
        }
    }

    public void initAd(@NonNull String type, @NonNull String adId) {
        Pool pool = pool(type);
        // A new id clears the ready ads of the old one; the same id keeps them. Loads of the old
        // id still in flight count in loading until they reply.
        if (!adId.equals(pool.adId)) {
            pool.ready.clear();
        }
        pool.adId = adId;
        fill(type);
    }

    public int getAdNum(@NonNull String type) {
        // Counts ready ads only, not those still loading.
        return pool(type).ready.size();
    }

    public void getAdNumAsync(@NonNull String type, @NonNull OnAdNumCompleteListener listener) {
        // Answered at once, on the caller's thread.
        listener.onComplete(getAdNum(type));
    }

    /**
     * Takes one ready It or Rw ad, shows it and loads the next.
     */
    public void showAdAsync(@NonNull String type, @NonNull OnAdCompleteListener listener) {
        // Takes the oldest ready ad, since fill adds at the tail.
        Object ad = pool(type).ready.poll();
        if (ad == null) {
            listener.onComplete(AD_NOT_READY, Mediation.formatName(null, type));
            return;
        }
        show(ad, type, listener);
        // The pool refills right after the show starts, not after dismissal, so the next ad loads
        // while this one is on screen.
        fill(type);
    }

    /**
     * Takes one ready banner of the id (the initBnAd id when null) and shows it at the bottom in
     * place of the one shown before, then loads the next.
     */
    public void showBnAdAsync(@Nullable String adId, @NonNull OnAdCompleteListener listener) {
        Pool pool = pool(Mediation.BN_TYPE);
        AdView adView = null;
        // Every ready banner carries the pool's current id, because initAd clears them on a change
        // and fill keeps only replies of that id. An adId other than the initBnAd one therefore
        // finds nothing and answers AD_NOT_READY.
        for (Object ad : pool.ready) {
            if (((AdView) ad).getAdUnitId().equals(adId == null ? pool.adId : adId)) {
                adView = (AdView) ad;
                break;
            }
        }
        if (adView == null) {
            listener.onComplete(AD_NOT_READY, Mediation.formatName(null, Mediation.BN_TYPE));
            return;
        }
        pool.ready.remove(adView);
        // Only one pooled banner is placed at a time; the one before is detached and destroyed.
        if (mShownBn != null) {
            remove(mShownBn);
        }
        mShownBn = adView;
        place(adView, "bottom");
        listener.onComplete(0, mediation(adView, Mediation.BN_TYPE));
        fill(Mediation.BN_TYPE);
    }

    public void hideBnAdAsync(@NonNull OnAdCompleteListener listener) {
        if (mShownBn == null) {
            listener.onComplete(AD_NOT_READY, Mediation.formatName(null, Mediation.BN_TYPE));
            return;
        }
        // The banner stays attached and held in mShownBn. The next showBnAdAsync destroys it and
        // places a new one.
        mShownBn.setVisibility(View.GONE);
        listener.onComplete(0, mediation(mShownBn, Mediation.BN_TYPE));
    }

    public void closeBnAdAsync(@NonNull OnAdCompleteListener listener) {
        if (mShownBn == null) {
            listener.onComplete(AD_NOT_READY, Mediation.formatName(null, Mediation.BN_TYPE));
            return;
        }
        // The name is read before remove, because remove destroys the view.
        String mediation = mediation(mShownBn, Mediation.BN_TYPE);
        remove(mShownBn);
        mShownBn = null;
        listener.onComplete(0, mediation);
    }

    public void loadTestSuite(@Nullable String placementId) {
        // Opens the ads SDK's debug menu on the current activity for the given id.
        MobileAds.openDebugMenu(mActivity, placementId);
    }

    public void onDestroy() {
        // Only banners need detaching and destroying; full-screen ads are just dropped by the
        // clear below.
        for (Object ad : mAds.values()) {
            if (ad instanceof AdView) {
                remove((AdView) ad);
            }
        }
        mAds.clear();
        // Ready pooled ads are dropped along with their pools. Loads still in flight answer into
        // the dropped Pool objects, so their ads are never shown.
        mPools.clear();
        if (mShownBn != null) {
            remove(mShownBn);
            mShownBn = null;
        }
    }
}
