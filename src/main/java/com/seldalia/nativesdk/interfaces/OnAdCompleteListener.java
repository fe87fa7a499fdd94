/*
 * Answers a pooled ad call with its code and the adapter's name.
 */
package com.seldalia.nativesdk.interfaces;

import androidx.annotation.NonNull;

public interface OnAdCompleteListener {
    void onComplete(int code, @NonNull String mediation);
}
