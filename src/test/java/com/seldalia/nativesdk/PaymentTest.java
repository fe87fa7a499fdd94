/*
 * Checks the payment, catalog, backend, remote config and event calls of NativeManager. Answers
 * are gathered as "code result" strings, and next() reads them in arrival order, running the main
 * looper until one comes. Purchases stay unpaid unless PaidBilling.set(true) is called. The paid
 * test resets that switch in a finally block, so later tests see unpaid flows again. Tests that
 * need PlayFabManager wait for isReady() first.
 */
package com.seldalia.nativesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.PaidBilling;
import com.seldalia.nativesdk.manager.PlayFabManager;
import com.seldalia.nativesdk.manager.SeldaLiaManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

public class PaymentTest extends HostTest {

    private final List<String> answers = new ArrayList<>();

    private void answer(int code, String result) {
        answers.add(code + " " + result);
    }

    /**
     * List answers are printed with List.toString, for example "0 [coins_100, coins_500, no_ads]".
     */
    private void answer(int code, List<String> result) {
        answers.add(code + " " + result);
    }

    private String next() throws InterruptedException {
        await(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    @Test
    public void payReadyOnceConnected() throws InterruptedException {
        // Before the billing connection completes, payReady is false and payReadyAsync answers
        // REQUEST_FAIL. onReady then answers 0 with an empty result, and after that payReady is
        // true.
        NativeManager.init(activity);
        assertFalse(NativeManager.payReady());
        NativeManager.payReadyAsync(this::answer);
        NativeManager.onReady(this::answer);
        assertEquals(SeldaLiaManager.REQUEST_FAIL + " false", next());
        assertEquals("0 ", next());
        assertTrue(NativeManager.payReady());
        NativeManager.payReadyAsync(this::answer);
        assertEquals("0 true", next());
    }

    @Test
    public void catalogListsTheAskedProducts() throws Exception {
        // The id list is split at commas and trimmed, and unknown ids are dropped, so only
        // coins_100 and no_ads appear.
        NativeManager.getCatalogAsync("coins_100, no_ads,unknown", this::answer);
        String catalog = next();
        assertTrue(catalog.startsWith("0 [{"));
        assertTrue(catalog.contains("\"productId\":\"coins_100\"") && catalog.contains("\"productId\":\"no_ads\""));
        assertFalse(catalog.contains("coins_500"));
        NativeManager.getProductsAsync("coins_500", this::answer);
        assertTrue(next().matches("0 \\[\\{\"productId\":\"coins_500\".*}]"));
    }

    @Test
    public void unpaidPurchaseEndsInItsListenerAndNothingIsOwned() throws InterruptedException {
        // An unpaid purchase answers 1 "not paid", and an unknown product answers INVALID_ARGUMENT
        // with the id in a list. The finish listener, registered afterwards, still receives the
        // earlier result as a JSON string inside a list.
        NativeManager.paymentAsync("coins_100", this::answer);
        assertEquals("1 not paid", next());
        NativeManager.purchaseAsync("missing", this::answer);
        assertEquals(SeldaLiaManager.INVALID_ARGUMENT + " [no product missing]", next());
        NativeManager.onPaymentFinish(this::answer);
        assertEquals("0 [\"{\\\"code\\\":1,\\\"result\\\":\\\"not paid\\\"}\"]", next());
        NativeManager.getPurchasesAsync(this::answer);
        NativeManager.getPurchasesHistoryAsync(this::answer);
        // Nothing is owned, so both purchase lists are empty, and consuming an unknown token
        // answers 8 with the token.
        NativeManager.consumeAsync("unknown-token", this::answer);
        assertEquals("0 []", next());
        assertEquals("0 []", next());
        assertEquals("8 unknown-token", next());
    }

    @Test
    public void backendListsProductsAndPurchases() throws InterruptedException {
        // The backend answers its product ids as a list.
        NativeManager.apiProductsAsync(this::answer);
        assertEquals("0 [coins_100, coins_500, no_ads]", next());
        NativeManager.apiPurchaseAsync(this::answer);
        assertTrue(next().startsWith("0 ["));
    }

    @Test
    public void paidPurchaseIsValidatedRecordedAndConsumed() throws Exception {
        // The test waits for PlayFabManager to be ready before paying.
        await(() -> PlayFabManager.getInstance().isReady());
        PaidBilling.set(true);
        try {
            NativeManager.paymentAsync("no_ads", this::answer);
            String paid = next();
            assertTrue(paid.startsWith("0 {"));
            // Everything after the "0 " prefix is the purchase JSON, from which the token is
            // taken.
            JSONObject receipt = new JSONObject(paid.substring(2));
            assertEquals("no_ads", receipt.getString("productId"));
            String token = receipt.getString("purchaseToken");
            NativeManager.getPurchaseAsync(this::answer);
            assertTrue(next().contains(token));
            // The backend may record the purchase after the payment answers, so the test polls up
            // to 20 times. The callback adds an answer only once the listed purchases contain the
            // token, and every other reply is ignored.
            for (int i = 0; i < 20 && answers.isEmpty(); i++) {
                NativeManager.apiPurchaseAsync((code, result) -> {
                    if (result.toString().contains(token)) {
                        answer(code, "recorded");
                    }
                });
                await(() -> !answers.isEmpty());
            }
            assertEquals("0 recorded", next());
            // Consuming answers the token, after which no purchase is owned.
            NativeManager.consumePurchaseAsync(token, this::answer);
            assertEquals("0 " + token, next());
            NativeManager.getPurchasesAsync(this::answer);
            assertEquals("0 []", next());
        } finally {
            PaidBilling.set(false);
        }
    }

    @Test
    public void remoteConfigAnswersTheTitleData() throws Exception {
        // The title data comes back in key=value form, such as shop_enabled=true.
        NativeManager.remoteConfig(this::answer);
        String config = next();
        assertTrue(config.startsWith("0 {"));
        assertTrue(config.contains("shop_enabled=true"));
    }

    @Test
    public void eventsGetTheirIds() throws InterruptedException {
        await(() -> PlayFabManager.getInstance().isReady());
        // Each call logs a debug line under the NativeSDK tag once it has an event id, and the
        // test waits until both lines are present.
        NativeManager.logEvent("level_up", "3", "{\"level\":4}");
        NativeManager.setUserProperty("vip", "1");
        await(() -> eventLogs() == 2);
        assertEquals(2, eventLogs());
    }

    /**
     * Counts debug lines that name either call followed by a 32-digit lowercase hex EventId in
     * braces.
     */
    private static int eventLogs() {
        int found = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("NativeSDK")) {
            if (item.type == Log.DEBUG && item.msg.matches("(logEvent level_up|setUserProperty vip): \\{EventId=[0-9a-f]{32}}")) {
                found++;
            }
        }
        return found;
    }
}
