/*
 * Drives the ad calls of NativeManager against the host activity and checks each callback's code,
 * ad id and mediation text, along with the banner views placed in the activity's content. Every
 * callback appends to one buffer. answers() drains that buffer after running the main looper, so
 * each assertion sees every answer queued on the main thread up to that point. The tests cover ads
 * addressed by id, which must be loaded before they are shown, and preloaded ads, whose counts
 * follow the maximum set by setAdNumMax.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.seldalia.nativesdk.manager.AdMobExtManager;

import org.junit.Test;

public class AdsTest extends HostTest {

    /**
     * Both answer overloads write here, and each entry ends in ';', so several answers read as one
     * string such as "0 it-1 admob;0 rw-1 admob;".
     */
    private final StringBuilder answers = new StringBuilder();

    /**
     * Callback shape for calls that report an ad id. The tests expect the mediation "unknown"
     * whenever no ad was ready.
     */
    private void answer(int code, String adId, String mediation) {
        answers.append(code).append(' ').append(adId).append(' ').append(mediation).append(';');
    }

    /**
     * Callback shape for the preloaded-ad calls, which report no id and give entries such as "0
     * admob;".
     */
    private void answer(int code, String mediation) {
        answers.append(code).append(' ').append(mediation).append(';');
    }

    /**
     * Runs pending main-looper tasks before reading, because callbacks are posted there. It then
     * empties the buffer, so the next assertion sees only newer answers.
     */
    private String answers() {
        shadowOf(Looper.getMainLooper()).idle();
        String result = answers.toString();
        answers.setLength(0);
        return result;
    }

    /**
     * Returns the first AdView among the direct children of the content view. A null result means
     * no banner is attached, which is how the close checks confirm removal.
     */
    private AdView banner() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof AdView) {
                return (AdView) content.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void interstitialAndRewardedByIdShowOnce() {
        // Showing an id that was never loaded answers AD_NOT_READY. Loading with an empty id
        // answers AD_LOAD_FAIL, and the empty id leaves two spaces in the answer.
        NativeManager.showInterstitialAdAsync("it-1", this::answer);
        assertEquals(AdMobExtManager.AD_NOT_READY + " it-1 unknown;", answers());
        NativeManager.getInterstitialAdAsync("", this::answer);
        assertEquals(AdMobExtManager.AD_LOAD_FAIL + "  unknown;", answers());

        // After loading, each ad shows once: a second rewarded show of rw-1 answers AD_NOT_READY
        // again.
        NativeManager.getInterstitialAdAsync("it-1", this::answer);
        NativeManager.getRewardedVideoAsync("rw-1", this::answer);
        assertEquals("0 it-1 admob;0 rw-1 admob;", answers());
        NativeManager.showInterstitialAdAsync("it-1", this::answer);
        NativeManager.showRewardedVideoAsync("rw-1", this::answer);
        assertEquals("0 it-1 admob;0 rw-1 admob;", answers());
        NativeManager.showRewardedVideoAsync("rw-1", this::answer);
        assertEquals(AdMobExtManager.AD_NOT_READY + " rw-1 unknown;", answers());
    }

    @Test
    public void bannerByIdShowsHidesAndCloses() {
        // A banner must be loaded before it can be shown, just like the full-screen ads.
        NativeManager.showBannerAsync("bn-1", "top", this::answer);
        assertEquals(AdMobExtManager.AD_NOT_READY + " bn-1 unknown;", answers());
        NativeManager.getBannerAsync("bn-1", this::answer);
        assertEquals("0 bn-1 admob;", answers());
        NativeManager.showBannerAsync("bn-1", "top", this::answer);
        // The shown banner is a child of the content view, placed by the gravity of its
        // FrameLayout params, so "top" gives Gravity.TOP.
        AdView banner = banner();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(View.VISIBLE, banner.getVisibility());

        // Showing again with another position moves the same view instead of adding a new one.
        // Hiding keeps it attached but sets it to GONE.
        NativeManager.showBannerAsync("bn-1", "bottom", this::answer);
        assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        NativeManager.hideBannerAsync("bn-1", this::answer);
        assertSame(banner, banner());
        assertEquals(View.GONE, banner.getVisibility());
        // Show, show, hide and close each answered once, so four successes drain together. After
        // closing, the view is gone and hiding answers AD_NOT_READY.
        NativeManager.closeBannerAsync("bn-1", this::answer);
        assertEquals("0 bn-1 admob;0 bn-1 admob;0 bn-1 admob;0 bn-1 admob;", answers());
        assertNull(banner());
        NativeManager.hideBannerAsync("bn-1", this::answer);
        assertEquals(AdMobExtManager.AD_NOT_READY + " bn-1 unknown;", answers());
    }

    @Test
    public void preloadedAdsCountUpToTheMax() {
        // The second call passes a non-number and leaves the maximum at 2, so once the looper
        // runs, both kinds preload up to 2.
        NativeManager.setAdNumMax("2");
        NativeManager.setAdNumMax("many");
        NativeManager.initItAd("it-2");
        NativeManager.initRwAd("rw-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, NativeManager.getItAd());
        int[] num = {-1};
        NativeManager.getRwAdAsync(n -> num[0] = n);
        assertEquals(2, num[0]);

        // Showing one interstitial drops the count to 1. Draining the answers runs the looper,
        // which refills the count back to 2.
        NativeManager.showItAdAsync(this::answer);
        assertEquals(1, NativeManager.getItAd());
        NativeManager.showRwAdAsync(this::answer);
        assertEquals("0 admob;0 admob;", answers());
        assertEquals(2, NativeManager.getItAd());

        // Raising the maximum to 3 preloads one more of each kind once the looper runs.
        NativeManager.setAdNumMax("3");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, NativeManager.getRwAd());
        NativeManager.setAdNumMax("1");
    }

    @Test
    public void preloadedShowWithoutLoadFails() {
        // With nothing preloaded, show, show-banner and hide-banner each answer AD_NOT_READY with
        // no id.
        NativeManager.showItAdAsync(this::answer);
        NativeManager.showBnAdAsync(this::answer);
        NativeManager.hideBnAdAsync(this::answer);
        assertEquals(AdMobExtManager.AD_NOT_READY + " unknown;" + AdMobExtManager.AD_NOT_READY + " unknown;"
                + AdMobExtManager.AD_NOT_READY + " unknown;", answers());
    }

    @Test
    public void preloadedBannerUsesTheInitIdAndTheTestSuiteOpens() {
        // One banner is preloaded for the id given to initBnAd. showBnAdAsync with a null position
        // still shows it, and the shown banner uses that id.
        NativeManager.initBnAd("bn-2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, NativeManager.getBnAd());
        NativeManager.showBnAdAsync(null, this::answer);
        assertEquals("0 admob;", answers());
        AdView banner = banner();
        assertEquals("bn-2", banner.getAdUnitId());
        NativeManager.hideBnAdAsync(this::answer);
        assertEquals(View.GONE, banner.getVisibility());
        // Hide and close answer once each, and closing removes the banner view.
        NativeManager.closeBnAdAsync(this::answer);
        assertEquals("0 admob;0 admob;", answers());
        assertNull(banner());

        // The test suite opens as an activity with the ACTION_DEBUG_MENU action, carrying the ad
        // unit id as its adUnitId extra.
        NativeManager.loadAdTestSuite("bn-2");
        Intent suite = shadowOf(activity).getNextStartedActivity();
        assertEquals(MobileAds.ACTION_DEBUG_MENU, suite.getAction());
        assertEquals("bn-2", suite.getStringExtra("adUnitId"));
    }
}
