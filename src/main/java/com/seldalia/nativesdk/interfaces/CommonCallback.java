/*
 * Reports a call's outcome as a bare result code, 0 for success.
 */
package com.seldalia.nativesdk.interfaces;

public interface CommonCallback {
    void onCallback(int code);
}
