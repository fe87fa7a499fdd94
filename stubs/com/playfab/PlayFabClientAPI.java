/*
 * Stand-in for PlayFab's client API (stubs/); PlayFab's server can't be had, so its work is done
 * here, in this process. Custom ids map to accounts made on first login, the title data comes
 * from title_data.json beside this file, a Google Play receipt is valid only when it is signed,
 * purchased and not used before, and each player event gets a new id. Every call but title data
 * needs the title id, and all but login a logged-in player.
 */
package com.playfab;

import com.playfab.PlayFabErrors.PlayFabErrorCode;

import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PlayFabClientAPI {
    /**
     * Accounts, login times and used receipts live only in these static fields, so they are gone
     * when the process ends, unlike PlayFab, which keeps them on its server.
     */
    private static final Map<String, String> sAccounts = new HashMap<>();
    private static final Map<String, Date> sLastLogin = new HashMap<>();
    private static final Set<String> sUsedReceipts = new HashSet<>();
    private static String sPlayFabId = null;

    private static <T> FutureTask<PlayFabErrors.PlayFabResult<T>> task(Callable<T> work) {
        return new FutureTask<>(() -> {
            PlayFabErrors.PlayFabResult<T> result = new PlayFabErrors.PlayFabResult<>();
            try {
                result.Result = work.call();
            } catch (Failure failure) {
                result.Error = failure.error;
            }
            return result;
        });
    }

    private static class Failure extends Exception {
        final PlayFabErrors.PlayFabError error = new PlayFabErrors.PlayFabError();

        Failure(int httpCode, PlayFabErrorCode code, String message) {
            super(message);
            error.httpCode = httpCode;
            error.httpStatus = code.name();
            error.pfErrorCode = code;
            error.errorMessage = message;
        }
    }

    private static synchronized void requireLogin() throws Failure {
        if (PlayFabSettings.TitleId == null || PlayFabSettings.TitleId.isEmpty()) {
            throw new Failure(400, PlayFabErrorCode.InvalidParams, "Must have PlayFabSettings.TitleId set to call this method");
        }
        if (sPlayFabId == null) {
            throw new Failure(401, PlayFabErrorCode.NotAuthenticated, "Must be logged in to call this method");
        }
    }

    public static FutureTask<PlayFabErrors.PlayFabResult<PlayFabClientModels.LoginResult>> LoginWithCustomIDAsync(
            PlayFabClientModels.LoginWithCustomIDRequest request) {
        return task(() -> {
            synchronized (PlayFabClientAPI.class) {
                if (PlayFabSettings.TitleId == null || PlayFabSettings.TitleId.isEmpty()) {
                    throw new Failure(400, PlayFabErrorCode.InvalidParams, "Must have PlayFabSettings.TitleId set to call this method");
                }
                if (request.CustomId == null || request.CustomId.isEmpty()) {
                    throw new Failure(400, PlayFabErrorCode.InvalidParams, "CustomId is required");
                }
                String playFabId = sAccounts.get(request.CustomId);
                boolean created = playFabId == null;
                if (created) {
                    if (!Boolean.TRUE.equals(request.CreateAccount)) {
                        throw new Failure(400, PlayFabErrorCode.AccountNotFound, "User not found");
                    }
                    playFabId = Long.toHexString(UUID.randomUUID().getMostSignificantBits()).toUpperCase();
                    sAccounts.put(request.CustomId, playFabId);
                }
                PlayFabClientModels.LoginResult result = new PlayFabClientModels.LoginResult();
                result.PlayFabId = playFabId;
                result.SessionTicket = playFabId + "-" + UUID.randomUUID();
                result.NewlyCreated = created;
                result.SettingsForUser = new PlayFabClientModels.UserSettings();
                Date now = new Date();
                result.LastLoginTime = created ? now : sLastLogin.get(playFabId);
                result.TreatmentAssignment = new PlayFabClientModels.TreatmentAssignment();
                sLastLogin.put(playFabId, now);
                sPlayFabId = playFabId;
                return result;
            }
        });
    }

    public static FutureTask<PlayFabErrors.PlayFabResult<PlayFabClientModels.GetTitleDataResult>> GetTitleDataAsync(
            PlayFabClientModels.GetTitleDataRequest request) {
        // Needs neither the title id nor a login here, where PlayFab's client API answers title
        // data only for a logged-in player's session.
        return task(() -> {
            InputStream in = PlayFabClientAPI.class.getResourceAsStream("title_data.json");
            JSONObject json = new JSONObject(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next());
            PlayFabClientModels.GetTitleDataResult result = new PlayFabClientModels.GetTitleDataResult();
            result.Data = new HashMap<>();
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (request.Keys == null || request.Keys.contains(key)) {
                    result.Data.put(key, json.getString(key));
                }
            }
            return result;
        });
    }

    public static FutureTask<PlayFabErrors.PlayFabResult<PlayFabClientModels.ValidateGooglePlayPurchaseResult>> ValidateGooglePlayPurchaseAsync(
            PlayFabClientModels.ValidateGooglePlayPurchaseRequest request) {
        return task(() -> {
            synchronized (PlayFabClientAPI.class) {
                requireLogin();
                JSONObject receipt;
                try {
                    receipt = new JSONObject(request.ReceiptJson);
                } catch (Exception e) {
                    throw new Failure(400, PlayFabErrorCode.InvalidReceipt, "Receipt is not JSON");
                }
                // Any non-empty signature passes, where PlayFab verifies it against the title's
                // Google Play license key.
                if (request.Signature == null || request.Signature.isEmpty() || receipt.optInt("purchaseState") != 1) {
                    throw new Failure(400, PlayFabErrorCode.InvalidReceipt, "Receipt is not signed or not paid");
                }
                if (!sUsedReceipts.add(receipt.optString("purchaseToken"))) {
                    throw new Failure(400, PlayFabErrorCode.ReceiptAlreadyUsed, "Receipt already used");
                }
                PlayFabClientModels.ValidateGooglePlayPurchaseResult result = new PlayFabClientModels.ValidateGooglePlayPurchaseResult();
                result.Fulfillments = new ArrayList<>(Collections.singletonList(receipt.optString("productId")));
                return result;
            }
        });
    }

    public static FutureTask<PlayFabErrors.PlayFabResult<PlayFabClientModels.WriteEventResponse>> WritePlayerEventAsync(
            PlayFabClientModels.WriteClientPlayerEventRequest request) {
        return task(() -> {
            requireLogin();
            if (request.EventName == null || request.EventName.isEmpty()) {
                throw new Failure(400, PlayFabErrorCode.InvalidParams, "EventName is required");
            }
            PlayFabClientModels.WriteEventResponse result = new PlayFabClientModels.WriteEventResponse();
            result.EventId = UUID.randomUUID().toString().replace("-", "");
            return result;
        });
    }
}
