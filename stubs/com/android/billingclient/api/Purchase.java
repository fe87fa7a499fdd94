/*
 * Stand-in for Google Play Billing's Purchase (stubs/): the receipt JSON and its signature.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class Purchase {
    private final String mOriginalJson;
    private final String mSignature;
    private final JSONObject mJson;

    public static class PurchaseState {
        public static final int UNSPECIFIED_STATE = 0;
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    public Purchase(String originalJson, String signature) throws JSONException {
        mOriginalJson = originalJson;
        mSignature = signature;
        mJson = new JSONObject(originalJson);
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public String getPurchaseToken() {
        return mJson.optString("purchaseToken");
    }

    /**
     * Gives [""] without productId. The library also reads productIds and gives an empty list if
     * both are absent.
     */
    public List<String> getSkus() {
        return Collections.singletonList(mJson.optString("productId"));
    }

    public int getPurchaseState() {
        return mJson.optInt("purchaseState");
    }
}
