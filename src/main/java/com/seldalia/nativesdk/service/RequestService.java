/*
 * Calls to the game's backend, at the backend URL setting. Each reply comes back on the main
 * thread as the raw JSON text, with isSucc false when the request failed or its reply was not
 * JSON.
 */
package com.seldalia.nativesdk.service;

import android.content.Context;

import androidx.annotation.NonNull;

import com.seldalia.nativesdk.R;
import com.seldalia.nativesdk.classes.dataclass.UserData;
import com.seldalia.nativesdk.lib.Device;
import com.seldalia.nativesdk.lib.Http;
import com.seldalia.nativesdk.lib.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestService {

    public interface RequestCallback {
        void onResult(boolean isSucc, @NonNull String res);
    }

    /**
     * Exchanges a login's user for the backend's own user of that type.
     */
    public static void unionUser(Context context, UserData userData, String type, RequestCallback callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("id", userData.id);
            body.put("name", userData.name);
            body.put("avatar", userData.avatar);
            body.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(context, "user/union", body, callback);
    }

    /**
     * Posts a JSON body, with the package name and device id added, to a path under the backend URL.
     */
    public static void post(Context context, String path, JSONObject body, RequestCallback callback) {
        try {
            body.put("package", context.getPackageName());
            body.put("device_id", Device.getDeviceId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Http.postJson(context.getString(R.string.backend_url) + path, body, null, (valid, result) ->
                Util.getMainHandler().post(() -> callback.onResult(valid, result.toString())));
    }
}
