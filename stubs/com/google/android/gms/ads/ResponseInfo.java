/*
 * Stand-in for the ads SDK's ResponseInfo (stubs/): which adapter served the ad.
 */
package com.google.android.gms.ads;

public class ResponseInfo {
    private final String mAdapter;

    ResponseInfo(String adapter) {
        mAdapter = adapter;
    }

    public String getMediationAdapterClassName() {
        return mAdapter;
    }
}
