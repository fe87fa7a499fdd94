package com.android.billingclient.api;

/**
 * Test-only switch of the billing stand-in: makes its purchase flows paid.
 */
public class PaidBilling {
    public static void set(boolean paid) {
        BillingClient.sPaid = paid;
    }
}
