/*
 * Ends a login with its result code and a user that is never null.
 */
package com.seldalia.nativesdk.interfaces;

import androidx.annotation.NonNull;

import com.seldalia.nativesdk.classes.dataclass.UserData;

public interface LoginCompleteListener {
    void onComplete(int code, @NonNull UserData user);
}
