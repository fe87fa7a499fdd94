/*
 * JSON helpers for Http's replies.
 */
package com.seldalia.nativesdk.lib;

import androidx.annotation.NonNull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class Json {

    /**
     * An error reply in the backend's own shape: {"code": code, "data": {"msg": message}}.
     */
    @NonNull
    public static JSONObject messageJson(String message, int code) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            json.put("data", new JSONObject().put("msg", message == null ? "" : message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * The first error text in an object of field errors, whose values are strings or arrays of
     * strings; the fallback when there is none.
     */
    public static String firstError(JSONObject errors, String fallback) {
        Iterator<String> keys = errors.keys();
        while (keys.hasNext()) {
            Object value = errors.opt(keys.next());
            if (value instanceof JSONArray && ((JSONArray) value).length() > 0) {
                value = ((JSONArray) value).opt(0);
            }
            if (value instanceof String) {
                return (String) value;
            }
        }
        return fallback;
    }
}
