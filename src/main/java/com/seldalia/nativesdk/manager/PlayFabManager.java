/*
 * Wraps the PlayFab client API behind one singleton with callback-style methods. init stores the
 * title ID and must come before loginWithId; a successful login sets a flag that
 * googlePlayPurchase and playerEvent require, while getTitleData checks neither flag. Each call
 * starts the SDK's FutureTask on a new thread and has runScheduled poll it every 10 ms,
 * turning the outcome into either a string map or a PFMError for the Callback. Results from
 * PlayFab therefore reach the callback on the polling executor's thread, not the main thread.
 */
package com.seldalia.nativesdk.manager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.playfab.PlayFabClientAPI;
import com.playfab.PlayFabClientModels;
import com.playfab.PlayFabErrors;
import com.playfab.PlayFabSettings;
import com.seldalia.nativesdk.lib.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PlayFabManager {

    /**
     * Both flags are static and only ever set to true here, so after one successful login isReady
     * stays true for the process.
     */
    private static boolean PF_INIT = false;
    private static boolean PF_LOGIN = false;

    private static volatile PlayFabManager sPlayFabManager = null;

    private PlayFabManager() {
    }

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * other threads.
     */
    public static PlayFabManager getInstance() {
        if (sPlayFabManager == null) {
            synchronized (PlayFabManager.class) {
                if (sPlayFabManager == null) {
                    sPlayFabManager = new PlayFabManager();
                }
            }
        }
        return sPlayFabManager;
    }

    /**
     * Flattened copy of a PlayFab error: code is the HTTP status, while id and name come from the
     * PlayFab error code.
     */
    public static class PFMError {
        public int code;
        public int id;
        public String name;
        public String message;
        public Map<String, List<String>> details;

        /**
         * Requires pfErrorCode to be set, since its id and name are read; errors built by
         * unknownError use Unknown.
         */
        public PFMError(@NonNull PlayFabErrors.PlayFabError error) {
            code = error.httpCode;
            id = error.pfErrorCode.id;
            name = error.pfErrorCode.name();
            message = error.errorMessage;
            details = error.errorDetails;
        }

        @NonNull
        @Override
        public String toString() {
            return "PFMError{" +
                    "code=" + code +
                    ", id=" + id +
                    ", name='" + name + '\'' +
                    ", message='" + message + '\'' +
                    ", details=" + details +
                    '}';
        }
    }

    public interface Callback {
        void onFinished(@Nullable Map<String, String> result, @Nullable PFMError error);
    }

    @NonNull
    private PlayFabErrors.PlayFabError unknownError(@Nullable String message) {
        PlayFabErrors.PlayFabError error = new PlayFabErrors.PlayFabError();
        error.pfErrorCode = PlayFabErrors.PlayFabErrorCode.Unknown;
        error.errorMessage = message;
        return error;
    }

    private interface ScheduledFinished<ResultT> {
        void onFinished(@Nullable ResultT result, @Nullable PlayFabErrors.PlayFabError error);
    }

    private final static int SCHEDULED_PERIOD_MS = 10;

    /**
     * Runs the task on its own thread and checks it from a single-thread scheduler every 10 ms;
     * the first check that finds it done shuts the scheduler down and calls finished once, with
     * exactly one of its two arguments non-null.
     */
    private <ResultT> void runScheduled(@NonNull FutureTask<PlayFabErrors.PlayFabResult<ResultT>> task, @NonNull ScheduledFinished<ResultT> finished) {
        new Thread(task).start();
        final ScheduledExecutorService s = Executors.newSingleThreadScheduledExecutor();
        s.scheduleAtFixedRate(() -> {
            if (task.isDone()) {
                s.shutdown();
                PlayFabErrors.PlayFabResult<ResultT> result = null;
                // Default message for the case where get returns without throwing but gives null.
                String msg = "result is null";
                try {
                    // get does not block here because isDone was true; a thrown exception's
                    // message replaces the default.
                    result = task.get();
                } catch (Exception e) {
                    msg = e.getLocalizedMessage();
                    e.printStackTrace();
                }
                if (result != null) {
                    if (result.Result != null) {
                        finished.onFinished(result.Result, null);
                    } else if (result.Error != null) {
                        finished.onFinished(null, result.Error);
                    } else {
                        // A PlayFab result with neither field set still becomes an Unknown error,
                        // so the caller always hears back.
                        finished.onFinished(null, unknownError("Result and Error both null"));
                    }
                } else {
                    finished.onFinished(null, unknownError(msg));
                }
            }
        }, 0, SCHEDULED_PERIOD_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * Only sets the global title ID and the init flag; it does no network work.
     */
    public void init(@NonNull String titleId) {
        PlayFabSettings.TitleId = titleId;
        PF_INIT = true;
    }

    /**
     * Logs in with a custom ID, creating the PlayFab account if none exists for it, and tags the
     * request with Platform=Android. Without init the callback gets an error at once on the
     * calling thread. On success PF_LOGIN is set and the map carries the session ticket, PlayFab
     * ID, the NewlyCreated flag, login time in epoch milliseconds and two more fields in string
     * form.
     */
    public void loginWithId(@NonNull String uuid, @NonNull Callback callback) {
        if (!PF_INIT) {
            callback.onFinished(null, new PFMError(unknownError("PlayFab not init.")));
            return;
        }

        PlayFabClientModels.LoginWithCustomIDRequest loginRequest = new PlayFabClientModels.LoginWithCustomIDRequest();
        loginRequest.CustomId = uuid;
        loginRequest.CustomTags = new HashMap<String, String>() {{
            put("Platform", "Android");
        }};
        loginRequest.CreateAccount = true;
        FutureTask<PlayFabErrors.PlayFabResult<PlayFabClientModels.LoginResult>> future = PlayFabClientAPI.LoginWithCustomIDAsync(loginRequest);
        // Only one of result and error is non-null here, so only one of the two branches runs.
        runScheduled(future, (result, error) -> {
            if (result != null) {
                PF_LOGIN = true;
                callback.onFinished(new HashMap<String, String>() {{
                    put("SessionTicket", result.SessionTicket);
                    put("PlayFabId", result.PlayFabId);
                    put("NewlyCreated", String.valueOf(result.NewlyCreated));
                    put("SettingsForUser", result.SettingsForUser.toString());
                    put("LastLoginTime", Long.toString(result.LastLoginTime.getTime()));
                    put("TreatmentAssignment", result.TreatmentAssignment.toString());
                }}, null);
            }
            if (error != null) {
                Util.log(formatPlayFabError(error));
                callback.onFinished(null, new PFMError(error));
            }
        });
    }

    public boolean isReady() {
        return PF_LOGIN;
    }

    /**
     * Calls PlayFab without checking either flag; on success the whole title data map is returned
     * in its string form under the key "remote".
     */
    public void getTitleData(@NonNull Callback callback) {
        PlayFabClientModels.GetTitleDataRequest getTitleData = new PlayFabClientModels.GetTitleDataRequest();
        FutureTask<PlayFabErrors.PlayFabResult<PlayFabClientModels.GetTitleDataResult>> future = PlayFabClientAPI.GetTitleDataAsync(getTitleData);
        runScheduled(future, (result, error) -> {
            if (error != null) {
                Util.log(formatPlayFabError(error));
                callback.onFinished(null, new PFMError(error));
                return;
            }
            if (result != null) {
                callback.onFinished(new HashMap<String, String>() {{
                    put("remote", result.Data.toString());
                }}, null);
            }
        });
    }

    /**
     * Asks PlayFab to validate a Google Play receipt and its signature; needs a prior login.
     * Success is signalled with an empty map, and the fulfillments are only logged.
     */
    public void googlePlayPurchase(@NonNull String currencyCode, long purchasePrice, @NonNull String receiptJson, @NonNull String signature, @NonNull Callback callback) {
        if (!PF_LOGIN) {
            callback.onFinished(null, new PFMError(unknownError("PlayFab not login.")));
            return;
        }

        PlayFabClientModels.ValidateGooglePlayPurchaseRequest purchase = new PlayFabClientModels.ValidateGooglePlayPurchaseRequest();
        purchase.CurrencyCode = currencyCode;
        purchase.PurchasePrice = purchasePrice;
        purchase.ReceiptJson = receiptJson;
        purchase.Signature = signature;
        FutureTask<PlayFabErrors.PlayFabResult<PlayFabClientModels.ValidateGooglePlayPurchaseResult>> future = PlayFabClientAPI.ValidateGooglePlayPurchaseAsync(purchase);
        runScheduled(future, (result, error) -> {
            if (result != null) {
                Util.log("Validation successful: " + result.Fulfillments.toString());
                callback.onFinished(new HashMap<>(), null);
            }
            if (error != null) {
                Util.log(formatPlayFabError(error));
                callback.onFinished(null, new PFMError(error));
            }
        });
    }

    /**
     * Writes a named player event with an optional body; needs a prior login. On success the map
     * holds the new event's ID under "EventId".
     */
    public void playerEvent(@NonNull String name, @Nullable Map<String, Object> body, @NonNull Callback callback) {
        if (!PF_LOGIN) {
            callback.onFinished(null, new PFMError(unknownError("PlayFab not login.")));
            return;
        }
        PlayFabClientModels.WriteClientPlayerEventRequest request = new PlayFabClientModels.WriteClientPlayerEventRequest();
        request.EventName = name;
        request.Body = body;
        FutureTask<PlayFabErrors.PlayFabResult<PlayFabClientModels.WriteEventResponse>> future = PlayFabClientAPI.WritePlayerEventAsync(request);
        runScheduled(future, (result, error) -> {
            if (result != null) {
                callback.onFinished(new HashMap<String, String>() {{
                    put("EventId", result.EventId.toString());
                }}, null);
            }
            if (error != null) {
                Util.log(formatPlayFabError(error));
                callback.onFinished(null, new PFMError(error));
            }
        });
    }

    @Nullable
    private static String formatPlayFabError(@Nullable PlayFabErrors.PlayFabError e) {
        if (e == null) {
            return null;
        }
        StringBuilder error = new StringBuilder();
        if (e.errorMessage != null) {
            error.append("errorMessage: " + e.errorMessage + " pfErrorCode.id: " + e.pfErrorCode.id + " pfErrorCode.name: " + e.pfErrorCode.name() + " httpCode: " + e.httpCode);
        }
        if (e.errorDetails != null) {
            for (Map.Entry<String, List<String>> entry : e.errorDetails.entrySet()) {
                for (String message : entry.getValue()) {
                    error.append("\nkey: " + entry.getKey() + " message: " + message + " pfErrorCode.id: " + e.pfErrorCode.id);
                }
            }
        }
        return error.toString();
    }

}
