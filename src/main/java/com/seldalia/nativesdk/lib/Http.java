/*
 * Sends asynchronous HTTP requests with OkHttp and turns every outcome into one HttpResponse
 * callback carrying a success flag and a JSON object. get, post and download each parse and
 * validate the URL, copy headers whose key is non-empty, create a fresh OkHttpClient and enqueue
 * the call. Results therefore arrive later on OkHttp's worker threads rather than the caller's.
 * postJson and postForm only build a request body and delegate to post. Failures go through
 * responseError, and a null callback lets the request run but drops every result.
 */
package com.seldalia.nativesdk.lib;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class Http {
    public static final String JSON_TYPE = "application/json";

    /**
     * Callback for the http response data.
     */
    public interface HttpResponse {
        /**
         * valid is true only for a parsed JSON reply or a finished download; on failure result is
         * the object built by Json.messageJson from the error text.
         */
        void onResponse(boolean valid, @NonNull JSONObject result);
    }

    /**
     * Shared failure path for URL checks, network errors and unparsable bodies; with a null
     * callback the error is silently dropped.
     */
    public static void responseError(@Nullable HttpResponse callback, String message) {
        if (callback == null) {
            return;
        }
        callback.onResponse(false, Json.messageJson(message, 1));
    }


    /**
     * Execute a http get request.
     *
     * @param url         Request url string.
     * @param queryMap    Query item of url, it can be empty.
     * @param headers     Header item of http request, it can be empty.
     * @param httpResponse Response data to callback.
     */
    public static void get(
            String url,
            @Nullable Map<String, String> queryMap,
            @Nullable Map<String, String> headers,
            @Nullable HttpResponse httpResponse) {
        // Validation errors reach the callback synchronously, on the calling thread, before any
        // request is made.
        if (TextUtils.isEmpty(url)) {
            responseError(httpResponse, "url is empty");
            return;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            responseError(httpResponse, "url is invalid");
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        // Build url.
        if (queryMap != null) {
            for (Map.Entry<String, String> entry : queryMap.entrySet()) {
                String key = entry.getKey();
                // Entries with a null or empty key are skipped; the value is passed through as
                // given.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                urlBuilder.addQueryParameter(key, entry.getValue());
            }
        }

        // Build heads.
        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                headersBuilder.add(key, entry.getValue());
            }
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .headers(headersBuilder.build())
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        // enqueue returns immediately; exactly one of onFailure or onResponse later runs on an
        // OkHttp background thread, so callbacks that touch views must switch to the main thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                responseError(httpResponse, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                // The HTTP status code is never checked: a 404 or 500 whose body parses as a JSON
                // object is still reported with valid set to true.
                if (httpResponse == null) {
                    response.close();
                    return;
                }
                ResponseBody body = response.body();
                // A missing body falls back to "{}", which parses to an empty object and so counts
                // as a valid reply; a JSON array body fails JSONObject parsing and becomes an
                // error.
                String string = "{}";
                if (body != null) {
                    try {
                        string = body.string();
                    } catch (IOException e) {
                        responseError(httpResponse, e.getLocalizedMessage());
                        return;
                    }
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(string);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    httpResponse.onResponse(true, json);
                } else {
                    responseError(httpResponse, "invalid json: " + string);
                }
            }
        });
    }


    /**
     * Create a json request body, and post to a url.
     *
     * @param url          Url of request.
     * @param jsonBody     JSON object of request body.
     * @param headers      Header of http request.
     * @param httpResponse Response data to callback.
     */
    public static void postJson(String url,
                                @NonNull JSONObject jsonBody,
                                @Nullable Map<String, String> headers,
                                @Nullable HttpResponse httpResponse) {
        if (headers == null) {
            headers = new HashMap<>();
        }
        // This writes into the caller's map, replacing any Content-Type already there; a null map
        // is first swapped for a new one.
        headers.put("Content-Type", JSON_TYPE);

        // The body is created without a media type, so the Content-Type header added above is the
        // one sent; the JSON text is encoded as UTF-8.
        RequestBody requestBody = RequestBody.create(jsonBody.toString()
                .getBytes(StandardCharsets.UTF_8));
        post(url, requestBody, headers, httpResponse);
    }


    /**
     * Create a form request body, and post to a url.
     *
     * @param url          Url of request.
     * @param formMap      Map value for the form of request body.
     * @param headers      Header of http request.
     * @param httpResponse Response data to callback.
     */
    public static void postForm(String url,
                                @Nullable Map<String, String> formMap,
                                @Nullable Map<String, String> headers,
                                @Nullable HttpResponse httpResponse) {
        FormBody.Builder builder = new FormBody.Builder();
        if (formMap != null) {
            for (Map.Entry<String, String> entry : formMap.entrySet()) {
                String key = entry.getKey();
                // Keys that are null or empty are dropped from the form; FormBody encodes the
                // remaining pairs as application/x-www-form-urlencoded.
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                builder.add(key, entry.getValue());
            }
        }
        post(url, builder.build(), headers, httpResponse);
    }


    /**
     * Post a http request to a url.
     *
     * @param url          Url of request.
     * @param body         Request body.
     * @param headers      Header of http request.
     * @param httpResponse Response data to callback.
     */
    public static void post(String url,
                            @NonNull RequestBody body,
                            @Nullable Map<String, String> headers,
                            @Nullable HttpResponse httpResponse) {
        if (TextUtils.isEmpty(url)) {
            responseError(httpResponse, "url is empty");
            return;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            responseError(httpResponse, "url is invalid");
            return;
        }
        // Repeats the validation and header copying of get but attaches the body and adds no query
        // parameters of its own; any query already in the URL string is kept.
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        // Build heads.
        Headers.Builder headersBuilder = new Headers.Builder();
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                if (TextUtils.isEmpty(key)) {
                    continue;
                }
                headersBuilder.add(key, entry.getValue());
            }
        }

        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .headers(headersBuilder.build())
                .post(body)
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                responseError(httpResponse, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response)
                    throws IOException {
                if (httpResponse == null) {
                    response.close();
                    return;
                }
                ResponseBody responseBody = response.body();
                String string = "{}";
                if (responseBody != null) {
                    try {
                        string = responseBody.string();
                    } catch (IOException e) {
                        responseError(httpResponse, e.getLocalizedMessage());
                        return;
                    }
                }

                JSONObject dataJson = null;
                try {
                    // A body with neither brace nor bracket skips parsing and leaves dataJson
                    // null, e.g. a plain OK body ends in an "invalid json string" error that
                    // includes the full body text.
                    if (string.contains("{") || string.contains("[")) {
                        dataJson = new JSONObject(string);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (dataJson != null) {
                    httpResponse.onResponse(true, dataJson);
                } else {
                    responseError(httpResponse, "invalid json string: " + string);
                }
            }
        });
    }


    /**
     * Download the data of a url into a file.
     *
     * @param url          Url to download data as byte stream.
     * @param outFile      File that will truncate and write while downloading.
     * @param httpResponse Response data to callback.
     */
    public static void download(String url,
                                @NonNull File outFile,
                                @Nullable HttpResponse httpResponse) {
        if (TextUtils.isEmpty(url)) {
            responseError(httpResponse, "url is empty");
            return;
        }

        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            responseError(httpResponse, "url is invalid");
            return;
        }
        HttpUrl.Builder urlBuilder = httpUrl.newBuilder();

        // Only a Connection: close header is sent; this method takes no caller headers.
        Request request = new Request.Builder()
                .url(urlBuilder.build())
                .addHeader("Connection", "close")
                .build();

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                responseError(httpResponse, e.getLocalizedMessage());
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                ResponseBody body = response.body();
                // As in get, the status code is not checked, so an error page body is written to
                // the file like any other download.
                if (body != null) {
                    byte[] buffer = new byte[8192];
                    int read;
                    // FileOutputStream truncates outFile before the first write, and
                    // try-with-resources closes both streams on success and failure; data is
                    // copied in 8 KB chunks until read returns -1.
                    try (InputStream is = body.byteStream();
                         FileOutputStream fos = new FileOutputStream(outFile)) {
                        while ((read = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, read);
                        }
                        fos.flush();
                        // A successful download reports an empty JSON object, since the data is in
                        // the file rather than in the result.
                        if (httpResponse != null) {
                            httpResponse.onResponse(true, new JSONObject());
                        }
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                // Reached both when the body is null and when reading or writing throws, so this
                // one message covers either case; after a write error the file may hold only part
                // of the data.
                responseError(httpResponse, "empty byte data");
            }
        });
    }


    /**
     * Get error message if anything goes wrong about network request.
     *
     * @param errorData The json object with the error information.
     * @param key       The dictionary key of map.
     * @return String value.
     */
    public static String pullErrorMsg(JSONObject errorData, String key) {
        // opt returns null for a missing key, which falls through to the whole object's text; e.g.
        // {"error":"timeout"} with key error returns timeout, while {"error":5} returns the full
        // JSON text.
        Object errorMsg = errorData.opt(key);
        if (errorMsg instanceof JSONObject) {

            // A nested object is handed to Json.firstError, with the full JSON text of errorData
            // as the second argument.
            return Json.firstError((JSONObject) errorMsg, errorData.toString());
        } else if (errorMsg instanceof String) {
            return (String) errorMsg;
        }

        return errorData.toString();
    }


    @NonNull
    public static String urlEncode(@Nullable String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }

        try {
            // The text becomes bytes in the default charset and is read back as UTF-8, then
            // form-encoded, so spaces become + and reserved characters are percent-escaped, e.g.
            // "a b&c" gives "a+b%26c"; null, empty input or any exception yields an empty string.
            return URLEncoder.encode(new String(text.getBytes(), StandardCharsets.UTF_8), "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
