/*
 * Exposes the SDK to the host game as a set of static calls, each of which logs its name and
 * arguments through Util.log and then hands the work to one shared SeldaLiaManager. That manager
 * exists only after init(Activity), so init must run before any other call. Before init, void
 * methods do nothing and never invoke their listeners, and value getters fall back to 0, false,
 * null, an empty list or an empty string. The host activity is expected to forward its lifecycle
 * callbacks (resume, pause, back, destroy, activity result, new intent) so the manager can react
 * to them.
 */
package com.seldalia.nativesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonCallback;
import com.seldalia.nativesdk.interfaces.CommonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;
import com.seldalia.nativesdk.interfaces.LoginCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdNumCompleteListener;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import java.util.ArrayList;
import java.util.List;

public class NativeManager {

    /**
     * The one manager instance every call routes through. It is built from an Activity and kept in
     * a static field, which is why the lint warning is suppressed. Nothing in this class sets it
     * back to null, so it stays referenced after onDestroy until init replaces it.
     */
    @SuppressLint("StaticFieldLeak")
    private static SeldaLiaManager sSeldaLiaManager = null;

    /**
     * Calling init again builds a new manager and drops the old one without calling onDestroy on
     * it. Any callbacks the old manager still has pending are not cancelled here.
     */
    public static void init(@NonNull Activity activity) {
        sSeldaLiaManager = new SeldaLiaManager(activity);
        Util.log("SeldaLiaManager init");
    }

    /**
     * Does not depend on init, so it can run at any point. The keep-screen-on window flag is added
     * only when Util.isLive accepts the activity. The flag is never cleared by this class.
     */
    public static void keepScreenOn(@NonNull Activity activity) {
        if (Util.isLive(activity)) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * The listener may be null and is passed through unchanged. If init has not run, nothing
     * happens and the listener is never called, so a caller waiting on it would wait forever.
     * Every listener-taking wrapper below follows this same rule.
     */
    public static void startLogin(@Nullable final LoginCompleteListener listener) {
        Util.log("startLogin");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.startLogin(listener);
        }
    }

    public static void checkVersion(@Nullable final CommonCompleteListener listener) {
        Util.log("checkVersion");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.checkVersion(listener);
        }
    }

    public static void userLogin(@Nullable final LoginCompleteListener listener) {
        Util.log("userLogin");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.userLogin(listener);
        }
    }

    public static void guestLogin(@Nullable final LoginCompleteListener listener) {
        Util.log("guestLogin");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.guestLogin(listener);
        }
    }

    public static void facebookLogin(@Nullable final LoginCompleteListener listener) {
        Util.log("facebookLogin");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.facebookLogin(listener);
        }
    }

    public static void facebookLogout(final CommonCallback listener) {
        Util.log("facebookLogout");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.facebookLogout(listener);
        }
    }

    public static void getFacebookFriends(@Nullable final CommonCompleteListener listener) {
        Util.log("getFacebookFriends");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getFacebookFriends(listener);
        }
    }

    /**
     * Unlike most wrappers, this one drops a null argument itself instead of forwarding it. The
     * value stays a string, so any parsing and any handling of a non-numeric string such as "abc"
     * happen in the manager.
     */
    public static void setAdNumMax(@Nullable final String numStr) {
        Util.log("setAdNumMax: " + numStr);
        if (sSeldaLiaManager != null && numStr != null) {
            sSeldaLiaManager.setAdNumMax(numStr);
        }
    }

    // InterstitialAdAsync
    public static void getInterstitialAdAsync(@NonNull final String adId, @NonNull final AdCompleteListener listener) {
        Util.log("getInterstitialAdAsync " + adId);
        // The manager's method takes the listener first and the ad id second, the reverse of this
        // public signature. Keep that order when adding further ad wrappers of this family.
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getInterstitialAdAsync(listener, adId);
        }
    }

    public static void showInterstitialAdAsync(@NonNull final String adId, @NonNull final AdCompleteListener listener) {
        Util.log("showInterstitialAdAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showInterstitialAdAsync(listener, adId);
        }
    }

    // RewardedVideoAsync
    public static void getRewardedVideoAsync(@NonNull final String adId, @NonNull final AdCompleteListener listener) {
        Util.log("getRewardedVideoAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getRewardedVideoAsync(listener, adId);
        }
    }

    public static void showRewardedVideoAsync(@NonNull final String adId, @NonNull final AdCompleteListener listener) {
        Util.log("showRewardedVideoAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showRewardedVideoAsync(listener, adId);
        }
    }

    // BannerAsync
    public static void getBannerAsync(@NonNull final String adId, @NonNull final AdCompleteListener listener) {
        Util.log("getBannerAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getBannerAsync(listener, adId);
        }
    }

    public static void showBannerAsync(@NonNull final String adId, @NonNull final String position, @NonNull final AdCompleteListener listener) {
        // The position string is forwarded verbatim. Any validation of its value is left to the
        // manager.
        Util.log("showBannerAsync " + adId + " position: " + position);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showBannerAsync(listener, adId, position);
        }
    }


    /**
     * Forwards to a different manager method than closeBannerAsync below, so the two calls are not
     * interchangeable even though both take the same arguments.
     */
    public static void hideBannerAsync(@NonNull final String adId, @NonNull final AdCompleteListener listener) {
        Util.log("hideBannerAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.hideBannerAsync(listener, adId);
        }
    }

    public static void closeBannerAsync(@NonNull final String adId, @NonNull final AdCompleteListener listener) {
        Util.log("closeBannerAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.closeBannerAsync(listener, adId);
        }
    }

    // InterstitialAd
    public static void initItAd(@NonNull final String adId) {
        // Passes the ad id on to the manager. The getItAd, getItAdAsync and showItAdAsync calls
        // below take no id, so they rely on whatever state this call leaves in the manager.
        Util.log("initItAd " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.initItAd(adId);
        }
    }

    public static int getItAd() {
        // Falls back to 0 before init. A returned 0 can therefore mean either that the manager
        // reports 0 or that init never ran.
        int num = sSeldaLiaManager != null ? sSeldaLiaManager.getItAd() : 0;
        Util.log("getItAd " + num);
        return num;
    }

    /**
     * Gets its count through a listener instead of a return value. Before init, the listener is
     * never called, whereas the synchronous getItAd would return 0.
     */
    public static void getItAdAsync(@NonNull final OnAdNumCompleteListener listener) {
        Util.log("getItAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getItAdAsync(listener);
        }
    }

    public static void showItAdAsync(@NonNull final OnAdCompleteListener listener) {
        Util.log("showItAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showItAdAsync(listener);
        }
    }

    // RewardedVideoAd
    public static void initRwAd(@NonNull final String adId) {
        Util.log("initRwAd " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.initRwAd(adId);
        }
    }

    public static int getRwAd() {
        // Same fallback as getItAd: returns 0 when init has not run.
        int num = sSeldaLiaManager != null ? sSeldaLiaManager.getRwAd() : 0;
        Util.log("getRwAd " + num);
        return num;
    }

    public static void getRwAdAsync(@NonNull final OnAdNumCompleteListener listener) {
        Util.log("getRwAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getRwAdAsync(listener);
        }
    }

    public static void showRwAdAsync(@NonNull final OnAdCompleteListener listener) {
        Util.log("showRwAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showRwAdAsync(listener);
        }
    }

    // BannerAd
    public static void initBnAd(@NonNull final String adId) {
        Util.log("initBnAd " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.initBnAd(adId);
        }
    }

    public static int getBnAd() {
        // Same fallback as getItAd: returns 0 when init has not run.
        int num = sSeldaLiaManager != null ? sSeldaLiaManager.getBnAd() : 0;
        Util.log("getBnAd " + num);
        return num;
    }

    public static void getBnAdAsync(@NonNull final OnAdNumCompleteListener listener) {
        Util.log("getBnAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getBnAdAsync(listener);
        }
    }

    public static void showBnAdAsync(@NonNull final OnAdCompleteListener listener) {
        // Delegates with a null ad id, so the log line reads "showBnAdAsync null". What a null id
        // selects is decided by the manager.
        showBnAdAsync(null, listener);
    }

    /**
     * For this group the manager takes the id first and the listener second, the opposite order
     * from the banner calls that take a position.
     */
    public static void showBnAdAsync(@Nullable String adId, @NonNull final OnAdCompleteListener listener) {
        Util.log("showBnAdAsync " + adId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.showBnAdAsync(adId, listener);
        }
    }

    public static void hideBnAdAsync(@NonNull final OnAdCompleteListener listener) {
        Util.log("hideBnAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.hideBnAdAsync(listener);
        }
    }

    public static void closeBnAdAsync(@NonNull final OnAdCompleteListener listener) {
        Util.log("closeBnAdAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.closeBnAdAsync(listener);
        }
    }

    /**
     * The listener is nullable and forwarded unchanged. Before init it is never called.
     */
    public static void onReady(@Nullable final CommonCompleteListener listener) {
        Util.log("onReady");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onReady(listener);
        }
    }

    /**
     * The catalog string goes to the manager after the listener. Results arrive through the list
     * listener.
     */
    public static void getCatalogAsync(@NonNull String catalog, @Nullable final CommonListCompleteListener listener) {
        Util.log("getCatalogAsync " + catalog);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getCatalogAsync(listener, catalog);
        }
    }

    public static void purchaseAsync(@NonNull String catalog, @Nullable final CommonListCompleteListener listener) {
        Util.log("purchaseAsync " + catalog);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.purchaseAsync(listener, catalog);
        }
    }

    public static void getPurchasesAsync(@Nullable final CommonListCompleteListener listener) {
        Util.log("getPurchasesAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getPurchasesAsync(listener);
        }
    }

    public static void getPurchasesHistoryAsync(@Nullable final CommonListCompleteListener listener) {
        Util.log("getPurchasesHistoryAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getPurchasesHistoryAsync(listener);
        }
    }

    public static void consumePurchaseAsync(@NonNull String token, @Nullable final CommonCompleteListener listener) {
        // The full token is written to the log before it is forwarded.
        Util.log("consumePurchaseAsync " + token);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.consumePurchaseAsync(listener, token);
        }
    }

    public static void onPaymentFinish(@Nullable final CommonCompleteListener listener) {
        Util.log("onPaymentFinish");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onPaymentFinish(listener);
        }
    }

    public static boolean payReady() {
        Util.log("payReady");
        // The && short-circuits, so before init this returns false without asking the manager.
        // After init, the answer is whatever the manager reports.
        return sSeldaLiaManager != null && sSeldaLiaManager.payReady();
    }

    public static void payReadyAsync(@NonNull final CommonCompleteListener listener) {
        Util.log("payReadyAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.payReadyAsync(listener);
        }
    }

    /**
     * The public name differs from the manager method it calls (productsAsync). Here the product
     * comes before the listener, unlike the catalog-style calls above.
     */
    public static void getProductsAsync(@NonNull String product, @NonNull final CommonListCompleteListener listener) {
        Util.log("getProductsAsync " + product);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.productsAsync(product, listener);
        }
    }

    public static void apiProductsAsync(@NonNull final CommonListCompleteListener listener) {
        Util.log("apiProductsAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.apiProductsAsync(listener);
        }
    }

    public static void paymentAsync(@NonNull String product, @NonNull final CommonCompleteListener listener) {
        Util.log("paymentAsync " + product);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.paymentAsync(product, listener);
        }
    }

    public static void getPurchaseAsync(@NonNull final CommonListCompleteListener listener) {
        Util.log("getPurchaseAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getPurchaseAsync(listener);
        }
    }

    public static void apiPurchaseAsync(@NonNull final CommonListCompleteListener listener) {
        Util.log("apiPurchaseAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.apiPurchaseAsync(listener);
        }
    }

    public static void consumeAsync(@NonNull String token, @NonNull final CommonCompleteListener listener) {
        // Unlike consumePurchaseAsync, the token is not included in the log line. The argument
        // order also differs: token first, then listener.
        Util.log("consumeAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.consumeAsync(token, listener);
        }
    }

    public static void remoteConfig(@NonNull final CommonCompleteListener listener) {
        Util.log("remoteConfig");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.remoteConfig(listener);
        }
    }

    public static void addLocalNotification(@NonNull String id, @NonNull String title, @NonNull String content, @NonNull String time, @Nullable final CommonCompleteListener listener) {
        // Every argument, including time, is forwarded as a string. Converting time to a schedule,
        // and rejecting a value that is not a number, happen in the manager. The log labels the
        // value "second".
        Util.log("addLocalNotification " + id + " title: " + title + " message: " + content + " second: " + time);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.addLocalNotification(id, title, content, time, listener);
        }
    }

    public static void removeLocalNotification(@NonNull String id, @Nullable final CommonCompleteListener listener) {
        // Takes the same id string that was passed to addLocalNotification.
        Util.log("removeLocalNotification " + id);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.removeLocalNotification(id, listener);
        }
    }


    public static void clearLocalNotification(@Nullable final CommonCompleteListener listener) {
        Util.log("clearLocalNotification");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.clearLocalNotification(listener);
        }
    }


    /**
     * Forwards the email-binding request to the manager. Before init, the listener is never
     * called.
     */
    public static void emailBind(@NonNull final CommonCompleteListener listener) {
        Util.log("emailBind");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.emailBind(listener);
        }
    }

    public static void emailPage(@NonNull final CommonCompleteListener listener) {
        Util.log("emailPage");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.emailPage(listener);
        }
    }

    public static void emailFinished(@NonNull final CommonCompleteListener listener) {
        Util.log("emailFinished");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.emailFinished(listener);
        }
    }

    /**
     * Asynchronous counterpart of getShareData. Unlike getShareData, which returns "" before init,
     * this never answers if init has not run.
     */
    public static void getShareDataAsync(@NonNull final CommonStringCompleteListener listener) {
        Util.log("getShareDataAsync");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.getShareDataAsync(listener);
        }
    }

    public static void logEvent(@NonNull String name, @Nullable String valueToSum, @Nullable String parameters) {
        // Both optional values stay strings and may be null. Any summing of valueToSum or parsing
        // of parameters is done by the manager.
        Util.log("logEvent " + name + " value: " + valueToSum + " parameters: " + parameters);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.logEvent(name, valueToSum, parameters);
        }
    }

    /**
     * Forwards one key and value pair to the manager.
     */
    public static void setUserProperty(@NonNull String key, @NonNull String value) {
        Util.log("setUserProperty " + key + " value: " + value);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.setUserProperty(key, value);
        }
    }

    public static void loadAdTestSuite(@Nullable String placementId) {
        // The placement id may be null and is forwarded as is to the manager's loadTestSuite.
        Util.log("loadAdTestSuite " + placementId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.loadTestSuite(placementId);
        }
    }

    public static void share(@NonNull String platform, @Nullable String title, @Nullable String content) {
        // Only the length of platform goes into the log, while title and content are logged in
        // full.
        Util.log("share " + platform.length() + " text: " + title + " payload: " + content);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.share(platform, title, content);
        }
    }

    @NonNull
    public static List<String> shareAppCheck(@NonNull String packageName) {
        // Before init, this returns a new empty ArrayList, so callers never see null from the
        // fallback. The log line calls toString on the result, which requires the manager to
        // return a non-null list.
        List<String> res = sSeldaLiaManager != null ? sSeldaLiaManager.shareAppCheck(packageName) : new ArrayList<>();
        Util.log("shareAppCheck " + packageName + " return: " + res.toString());
        return res;
    }

    /**
     * All four arguments are nullable and forwarded unchanged. Only text1 and packageName are
     * logged.
     */
    public static void shareApp(@Nullable String text1, @Nullable String text2, @Nullable String path, @Nullable String packageName) {
        Util.log("shareApp " + text1 + " target: " + packageName);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.shareApp(text1, text2, path, packageName);
        }
    }

    public static void clipboardText(@NonNull String text) {
        // The text is logged before it is forwarded.
        Util.log("clipboardText " + text);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.clipboardText(text);
        }
    }

    /**
     * The title may be null. The manager decides what happens when it is absent.
     */
    public static void sendMailTo(@NonNull String email, @Nullable String title) {
        Util.log("sendMailTo " + email);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.sendMailTo(email, title);
        }
    }

    public static void openMarket(@NonNull String packageName) {
        Util.log("openMarket " + packageName);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.openMarket(packageName);
        }
    }

    /**
     * The string is passed on without being parsed or checked.
     */
    public static void openUrl(@NonNull String uri) {
        Util.log("openUrl " + uri);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.openUrl(uri);
        }
    }

    /**
     * The id is nullable. The no-argument overload below forwards null.
     */
    public static void giveMarking(@Nullable String userId) {
        Util.log("giveMarking " + userId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.giveMarking(userId);
        }
    }

    public static void giveMarking() {
        // Same as giveMarking(null).
        giveMarking(null);
    }

    public static void feedback(@Nullable String userId) {
        Util.log("feedback " + userId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.feedback(userId);
        }
    }

    public static void feedback() {
        // Same as feedback(null), using the same null-id path.
        feedback(null);
    }

    public static void support(@Nullable String userId) {
        Util.log("support " + userId);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.support(userId);
        }
    }

    public static void support() {
        // Same as support(null).
        support(null);
    }

    /**
     * Takes no arguments; compare supportPageNew below, which passes a language and an id.
     */
    public static void supportPage() {
        Util.log("supportPage");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.supportPage();
        }
    }

    /**
     * Neither parameter carries a nullability annotation, and both are forwarded unchanged,
     * including null.
     */
    public static void supportPageNew(String lang, String id) {
        Util.log("supportPageNew: " + lang + " uid: " + id);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.supportPageNew(lang, id);
        }
    }

    public static void policy() {
        Util.log("policy");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.policy();
        }
    }

    public static void setLang(@Nullable String lang) {
        // The language may be null and is passed on as is.
        Util.log("setLang: " + lang);
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.setLang(lang);
        }
    }

    /**
     * The only action wrapper here that writes no log line. The string argument is forwarded
     * uninterpreted.
     */
    public static void vibrate(@Nullable String string) {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.vibrate(string);
        }
    }

    public static void crossingVideo() {
        // Takes no arguments and reports nothing back to the caller.
        Util.log("crossingVideo");
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.crossingVideo();
        }
    }

    @Nullable
    public static String getLocale() {
        // This getter and those below it return null before init. After init, they return whatever
        // the manager gives.
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getLocale();
    }

    @Nullable
    public static String getCountryCode() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getCountryCode();
    }

    @Nullable
    public static String getLanguageCode() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getLanguageCode();
    }

    @Nullable
    public static String getDeviceId() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getDeviceId();
    }

    @Nullable
    public static String getUuid() {
        // Calls the manager's getDeviceId, exactly as getDeviceId above does, so both methods
        // return the same value.
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getDeviceId();
    }

    @Nullable
    public static String getUid() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getUid();
    }

    @Nullable
    public static String getUnionUid() {
        // Like getUid, this is null before init.
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getUnionUid();
    }

    @Nullable
    public static String getVersion() {
        // Null before init. After init, the value comes from the manager.
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getVersion();
    }

    @Nullable
    public static String getVersionCode() {
        return sSeldaLiaManager == null ? null : sSeldaLiaManager.getVersionCode();
    }

    @Nullable
    public static String getSystemVersion() {
        // Reads the platform release string directly, so unlike the other getters it works before
        // init and never returns this class's null fallback.
        return Build.VERSION.RELEASE;
    }

    @NonNull
    public static String getShareData() {
        // Falls back to an empty string rather than null, which keeps the @NonNull contract before
        // init. The value is also logged.
        String data = sSeldaLiaManager == null ? "" : sSeldaLiaManager.getShareData();
        Util.log("getShareData: " + data);
        return data;
    }

    /**
     * Lifecycle hooks are silent (no log) and do nothing before init. The host activity should
     * call each one from its matching callback.
     */
    public static void onResume() {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onResume();
        }
    }

    /**
     * Forwarded from the host's onPause. Nothing else happens in this class.
     */
    public static void onPause() {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onPause();
        }
    }

    /**
     * Forwarded only; this class does not consume the back press or report whether the manager
     * did.
     */
    public static void onBackPressed() {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onBackPressed();
        }
    }

    /**
     * Forwards destroy to the manager first, then clears the main handler's queue.
     */
    public static void onDestroy() {
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onDestroy();
        }
        // Passing null removes every pending callback and message on the main handler, not only
        // the SDK's own. This step runs even when init never happened.
        Util.getMainHandler().removeCallbacksAndMessages(null);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request and result codes are forwarded untouched. Matching them to the manager's own
        // requests happens in the manager.
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        // The intent is forwarded as received and may be whatever the host activity passed in.
        if (sSeldaLiaManager != null) {
            sSeldaLiaManager.onNewIntent(intent);
        }
    }
}
