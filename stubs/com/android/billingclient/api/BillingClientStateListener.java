/*
 * Stand-in for Google Play Billing's BillingClientStateListener (stubs/).
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
