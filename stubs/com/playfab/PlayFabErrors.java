/*
 * Stand-in for PlayFab's error types (stubs/).
 */
package com.playfab;

import java.util.List;
import java.util.Map;

public class PlayFabErrors {
    /**
     * Holds seven codes, where the SDK's enum has hundreds.
     */
    public enum PlayFabErrorCode {
        Success(0),
        Unknown(1),
        InvalidParams(1000),
        AccountNotFound(1001),
        NotAuthenticated(1074),
        InvalidReceipt(1124),
        ReceiptAlreadyUsed(1125);

        public final int id;

        PlayFabErrorCode(int id) {
            this.id = id;
        }
    }

    public static class PlayFabError {
        public int httpCode;
        public String httpStatus;
        public PlayFabErrorCode pfErrorCode;
        public String errorMessage;
        public Map<String, List<String>> errorDetails;
    }

    public static class PlayFabResult<T> {
        public T Result;
        public PlayFabError Error;
    }
}
