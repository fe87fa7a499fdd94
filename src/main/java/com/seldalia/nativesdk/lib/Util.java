/*
 * Small helpers shared by the SDK: logging, activity liveness, the main-thread handler, toasts and
 * random names.
 */
package com.seldalia.nativesdk.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

public class Util {
    public static final String TAG = "NativeSDK";
    private static Handler sMainHandler;

    public static void log(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    /**
     * True for an activity that is neither finishing nor destroyed; false for null.
     */
    public static boolean isLive(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public static synchronized Handler getMainHandler() {
        if (sMainHandler == null) {
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        return sMainHandler;
    }

    /**
     * Shows a short toast on the main thread, from whichever thread calls it.
     */
    public static void toast(Context context, String message) {
        getMainHandler().post(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
    }

    public static String randomName(String prefix) {
        return prefix + Device.getRandomString(8);
    }

    /**
     * A line that support can match to the place that reported it: the simple class name and a
     * number.
     */
    public static String codeLine(String className, int n) {
        return "Code: " + className.substring(className.lastIndexOf('.') + 1) + "-" + n;
    }
}
