/*
 * The SDK's core, made by NativeManager.init for the host activity. Its constructor creates and
 * joins GPLoginManager, PlayFabManager (with the title id), AdMobExtManager and the billing
 * client; every NativeManager call lands here with the same arguments in the same order. Logins
 * end in their LoginCompleteListener with the backend's user, storing uid (the platform's id)
 * and union uid (the backend's) for the getters. Listeners get 0 for success.
 */
package com.seldalia.nativesdk.manager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.ProgressBar;
import com.seldalia.nativesdk.classes.dataclass.UserData;
import com.seldalia.nativesdk.interfaces.AdCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonCallback;
import com.seldalia.nativesdk.interfaces.CommonCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonListCompleteListener;
import com.seldalia.nativesdk.interfaces.CommonStringCompleteListener;
import com.seldalia.nativesdk.interfaces.LoginCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdCompleteListener;
import com.seldalia.nativesdk.interfaces.OnAdNumCompleteListener;
import com.seldalia.nativesdk.lib.Device;
import com.seldalia.nativesdk.lib.Mediation;
import com.seldalia.nativesdk.lib.PPAlert;
import com.seldalia.nativesdk.lib.Store;
import com.seldalia.nativesdk.lib.Util;
import com.seldalia.nativesdk.service.RequestService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class SeldaLiaManager {
    /**
     * Type strings sent with the union-user request and kept in the UserData of guest and Facebook
     * logins.
     */
    public static final String GUEST_TYPE = "0";
    public static final String FACEBOOK_TYPE = "2";
    /**
     * Failure codes of this class: no signed-in account, a failed request or reply, a cancelled
     * or failed Facebook sign-in, a time or product that is not valid.
     */
    public static final int NO_ACCOUNT = 4;
    public static final int REQUEST_FAIL = 1;
    public static final int FACEBOOK_CANCEL = 12501;
    public static final int FACEBOOK_ERROR = 12500;
    public static final int INVALID_ARGUMENT = 2;
    /**
     * Store keys: UID_KEY holds the id from the sign-in platform, UNION_UID_KEY the backend's
     * open_id, and NOTIFICATION_KEY the set of scheduled notification ids.
     */
    private static final String UID_KEY = "PP_UID";
    private static final String UNION_UID_KEY = "PP_UNION_UID";
    private static final String NOTIFICATION_KEY = "PP_NOTIFICATION_IDS";
    /**
     * The milliseconds that vibrate uses when its string is not a number.
     */
    private static final long VIBRATE_MS = 300;

    private final Activity mActivity;
    private final GPLoginManager mGPLoginManager;
    private final PlayFabManager mPlayFabManager = PlayFabManager.getInstance();
    private final AdMobExtManager mAdMobExtManager = AdMobExtManager.getInstance();
    private final BillingClient mBillingClient;
    private final CallbackManager mCallbackManager = CallbackManager.Factory.create();
    /**
     * The listener of the one pending login. Each login call replaces it, so the listener of an
     * earlier unfinished login never gets an answer.
     */
    private LoginCompleteListener mLoginListener;
    /**
     * onReady listeners waiting for billing setup; the setup callback answers and clears them.
     */
    private final List<CommonCompleteListener> mReadyListeners = new ArrayList<>();
    /**
     * Product details by product id, filled by getCatalogAsync. launchBillingFlow needs them, and
     * onPurchasesUpdated reads price and currency from them.
     */
    private final Map<String, SkuDetails> mSkuDetails = new HashMap<>();
    /**
     * The listener of the one pending purchase; a later paymentAsync replaces it.
     */
    private CommonCompleteListener mPurchaseListener;
    /**
     * The JSON text of each finished payment, kept with or without a listener until
     * onPaymentFinish drains it.
     */
    private final List<String> mFinishedPayments = new ArrayList<>();
    /**
     * The binding page from the last emailBind reply; null until then.
     */
    private String mEmailUrl;
    private String mShareData = "";
    private String mLang;

    public SeldaLiaManager(@NonNull Activity activity) {
        mActivity = activity;
        // The callback's name argument is unused; its code and user end the pending login.
        mGPLoginManager = new GPLoginManager(activity, activity.getString(R.string.google_web_client_id),
                (code, callbackName, userData) -> loginFinished(code, userData));
        // Failures that GPLoginManager reports only as events end the login too.
        mGPLoginManager.registerLoginManagerEvent((event, code) -> {
            // Events with code 0 are ignored, so a success still ends the login only through the
            // callback above.
            if (code != 0) {
                loginFinished(code, null);
            }
        });
        // The title id is set before the first login. The device-id login here is replaced by a
        // login with the union uid after each successful SDK login.
        mPlayFabManager.init(activity.getString(R.string.playfab_title_id));
        playFabLogin(Device.getDeviceId(activity));
        // Drops any ads left from an earlier host activity.
        mAdMobExtManager.init(activity);
        // The billing library's builder refuses to build a client unless pending purchases are
        // enabled.
        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this::onPurchasesUpdated)
                .enablePendingPurchases()
                .build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Each waiting listener gets the setup's response code, 0 for OK, even when setup
                // failed.
                for (CommonCompleteListener listener : mReadyListeners) {
                    listener.onComplete(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
                mReadyListeners.clear();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged; the connection is not restarted in this class.
                Util.log("billing disconnected");
            }
        });
        // One callback serves every Facebook sign-in. The login screen's result reaches it through
        // mCallbackManager in onActivityResult.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookUnion(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                loginFinished(FACEBOOK_CANCEL, null);
            }

            @Override
            public void onError(FacebookException error) {
                Util.log("facebook login: " + error.getMessage());
                loginFinished(FACEBOOK_ERROR, null);
            }
        });
        // A launch intent that carries data supplies the share data from the start.
        readShareData(activity.getIntent());
    }

    // Logins

    /**
     * Ends the pending login once: a success stores the union uid and logs PlayFab in with it.
     */
    private void loginFinished(int code, @Nullable UserData userData) {
        // The listener is cleared before the call, so a listener that starts another login keeps
        // its new listener. A later failure event for the finished login finds no listener and
        // does nothing.
        LoginCompleteListener listener = mLoginListener;
        mLoginListener = null;
        if (userData == null) {
            // The listener always gets a user, which is empty when the caller brings none.
            userData = UserData.emptyUser();
        }
        if (code == 0) {
            // The union uid changes only on success; a failed login keeps the earlier one.
            Store.sp(mActivity).edit().putString(UNION_UID_KEY, userData.id).apply();
            playFabLogin(userData.id);
        }
        if (listener != null) {
            listener.onComplete(code, userData);
        }
    }

    private void playFabLogin(String id) {
        // The result is only logged; no caller waits on it.
        mPlayFabManager.loginWithId(id, (result, error) -> Util.log("PlayFab login: " + (error == null ? result : error)));
    }

    private void storeUid(String uid) {
        Store.sp(mActivity).edit().putString(UID_KEY, uid).apply();
    }

    public void startLogin(@Nullable LoginCompleteListener listener) {
        mLoginListener = listener;
        mGPLoginManager.startLogin();
    }

    public void userLogin(@Nullable LoginCompleteListener listener) {
        mLoginListener = listener;
        Map<String, String> account = mGPLoginManager.getLastAccount();
        // With no last account, the login ends at once with NO_ACCOUNT, before any request.
        if (account == null) {
            loginFinished(NO_ACCOUNT, null);
            return;
        }
        // The uid is stored before the exchange, so it changes even if the exchange then fails.
        storeUid(account.get("id"));
        mGPLoginManager.convertUnionUser(new UserData(account.get("id"), account.get("name"), account.get("avatar"), account.get("type")));
    }

    public void guestLogin(@Nullable LoginCompleteListener listener) {
        mLoginListener = listener;
        // The device id serves as both the stored uid and the guest's platform id.
        String deviceId = Device.getDeviceId(mActivity);
        storeUid(deviceId);
        unionUser(new UserData(deviceId, "Guest", "", GUEST_TYPE));
    }

    /**
     * The union-user exchange for logins other than Google's, ending the login with the
     * backend's user or its failure code.
     */
    private void unionUser(UserData userData) {
        ProgressBar.start(mActivity);
        RequestService.unionUser(mActivity, userData, userData.type, (isSucc, res) -> {
            // The spinner ends first thing in the reply, whatever the outcome.
            ProgressBar.end();
            try {
                // A reply without a data object or a code throws, and the login ends with
                // REQUEST_FAIL.
                JSONObject json = new JSONObject(res);
                JSONObject data = json.getJSONObject("data");
                int code = json.getInt("code");
                // Both the transport and the backend must succeed. The user gets the backend's
                // open_id as id, the reply's name and avatar, and the type that was requested.
                if (isSucc && code == 0) {
                    loginFinished(0, new UserData(data.optString("open_id"), data.optString("name"),
                            data.optString("avatar"), userData.type));
                    return;
                }
                PPAlert.getInstance().provideTips(mActivity, data.optString("msg"));
                // A failure reported with backend code 0 becomes REQUEST_FAIL, so the listener
                // never sees 0 for a failure. Any other backend code passes through, after a tip
                // with the reply's msg is shown.
                loginFinished(code == 0 ? REQUEST_FAIL : code, null);
            } catch (JSONException e) {
                loginFinished(REQUEST_FAIL, null);
            }
        });
    }

    public void facebookLogin(@Nullable LoginCompleteListener listener) {
        mLoginListener = listener;
        AccessToken token = AccessToken.getCurrentAccessToken();
        // A current access token skips the Facebook login screen.
        if (token != null) {
            facebookUnion(token);
        } else {
            // The outcome reaches the callback registered in the constructor.
            LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "user_friends"));
        }
    }

    private void facebookUnion(AccessToken token) {
        // The profile can be null, and then name and avatar are empty. The avatar is a link to a
        // 200 by 200 picture.
        Profile profile = Profile.getCurrentProfile();
        String name = profile == null ? "" : profile.getName();
        Uri picture = profile == null ? null : profile.getProfilePictureUri(200, 200);
        storeUid(token.getUserId());
        unionUser(new UserData(token.getUserId(), name, picture == null ? "" : picture.toString(), FACEBOOK_TYPE));
    }

    public void facebookLogout(CommonCallback listener) {
        // Signs out of Facebook only; the stored uid and union uid stay.
        LoginManager.getInstance().logOut();
        if (listener != null) {
            listener.onCallback(0);
        }
    }

    public void getFacebookFriends(@Nullable CommonCompleteListener listener) {
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), (objects, error) -> {
            if (listener != null) {
                // An error gives REQUEST_FAIL, and a missing friend list is sent as "[]".
                listener.onComplete(error == null ? 0 : REQUEST_FAIL, objects == null ? "[]" : objects.toString());
            }
        }).executeAsync();
    }

    /**
     * Asks the backend for the newest version code; a newer one than this app's opens the update
     * dialog. The listener gets the newest code.
     */
    public void checkVersion(@Nullable CommonCompleteListener listener) {
        RequestService.post(mActivity, "app/version", new JSONObject(), (isSucc, res) -> {
            long newest;
            try {
                // Only data.version_code is read. A reply without it answers REQUEST_FAIL with the
                // raw reply and shows no dialog.
                newest = new JSONObject(res).getJSONObject("data").getLong("version_code");
            } catch (JSONException e) {
                if (listener != null) {
                    listener.onComplete(REQUEST_FAIL, res);
                }
                return;
            }
            // The codes are compared as numbers: a newest code of 42 with an app code of 41 opens
            // the dialog, and 41 with 41 does not. The listener gets the newest code either way,
            // without waiting for the dialog.
            if (newest > Long.parseLong(Device.getVersionCode(mActivity))) {
                PPAlert.getInstance().simpleDialog(mActivity, mActivity.getString(R.string.update_title),
                        mActivity.getString(R.string.update_message), mActivity.getString(R.string.update_yes),
                        mActivity.getString(R.string.alert_dialog_cancel), false,
                        () -> openMarket(mActivity.getPackageName()), null);
            }
            if (listener != null) {
                listener.onComplete(0, String.valueOf(newest));
            }
        });
    }

    // Ads

    public void setAdNumMax(@NonNull String numStr) {
        try {
            // The text is trimmed first, so " 3 " sets 3. Text that is not a number is logged, and
            // the earlier max stays.
            mAdMobExtManager.setAdNumMax(Integer.parseInt(numStr.trim()));
        } catch (NumberFormatException e) {
            Util.log("setAdNumMax ignores " + numStr);
        }
    }

    /**
     * These ad calls pass straight through. The It, Rw and Bn calls below use the pools of
     * IT_TYPE, RW_TYPE and BN_TYPE, which load interstitial, rewarded and banner ads.
     */
    public void getInterstitialAdAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        mAdMobExtManager.getInterstitialAdAsync(listener, adId);
    }

    public void showInterstitialAdAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        mAdMobExtManager.showInterstitialAdAsync(listener, adId);
    }

    public void getRewardedVideoAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        mAdMobExtManager.getRewardedVideoAsync(listener, adId);
    }

    public void showRewardedVideoAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        mAdMobExtManager.showRewardedVideoAsync(listener, adId);
    }

    public void getBannerAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        mAdMobExtManager.getBannerAsync(listener, adId);
    }

    public void showBannerAsync(@NonNull AdCompleteListener listener, @NonNull String adId, @NonNull String position) {
        mAdMobExtManager.showBannerAsync(listener, adId, position);
    }

    public void hideBannerAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        mAdMobExtManager.hideBannerAsync(listener, adId);
    }

    public void closeBannerAsync(@NonNull AdCompleteListener listener, @NonNull String adId) {
        mAdMobExtManager.closeBannerAsync(listener, adId);
    }

    public void initItAd(@NonNull String adId) {
        mAdMobExtManager.initAd(Mediation.IT_TYPE, adId);
    }

    public int getItAd() {
        // The number of ready ads at this moment; ads still loading are not counted.
        return mAdMobExtManager.getAdNum(Mediation.IT_TYPE);
    }

    public void getItAdAsync(@NonNull OnAdNumCompleteListener listener) {
        mAdMobExtManager.getAdNumAsync(Mediation.IT_TYPE, listener);
    }

    public void showItAdAsync(@NonNull OnAdCompleteListener listener) {
        mAdMobExtManager.showAdAsync(Mediation.IT_TYPE, listener);
    }

    public void initRwAd(@NonNull String adId) {
        mAdMobExtManager.initAd(Mediation.RW_TYPE, adId);
    }

    public int getRwAd() {
        return mAdMobExtManager.getAdNum(Mediation.RW_TYPE);
    }

    public void getRwAdAsync(@NonNull OnAdNumCompleteListener listener) {
        mAdMobExtManager.getAdNumAsync(Mediation.RW_TYPE, listener);
    }

    public void showRwAdAsync(@NonNull OnAdCompleteListener listener) {
        mAdMobExtManager.showAdAsync(Mediation.RW_TYPE, listener);
    }

    public void initBnAd(@NonNull String adId) {
        mAdMobExtManager.initAd(Mediation.BN_TYPE, adId);
    }

    public int getBnAd() {
        return mAdMobExtManager.getAdNum(Mediation.BN_TYPE);
    }

    public void getBnAdAsync(@NonNull OnAdNumCompleteListener listener) {
        mAdMobExtManager.getAdNumAsync(Mediation.BN_TYPE, listener);
    }

    public void showBnAdAsync(@Nullable String adId, @NonNull OnAdCompleteListener listener) {
        // A null adId uses the id given to initBnAd.
        mAdMobExtManager.showBnAdAsync(adId, listener);
    }

    public void hideBnAdAsync(@NonNull OnAdCompleteListener listener) {
        mAdMobExtManager.hideBnAdAsync(listener);
    }

    public void closeBnAdAsync(@NonNull OnAdCompleteListener listener) {
        mAdMobExtManager.closeBnAdAsync(listener);
    }

    public void loadTestSuite(@Nullable String placementId) {
        mAdMobExtManager.loadTestSuite(placementId);
    }

    // Payments

    public void onReady(@Nullable CommonCompleteListener listener) {
        // A null listener is ignored. A ready client answers at once with 0; otherwise the
        // listener waits for the setup to finish.
        if (listener == null) {
            return;
        }
        if (mBillingClient.isReady()) {
            listener.onComplete(0, "");
        } else {
            mReadyListeners.add(listener);
        }
    }

    public boolean payReady() {
        return mBillingClient.isReady();
    }

    public void payReadyAsync(@NonNull CommonCompleteListener listener) {
        boolean ready = mBillingClient.isReady();
        // The ready state also comes as the text "true" or "false".
        listener.onComplete(ready ? 0 : REQUEST_FAIL, String.valueOf(ready));
    }

    /**
     * Lists the product details of comma-separated ids as JSON strings and keeps them for the
     * purchase flow.
     */
    public void getCatalogAsync(@Nullable CommonListCompleteListener listener, @NonNull String catalog) {
        List<String> ids = new ArrayList<>();
        // Empty and blank ids are skipped and the rest are trimmed: "a, b,,c" asks for a, b and c.
        for (String id : catalog.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(id.trim());
            }
        }
        // Only in-app products are queried.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(ids).setType(BillingClient.SkuType.INAPP).build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            List<String> result = new ArrayList<>();
            if (skuDetailsList != null) {
                for (SkuDetails details : skuDetailsList) {
                    // Each returned product is cached, replacing earlier details of the same id.
                    // Ids the store doesn't know are simply missing from the result.
                    mSkuDetails.put(details.getSku(), details);
                    result.add(details.getOriginalJson());
                }
            }
            if (listener != null) {
                listener.onComplete(billingResult.getResponseCode(), result);
            }
        });
    }

    public void productsAsync(@NonNull String product, @NonNull CommonListCompleteListener listener) {
        // Calls getCatalogAsync with the parameters in the other order.
        getCatalogAsync(listener, product);
    }

    public void purchaseAsync(@Nullable CommonListCompleteListener listener, @NonNull String catalog) {
        // The whole string is one product id here, and the single result string is wrapped in a
        // one-element list.
        paymentAsync(catalog, (code, result) -> {
            if (listener != null) {
                listener.onComplete(code, new ArrayList<>(Arrays.asList(result)));
            }
        });
    }

    /**
     * Starts the purchase flow of one product, looking its details up first when needed; the
     * result comes through onPurchasesUpdated.
     */
    public void paymentAsync(@NonNull String product, @NonNull CommonCompleteListener listener) {
        SkuDetails details = mSkuDetails.get(product);
        if (details == null) {
            // The product is looked up once. If it is still missing, the listener gets
            // INVALID_ARGUMENT, or the query's own code when that was not 0. The retry runs at
            // most once, since the product is cached by then.
            getCatalogAsync((code, result) -> {
                if (mSkuDetails.containsKey(product)) {
                    paymentAsync(product, listener);
                } else {
                    listener.onComplete(code == 0 ? INVALID_ARGUMENT : code, "no product " + product);
                }
            }, product);
            return;
        }
        // The listener is set before launching, so a failed launch is reported to it at once. An
        // OK launch shows the purchase screen, and the result comes later.
        mPurchaseListener = listener;
        BillingResult result = mBillingClient.launchBillingFlow(mActivity,
                BillingFlowParams.newBuilder().setSkuDetails(details).build());
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            paymentFinished(result.getResponseCode(), result.getDebugMessage());
        }
    }

    private void paymentFinished(int code, String result) {
        try {
            // Each result is stored as {"code": code, "result": result}.
            mFinishedPayments.add(new JSONObject().put("code", code).put("result", result).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Cleared before the call, as for logins.
        CommonCompleteListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (listener != null) {
            listener.onComplete(code, result);
        }
    }

    /**
     * A paid purchase is validated with PlayFab and recorded with the backend before it is
     * reported; anything else reports the billing result.
     */
    private void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // A cancel or any other failure, or an OK without purchases, reports the billing result.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            paymentFinished(billingResult.getResponseCode(), billingResult.getDebugMessage());
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                // Purchases not yet paid, such as pending ones, are skipped and not reported here.
                continue;
            }
            // Price and currency come from the cached details of the first product id. Without
            // those details, currency is empty and price is 0.
            SkuDetails details = mSkuDetails.get(purchase.getSkus().get(0));
            String currency = details == null ? "" : details.getPriceCurrencyCode();
            // Micros divided by 10000 gives hundredths of the currency unit: 1,990,000 micros, a
            // price of 1.99, gives 199.
            long price = details == null ? 0 : details.getPriceAmountMicros() / 10000;
            mPlayFabManager.googlePlayPurchase(currency, price, purchase.getOriginalJson(), purchase.getSignature(),
                    (result, error) -> Util.getMainHandler().post(() -> {
                        if (error != null) {
                            paymentFinished(error.id, String.valueOf(error.message));
                            return;
                        }
                        JSONObject body = new JSONObject();
                        try {
                            body.put("open_id", getUnionUid()).put("purchase", purchase.getOriginalJson());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // The backend record is sent without waiting; its reply is only logged,
                        // and the payment is reported as 0 at once.
                        RequestService.post(mActivity, "pay/purchases", body, (isSucc, res) -> Util.log("purchase recorded: " + res));
                        // Each paid purchase calls paymentFinished. With several in one update,
                        // only the first reaches the listener, which is cleared by then, but every
                        // one goes into mFinishedPayments.
                        paymentFinished(0, purchase.getOriginalJson());
                    }));
        }
    }

    public void getPurchasesAsync(@Nullable CommonListCompleteListener listener) {
        // The listener gets the original JSON of each owned in-app purchase.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            List<String> result = new ArrayList<>();
            for (Purchase purchase : purchases) {
                result.add(purchase.getOriginalJson());
            }
            if (listener != null) {
                listener.onComplete(billingResult.getResponseCode(), result);
            }
        });
    }

    public void getPurchaseAsync(@NonNull CommonListCompleteListener listener) {
        // Calls getPurchasesAsync with a listener that must not be null.
        getPurchasesAsync(listener);
    }

    public void getPurchasesHistoryAsync(@Nullable CommonListCompleteListener listener) {
        // One JSON text per history record.
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, (billingResult, records) -> {
            List<String> result = new ArrayList<>();
            for (PurchaseHistoryRecord record : records) {
                result.add(record.getOriginalJson());
            }
            if (listener != null) {
                listener.onComplete(billingResult.getResponseCode(), result);
            }
        });
    }

    public void consumePurchaseAsync(@Nullable CommonCompleteListener listener, @NonNull String token) {
        // The listener gets the response code and the consumed token.
        mBillingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), (billingResult, purchaseToken) -> {
            if (listener != null) {
                listener.onComplete(billingResult.getResponseCode(), purchaseToken);
            }
        });
    }

    public void consumeAsync(@NonNull String token, @NonNull CommonCompleteListener listener) {
        // Calls consumePurchaseAsync with the parameters in the other order.
        consumePurchaseAsync(listener, token);
    }

    /**
     * Answers the purchase results that finished since the last call, as a JSON array.
     */
    public void onPaymentFinish(@Nullable CommonCompleteListener listener) {
        // The list is drained on each call, so a second call right after answers "[]". The items
        // are strings, so the array holds quoted JSON text such as
        // ["{\"code\":0,\"result\":\"...\"}"].
        JSONArray finished = new JSONArray(mFinishedPayments);
        mFinishedPayments.clear();
        if (listener != null) {
            listener.onComplete(0, finished.toString());
        }
    }

    /**
     * Posts the union uid as open_id and lists the array under data's key, each item as text and
     * objects as JSON.
     */
    private void apiList(String path, String key, CommonListCompleteListener listener) {
        JSONObject body = new JSONObject();
        try {
            body.put("open_id", getUnionUid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestService.post(mActivity, path, body, (isSucc, res) -> {
            List<String> result = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(res);
                JSONArray items = json.getJSONObject("data").getJSONArray(key);
                for (int i = 0; i < items.length(); i++) {
                    result.add(items.get(i).toString());
                }
                // The backend code when the transport succeeded, REQUEST_FAIL otherwise. A parse
                // failure answers REQUEST_FAIL with the items read so far.
                listener.onComplete(isSucc ? json.getInt("code") : REQUEST_FAIL, result);
            } catch (JSONException e) {
                listener.onComplete(REQUEST_FAIL, result);
            }
        });
    }

    public void apiProductsAsync(@NonNull CommonListCompleteListener listener) {
        // Products and purchases as the backend lists them, not as the store does.
        apiList("pay/products", "products", listener);
    }

    public void apiPurchaseAsync(@NonNull CommonListCompleteListener listener) {
        apiList("pay/purchases", "purchases", listener);
    }

    // Remote config and events

    public void remoteConfig(@NonNull CommonCompleteListener listener) {
        // Answered on the main thread with either an error's id and message or the title-data
        // entry named remote.
        mPlayFabManager.getTitleData((result, error) -> Util.getMainHandler().post(() -> {
            if (error != null) {
                listener.onComplete(error.id, String.valueOf(error.message));
            } else {
                listener.onComplete(0, result.get("remote"));
            }
        }));
    }

    public void logEvent(@NonNull String name, @Nullable String valueToSum, @Nullable String parameters) {
        Map<String, Object> body = new HashMap<>();
        // The top-level fields of a JSON object string become fields of the event. Text that is
        // not a JSON object is sent whole under parameters.
        if (parameters != null) {
            try {
                JSONObject json = new JSONObject(parameters);
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    body.put(key, json.get(key));
                }
            } catch (JSONException e) {
                body.put("parameters", parameters);
            }
        }
        if (valueToSum != null) {
            // Added last, so it replaces any valueToSum field of the parameters: {"level":3} with
            // "10" sends level 3 and valueToSum "10".
            body.put("valueToSum", valueToSum);
        }
        mPlayFabManager.playerEvent(name, body, (result, error) -> Util.log("logEvent " + name + ": " + (error == null ? result : error)));
    }

    public void setUserProperty(@NonNull String key, @NonNull String value) {
        Map<String, Object> body = new HashMap<>();
        body.put(key, value);
        // A user property is sent as a user_property event with one field.
        mPlayFabManager.playerEvent("user_property", body, (result, error) -> Util.log("setUserProperty " + key + ": " + (error == null ? result : error)));
    }

    // Local notifications

    private PendingIntent notificationIntent(String id, @Nullable String title, @Nullable String content) {
        // The action carries the id, so the intents of two ids never match each other. Extras play
        // no part in matching, so removeLocalNotification finds the alarm without title and
        // content.
        Intent intent = new Intent(mActivity, NotificationReceiver.class)
                .setAction(NotificationReceiver.ACTION + id)
                .putExtra("id", id)
                .putExtra("title", title)
                .putExtra("content", content);
        // FLAG_UPDATE_CURRENT lets a new addLocalNotification with the same id replace the title
        // and content. The id's hash is also the request code.
        return PendingIntent.getBroadcast(mActivity, id.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    private Set<String> notificationIds() {
        // A copy, because the set that getStringSet returns must not be changed in place.
        return new HashSet<>(Store.sp(mActivity).getStringSet(NOTIFICATION_KEY, new HashSet<>()));
    }

    public void addLocalNotification(@NonNull String id, @NonNull String title, @NonNull String content, @NonNull String time, @Nullable CommonCompleteListener listener) {
        long seconds;
        try {
            // The time is in seconds from now: "60" fires at the current time plus 60000 ms. Text
            // that is not a number answers INVALID_ARGUMENT and schedules nothing.
            seconds = Long.parseLong(time.trim());
        } catch (NumberFormatException e) {
            if (listener != null) {
                listener.onComplete(INVALID_ARGUMENT, "time is not a number: " + time);
            }
            return;
        }
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // An alarm set for an intent that matches an existing one replaces the earlier alarm, so
        // each id is scheduled once.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000,
                notificationIntent(id, title, content));
        Set<String> ids = notificationIds();
        ids.add(id);
        // The id set lets clearLocalNotification cancel every alarm; ids stay in it after their
        // alarm fires.
        Store.sp(mActivity).edit().putStringSet(NOTIFICATION_KEY, ids).apply();
        if (listener != null) {
            listener.onComplete(0, id);
        }
    }

    public void removeLocalNotification(@NonNull String id, @Nullable CommonCompleteListener listener) {
        AlarmManager alarmManager = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);
        // Matching is by action, so a null title and content still cancel this id's alarm.
        alarmManager.cancel(notificationIntent(id, null, null));
        Set<String> ids = notificationIds();
        ids.remove(id);
        Store.sp(mActivity).edit().putStringSet(NOTIFICATION_KEY, ids).apply();
        if (listener != null) {
            listener.onComplete(0, id);
        }
    }

    public void clearLocalNotification(@Nullable CommonCompleteListener listener) {
        // notificationIds returns a fresh copy, so removing ids inside the loop doesn't disturb
        // it.
        for (String id : notificationIds()) {
            removeLocalNotification(id, null);
        }
        if (listener != null) {
            listener.onComplete(0, "");
        }
    }

    // E-mail binding

    private void emailRequest(String path, CommonCompleteListener listener, String key) {
        String unionUid = getUnionUid();
        // With no union uid, the listener gets NO_ACCOUNT and nothing is sent.
        if (TextUtils.isEmpty(unionUid)) {
            listener.onComplete(NO_ACCOUNT, "no union user");
            return;
        }
        JSONObject body = new JSONObject();
        try {
            body.put("open_id", unionUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        RequestService.post(mActivity, path, body, (isSucc, res) -> {
            try {
                JSONObject json = new JSONObject(res);
                // getString also gives a boolean as its text, so a bound status reaches the
                // listener as "true" or "false".
                String value = json.getJSONObject("data").getString(key);
                if ("url".equals(key)) {
                    // Only the url is cached, for emailPage.
                    mEmailUrl = value;
                }
                // The backend code when the transport succeeded, REQUEST_FAIL otherwise. A reply
                // without the key under data answers REQUEST_FAIL with the raw reply.
                listener.onComplete(isSucc ? json.getInt("code") : REQUEST_FAIL, value);
            } catch (JSONException e) {
                listener.onComplete(REQUEST_FAIL, res);
            }
        });
    }

    /**
     * Starts binding an e-mail to the union user; the listener gets the page where it is entered.
     */
    public void emailBind(@NonNull CommonCompleteListener listener) {
        emailRequest("email/bind", listener, "url");
    }

    /**
     * Opens the binding page of emailBind, starting a binding first when there is none.
     */
    public void emailPage(@NonNull CommonCompleteListener listener) {
        if (mEmailUrl == null) {
            // With no page yet, it binds first and calls itself once more. A success has set
            // mEmailUrl by then, so the second call opens it.
            emailBind((code, result) -> {
                if (code == 0) {
                    emailPage(listener);
                } else {
                    listener.onComplete(code, result);
                }
            });
            return;
        }
        openUrl(mEmailUrl);
        // Answers 0 even when no app could open the link, because start only logs that case.
        listener.onComplete(0, mEmailUrl);
    }

    /**
     * Answers "true" once the union user's e-mail is bound, "false" before.
     */
    public void emailFinished(@NonNull CommonCompleteListener listener) {
        emailRequest("email/status", listener, "bound");
    }

    // Share data

    private void readShareData(@Nullable Intent intent) {
        // An intent without data leaves the earlier share data in place.
        if (intent != null && intent.getData() != null) {
            mShareData = intent.getDataString();
        }
    }

    @NonNull
    public String getShareData() {
        return mShareData;
    }

    public void getShareDataAsync(@NonNull CommonStringCompleteListener listener) {
        listener.onComplete(mShareData);
    }

    // Share and links

    private void start(Intent intent) {
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only logged; callers get no error.
            Util.log("no activity for " + intent);
        }
    }

    private boolean installed(String packageName) {
        try {
            mActivity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void share(@NonNull String platform, @Nullable String title, @Nullable String content) {
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, content);
        // The target app is used only when it is installed; an empty or missing one leaves the
        // choice to the user.
        if (!platform.isEmpty() && installed(platform)) {
            intent.setPackage(platform);
        }
        // Always shown through a chooser; with a package set, the chooser lists only that app.
        start(Intent.createChooser(intent, title));
    }

    @NonNull
    public List<String> shareAppCheck(@NonNull String packageName) {
        List<String> found = new ArrayList<>();
        for (String name : packageName.split(",")) {
            if (!name.trim().isEmpty() && installed(name.trim())) {
                found.add(name.trim());
            }
        }
        return found;
    }

    public void shareApp(@Nullable String text1, @Nullable String text2, @Nullable String path, @Nullable String packageName) {
        String text = text1 == null ? "" : text1;
        if (!TextUtils.isEmpty(text2)) {
            // text2 goes on a new line: "Hi" and "link" give "Hi\nlink".
            text += "\n" + text2;
        }
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
        // A path to a missing file shares the text only.
        if (!TextUtils.isEmpty(path) && new File(path).exists()) {
            Uri uri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fp", new File(path));
            intent.setType("image/*").putExtra(Intent.EXTRA_STREAM, uri).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        if (!TextUtils.isEmpty(packageName)) {
            intent.setPackage(packageName);
        }
        start(Intent.createChooser(intent, null));
    }

    public void clipboardText(@NonNull String text) {
        // The clip is set from the UI thread, whatever thread calls.
        mActivity.runOnUiThread(() -> {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        });
    }

    public void sendMailTo(@NonNull String email, @Nullable String title) {
        // SENDTO with a mailto link lets only mail apps answer.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        start(intent);
    }

    public void openMarket(@NonNull String packageName) {
        // Tries the store app's link first; without a store app, the store's web page opens.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        try {
            mActivity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openUrl("https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    public void openUrl(@NonNull String uri) {
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
    }

    public void giveMarking(@Nullable String userId) {
        // The user id is not used.
        openMarket(mActivity.getPackageName());
    }

    public void feedback(@Nullable String userId) {
        // The subject carries the uid when one is given, as in "Feedback uid: 42". The address
        // comes from the support_email string.
        sendMailTo(mActivity.getString(R.string.support_email), "Feedback" + (userId == null ? "" : " uid: " + userId));
    }

    public void support(@Nullable String userId) {
        sendMailTo(mActivity.getString(R.string.support_email), "Support" + (userId == null ? "" : " uid: " + userId));
    }

    public void supportPage() {
        start(new Intent(mActivity, SupportActivity.class));
    }

    /**
     * Opens SupportActivity with the game's name and a metadata JSON of language, user and app.
     */
    public void supportPageNew(String lang, String id) {
        JSONObject metadata = new JSONObject();
        try {
            // The metadata holds lang, uid, version and device_id. The name sent for the game is
            // the package name.
            metadata.put("lang", lang).put("uid", id).put("version", getVersion()).put("device_id", getDeviceId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        start(new Intent(mActivity, SupportActivity.class)
                .putExtra("name", mActivity.getPackageName())
                .putExtra("metadata", metadata.toString()));
    }

    public void policy() {
        openUrl(mActivity.getString(R.string.policy_url));
    }

    // Device

    public void setLang(@Nullable String lang) {
        mLang = lang;
    }

    private Locale locale() {
        // Underscores become hyphens for the language tag, so "pt_BR" gives locale pt_BR, country
        // BR and language pt. An empty or null language uses the device default.
        return TextUtils.isEmpty(mLang) ? Locale.getDefault() : Locale.forLanguageTag(mLang.replace('_', '-'));
    }

    /**
     * Vibrates for the given milliseconds, or VIBRATE_MS when the string is not a number.
     */
    public void vibrate(@Nullable String string) {
        long ms;
        try {
            // A null or non-number string, such as "abc", vibrates for VIBRATE_MS.
            ms = Long.parseLong(string == null ? "" : string.trim());
        } catch (NumberFormatException e) {
            ms = VIBRATE_MS;
        }
        Vibrator vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(ms, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(ms);
        }
    }

    /**
     * Turns the host between portrait and landscape, as a video that crosses the screen needs.
     */
    public void crossingVideo() {
        // Sensor landscape turns to sensor portrait. Any other requested orientation, unspecified
        // included, turns to sensor landscape.
        mActivity.setRequestedOrientation(mActivity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    // Getters

    public String getLocale() {
        return locale().toString();
    }

    public String getCountryCode() {
        return locale().getCountry();
    }

    public String getLanguageCode() {
        return locale().getLanguage();
    }

    public String getDeviceId() {
        return Device.getDeviceId(mActivity);
    }

    public String getUid() {
        // Empty until a login stores a uid.
        return Store.sp(mActivity).getString(UID_KEY, "");
    }

    public String getUnionUid() {
        // Empty until a login succeeds.
        return Store.sp(mActivity).getString(UNION_UID_KEY, "");
    }

    public String getVersion() {
        return Device.getVersionName(mActivity);
    }

    public String getVersionCode() {
        return Device.getVersionCode(mActivity);
    }

    // Lifecycle

    public void onResume() {
        PPAlert.getInstance().onResume();
    }

    public void onPause() {
        PPAlert.getInstance().onPause();
    }

    public void onBackPressed() {
        // Back presses are only logged.
        Util.log("onBackPressed");
    }

    public void onDestroy() {
        // Ends the spinner, drops the ads and ends the billing connection.
        ProgressBar.end();
        mAdMobExtManager.onDestroy();
        mBillingClient.endConnection();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Google sign-in results go to GPLoginManager; every other result goes to the Facebook
        // callback manager.
        if (requestCode == GPLoginManager.REQUEST_CODE) {
            UserData userData = mGPLoginManager.handleActivityResult(requestCode, resultCode, data);
            if (userData != null) {
                // The uid is stored only when the result carries a user, but convertUnionUser gets
                // the result either way, null included.
                storeUid(userData.id);
            }
            mGPLoginManager.convertUnionUser(userData);
        } else {
            mCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onNewIntent(Intent intent) {
        // The new intent's data replaces the share data.
        readShareData(intent);
    }
}
