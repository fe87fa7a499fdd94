/*
 * Answers an ad call with its code, the ad id and the adapter's name.
 */
package com.seldalia.nativesdk.interfaces;

import androidx.annotation.NonNull;

public interface AdCompleteListener {
    void onComplete(int code, @NonNull String adId, @NonNull String mediation);
}
