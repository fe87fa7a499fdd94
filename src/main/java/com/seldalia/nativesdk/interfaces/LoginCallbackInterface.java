/*
 * Reports a login outcome: a code, a callback name and the user data.
 */
package com.seldalia.nativesdk.interfaces;

import com.seldalia.nativesdk.classes.dataclass.UserData;

public interface LoginCallbackInterface {
    void onCallback(int code, String callbackName, UserData userData);
}
