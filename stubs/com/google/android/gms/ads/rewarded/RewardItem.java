/*
 * Stand-in for the ads SDK's RewardItem (stubs/).
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
    private final String mType;
    private final int mAmount;

    public RewardItem(String type, int amount) {
        mType = type;
        mAmount = amount;
    }
}
