/*
 * Stand-in for the ads SDK's RewardItem (stubs/).
 */
package com.google.android.gms.ads.rewarded;

public class RewardItem {
}
