/*
 * Answers an asynchronous call with a result code and one string result.
 */
package com.seldalia.nativesdk.interfaces;

import androidx.annotation.NonNull;

public interface CommonCompleteListener {
    void onComplete(int code, @NonNull String result);
}
