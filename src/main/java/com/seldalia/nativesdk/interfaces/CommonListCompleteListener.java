/*
 * Answers with a result code and a list of strings, such as product JSON.
 */
package com.seldalia.nativesdk.interfaces;

import androidx.annotation.NonNull;

import java.util.List;

public interface CommonListCompleteListener {
    void onComplete(int code, @NonNull List<String> result);
}
