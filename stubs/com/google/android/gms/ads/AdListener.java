/*
 * Stand-in for the ads SDK's banner AdListener (stubs/).
 */
package com.google.android.gms.ads;

public abstract class AdListener extends AdLoadCallback<Void> {
    public void onAdLoaded() {
    }
}
