/*
 * Answers with a single string and no code, as the share data does.
 */
package com.seldalia.nativesdk.interfaces;

import androidx.annotation.NonNull;

public interface CommonStringCompleteListener {
    void onComplete(@NonNull String result);
}
