/*
 * The SDK's one key-value store, kept in the app's private shared preferences.
 */
package com.seldalia.nativesdk.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Store {
    private static final String NAME = "seldalia_nativesdk";

    public static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }
}
