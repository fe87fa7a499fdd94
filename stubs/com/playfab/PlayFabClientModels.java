/*
 * Stand-in for PlayFab's client models (stubs/), with the fields PlayFabManager reads and writes.
 */
package com.playfab;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Each model carries only a subset of the SDK's fields; LoginResult, for one, lacks the entity
 * token and info payload that the SDK returns.
 */
public class PlayFabClientModels {
    public static class LoginWithCustomIDRequest {
        public String CustomId;
        public Map<String, String> CustomTags;
        public Boolean CreateAccount;
    }

    public static class UserSettings {
        public Boolean NeedsAttribution = false;
        public Boolean GatherDeviceInfo = true;
        public Boolean GatherFocusInfo = true;

        @Override
        public String toString() {
            return "{NeedsAttribution=" + NeedsAttribution + ", GatherDeviceInfo=" + GatherDeviceInfo
                    + ", GatherFocusInfo=" + GatherFocusInfo + "}";
        }
    }

    public static class TreatmentAssignment {
        public List<String> Variants = new ArrayList<>();
        public List<String> Variables = new ArrayList<>();

        @Override
        public String toString() {
            return "{Variants=" + Variants + ", Variables=" + Variables + "}";
        }
    }

    public static class LoginResult {
        public String SessionTicket;
        public String PlayFabId;
        public Boolean NewlyCreated;
        public UserSettings SettingsForUser;
        public Date LastLoginTime;
        public TreatmentAssignment TreatmentAssignment;
    }

    public static class GetTitleDataRequest {
        public List<String> Keys;
    }

    public static class GetTitleDataResult {
        public Map<String, String> Data;
    }

    public static class ValidateGooglePlayPurchaseRequest {
        public String CurrencyCode;
        public Long PurchasePrice;
        public String ReceiptJson;
        public String Signature;
    }

    public static class ValidateGooglePlayPurchaseResult {
        public List<String> Fulfillments;
    }

    public static class WriteClientPlayerEventRequest {
        public String EventName;
        public Map<String, Object> Body;
    }

    public static class WriteEventResponse {
        public String EventId;
    }
}
