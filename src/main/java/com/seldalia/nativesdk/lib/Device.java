/*
 * Produces a persistent identifier for the device and reads app, OS and hardware details.
 * getDeviceId first uses a stored random ID. If there is none, it uses the Android ID, which is
 * cached after its first read, and appends an already stored 12-character serial. Only as a last
 * resort does it create and store a new random ID. Every stored value lives in the key-value store
 * returned by Store.sp under the keys below, so values survive restarts and a later call returns
 * the same string as an earlier one.
 */
package com.seldalia.nativesdk.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import java.util.Random;
import java.util.UUID;

public class Device {
    private static final String ANDROID_ID_STORE_KEY = "PP_ANDROID_ID";
    private static final String DEVICE_ID_STORE_KEY = "RANDOM_DEVICE_ID";
    /**
     * Prefix only; the serial length is appended, so a 12-character serial is kept under
     * PP_RANDOM_SERIAL_12 and each length has its own value.
     */
    private static final String SERIAL_STORE_KEY = "PP_RANDOM_SERIAL_";
    public static final String NETWORK_OTHER = "none";


    /**
     * Get a device id for current device.
     *
     * @param context The verified context we can have it.
     * @return String
     */
    public static String getDeviceId(Context context) {
        // A previously created random ID takes priority, so once one exists the device keeps
        // reporting it even if an Android ID becomes readable later.
        String deviceId = getCustomDeviceIdExists(context);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String androidId = getAndroidId(context);
        // The serial is read here, never created; it is appended only if getCustomSerial(context,
        // 12) ran earlier, e.g. Android ID "a1b2" plus stored serial "k3m9p0q2r5t8" gives
        // "a1b2k3m9p0q2r5t8".
        if (!TextUtils.isEmpty(androidId)) {
            // Append the stored serial only if one already exists.
            String serial = getCustomSerialExists(context, 12);
            if (!TextUtils.isEmpty(serial)) {
                androidId += serial;
            }
        } else {
            // Only reached when no Android ID is available; this creates and persists a random ID,
            // which the first check in this method then returns on every later call.
            androidId = getCustomDeviceId(context);
        }
        return androidId;
    }


    /**
     * Get and stored a android ID.
     *
     * @param context The verified context.
     * @return String
     */
    @SuppressLint("HardwareIds")
    @Nullable
    public static String getAndroidId(Context context) {
        // The cached value wins over the live setting, so the ID returned stays fixed even if the
        // system value changes afterwards.
        String androidId = Store.sp(context).getString(ANDROID_ID_STORE_KEY, null);
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Empty or null results are not cached, so the system is asked again on the next call; the
        // method may return null or empty in that case.
        if (!TextUtils.isEmpty(androidId)) {
            Store.sp(context).edit().putString(ANDROID_ID_STORE_KEY, androidId).apply();
        }
        return androidId;
    }


    /**
     * Get random ID if exists.
     *
     * @param context The verified context.
     * @return String
     */
    @Nullable
    public static String getCustomDeviceIdExists(Context context) {
        return Store.sp(context).getString(DEVICE_ID_STORE_KEY, null);
    }


    /**
     * Get and stored random ID if non-exists.
     *
     * @param context The verified context.
     * @return String
     */
    public static String getCustomDeviceId(Context context) {
        String customDeviceId = Store.sp(context).getString(DEVICE_ID_STORE_KEY, null);
        if (!TextUtils.isEmpty(customDeviceId)) {
            return customDeviceId;
        }
        // Format is PP- followed by an uppercase random UUID, 39 characters in all, e.g.
        // PP-3F2A...; it is stored so later calls return it unchanged.
        customDeviceId = "PP-" + getUUID();

        // Initialize random id.
        Store.sp(context).edit().putString(DEVICE_ID_STORE_KEY, customDeviceId).apply();

        return customDeviceId;
    }


    /**
     * Get serial if exists.
     *
     * @param context The verified context.
     * @param length  Length of serials.
     * @return String
     */
    @Nullable
    public static String getCustomSerialExists(Context context, int length) {
        return Store.sp(context).getString(SERIAL_STORE_KEY + length, null);
    }


    /**
     * Get and stored serial if non-exists.
     *
     * @param context The verified context.
     * @param length  Length of serials.
     * @return String
     */
    public static String getCustomSerial(Context context, int length) {
        String key = SERIAL_STORE_KEY + length;
        String serial = Store.sp(context).getString(key, null);
        if (!TextUtils.isEmpty(serial)) {
            return serial;
        }
        // A new serial is generated only when none is stored for this length; apply writes in the
        // background, but the next read already sees the new value.
        serial = getRandomString(length);

        // Initialize random serial.
        Store.sp(context).edit().putString(key, serial).apply();

        return serial;
    }


    /**
     * Get a random string, only including [a-z] and [0-9].
     *
     * @param length Length of random string
     * @return String
     */
    public static String getRandomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuilder result = new StringBuilder();

        // Each character is drawn independently via nextInt(36) from the 36 symbols, so the result
        // has exactly length characters; zero or a negative length yields an empty string.
        for (int i = 0; i < length; i++) {
            result.append(chars.charAt(random.nextInt(chars.length())));
        }
        return result.toString();
    }


    /**
     * Get a UUID String and make a uppercase.
     *
     * @return String
     */
    public static String getUUID() {
        return UUID.randomUUID().toString().toUpperCase();
    }


    /**
     * Get the app version code.
     *
     * @param context Context
     * @return String
     */
    public static String getVersionCode(Context context) {
        long versionCode = 0L;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // From API 28 the long code is used, which also carries the major version in its upper
            // 32 bits; any lookup failure leaves 0, returned as "0".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = info.getLongVersionCode();
            } else {
                versionCode = info.versionCode;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(versionCode);
    }


    /**
     * Get the app version name.
     *
     * @param context Context
     * @return String
     */
    public static String getVersionName(Context context) {
        String versionName = "";
        try {
            // Returns an empty string if the lookup throws; the platform field itself can be null
            // when the app declares no version name.
            versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    /**
     * Get os version name.
     *
     * @return String
     */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }


    /**
     * Get model of the device.
     *
     * @return String
     */
    public static String getSystemModel() {
        return Build.MODEL;
    }


    /**
     * Get brand of the device.
     *
     * @return String
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }


    /**
     * Get network connected state of device
     *
     * @param context Context
     * @return String
     */
    public static String getNetworkState(Context context) {
        // Any non-null context yields NETWORK_OTHER; only a null context yields "unknown", and no
        // connectivity state is queried.
        if (context != null) {
            return NETWORK_OTHER;
        } else {
            return "unknown";
        }
    }
}
