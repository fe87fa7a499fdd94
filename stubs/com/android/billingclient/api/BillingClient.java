/*
 * Stand-in for Google Play Billing's client (stubs/). It connects at once, lists product details
 * for the asked ids from products.json beside it, and answers every purchase flow as not paid, so
 * it owns no purchases, has no history and refuses to consume a token it does not own. Only a test
 * may set sPaid; then a flow buys the product and the purchase is owned until consumed.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Scanner;
import java.util.UUID;

public class BillingClient {
    static boolean sPaid = false;

    public static class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static class SkuType {
        public static final String INAPP = "inapp";
    }

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Purchase> mOwned = new ArrayList<>();
    private final List<PurchaseHistoryRecord> mHistory = new ArrayList<>();
    private boolean mReady = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mContext = context;
        mListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener set, unlike Play Billing, whose build throws
         * IllegalArgumentException in that case.
         */
        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    private static BillingResult result(int code, String message) {
        return new BillingResult(code, message);
    }

    /**
     * Always reports OK on the next main-loop turn and never calls onBillingServiceDisconnected,
     * unlike Play Billing, whose setup can fail or drop.
     */
    public void startConnection(BillingClientStateListener listener) {
        mHandler.post(() -> {
            mReady = true;
            listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
        });
    }

    public boolean isReady() {
        return mReady;
    }

    public void endConnection() {
        mReady = false;
    }

    /**
     * Product details come from products.json on the class path, not from Google Play.
     */
    private static List<SkuDetails> products(List<String> ids) throws JSONException {
        InputStream in = BillingClient.class.getResourceAsStream("products.json");
        JSONArray all = new JSONArray(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
        List<SkuDetails> found = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject product = all.getJSONObject(i);
            if (ids.contains(product.getString("productId"))) {
                found.add(new SkuDetails(product.toString()));
            }
        }
        return found;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        mHandler.post(() -> {
            if (!mReady) {
                listener.onSkuDetailsResponse(result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected"), null);
                return;
            }
            try {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), products(params.skus));
            } catch (JSONException e) {
                listener.onSkuDetailsResponse(result(BillingResponseCode.DEVELOPER_ERROR, e.getMessage()), null);
            }
        });
    }

    /**
     * Opens no purchase screen: unless sPaid is set, the listener gets USER_CANCELED, while Play
     * Billing shows its own screen and reports what the user did.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!mReady) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "not connected");
        }
        if (params.skuDetails == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "no product");
        }
        mHandler.post(() -> {
            if (!sPaid) {
                mListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "not paid"), null);
                return;
            }
            try {
                String token = UUID.randomUUID().toString();
                JSONObject receipt = new JSONObject()
                        .put("orderId", "GPA." + token.substring(0, 8))
                        .put("packageName", mContext.getPackageName())
                        .put("productId", params.skuDetails.getSku())
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                        .put("purchaseToken", token);
                // The signature is the receipt's hash code in hex, not an RSA signature from
                // Google Play.
                Purchase purchase = new Purchase(receipt.toString(), Integer.toHexString(receipt.toString().hashCode()));
                mOwned.add(purchase);
                mHistory.add(new PurchaseHistoryRecord(purchase.getOriginalJson(), purchase.getSignature()));
                mListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), Collections.singletonList(purchase));
            } catch (JSONException e) {
                mListener.onPurchasesUpdated(result(BillingResponseCode.DEVELOPER_ERROR, e.getMessage()), null);
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    /**
     * skuType is ignored here and in the history query, and answers come from this object's memory
     * rather than the store.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        mHandler.post(() -> listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), new ArrayList<>(mOwned)));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        mHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK, ""), new ArrayList<>(mHistory)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        mHandler.post(() -> {
            for (Purchase purchase : mOwned) {
                if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                    mOwned.remove(purchase);
                    listener.onConsumeResponse(result(BillingResponseCode.OK, ""), params.purchaseToken);
                    return;
                }
            }
            listener.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED, "not owned"), params.purchaseToken);
        });
    }
}
