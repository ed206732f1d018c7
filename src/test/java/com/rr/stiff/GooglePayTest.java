/*
 * Runs AppActivity.GPay as Lua would, with each test choosing the next purchase-flow response
 * through BillingClient.setNextFlowResponse, and checks the outcome: a failure reason passed to
 * Lua, or a paid order posted, with its signature, to the callback URL. When that post fails the
 * app sends it again, which the last test shows by bringing a server up on the refused port.
 */
package com.rr.stiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import accountserver.AccountServer;

import com.android.billingclient.api.BillingClient;
import com.app.AppActivity;

import module.com.http.SignTokenBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** GPay as Lua calls it, through the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest extends AppHarness {

    /** Waits up to 10 s for done, Robolectric's clock running on. */
    private static void awaitUntil(BooleanSupplier done) throws InterruptedException {
        // The deadline is wall time, while each pass advances Robolectric's clock by 1 s so
        // delayed work comes due; on timeout it returns quietly and leaves the failure to the
        // caller's assertions.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
    }

    @Test
    public void unpaidFlowTellsLuaItWasCancelled() throws Exception {
        // With no response set, the flow ends as a cancel and Lua hears "cancel".
        AppActivity.GPay("coins_100", "order1", "http://127.0.0.1:1/pay");

        assertEquals("OnGooPayFailedCallBack(cancel)", nextLua());
    }

    @Test
    public void otherResponseCodeReachesLua() throws Exception {
        // Any other response code, 6 here, reaches Lua as its number.
        BillingClient.setNextFlowResponse(6);
        AppActivity.GPay("coins_100", "order2", "http://127.0.0.1:1/pay");

        assertEquals("OnGooPayFailedCallBack(6)", nextLua());
    }

    @Test
    public void paidPurchaseIsConsumedAndItsOrderSentToTheCallback() throws Exception {
        AccountServer server = new AccountServer(0);
        server.start();
        try {
            BillingClient.setNextFlowResponse(BillingClient.BillingResponseCode.OK);
            AppActivity.GPay("coins_500", "order3", server.getUrl() + "pay");

            // The order reaches the server some time after GPay returns, so the test waits for it.
            awaitUntil(() -> !server.getOrders().isEmpty());
            List<Map<String, String>> orders = server.getOrders();
            assertEquals(1, orders.size());
            Map<String, String> order = orders.get(0);
            assertEquals("order3", order.get("orderId"));
            assertEquals("coins_500", order.get("productId"));
            assertEquals("com.rr.stiff", order.get("packageName"));
            // The package name is the app's own; the purchase token comes from the billing client
            // and is only checked to be non-empty.
            assertTrue(order.get("purchaseToken").length() > 0);
            // signed over each parameter once
            ArrayList<String> signed = new ArrayList<>(order.keySet());
            signed.remove("_sign");
            // _sign covers every other posted parameter; SignTokenBuilder recomputes it from the
            // received values with _sign removed.
            assertEquals(SignTokenBuilder.getTestToken(signed, order), order.get("_sign"));
            // A successful purchase and post send Lua nothing.
            assertLuaQuiet();
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedOrderCallbackIsSentAgain() throws Exception {
        // Starting and then stopping a server yields a URL whose port now refuses connections, so
        // the first post fails.
        AccountServer down = new AccountServer(0);
        String url = down.getUrl() + "pay";
        down.start();
        down.stop();
        BillingClient.setNextFlowResponse(BillingClient.BillingResponseCode.OK);
        AppActivity.GPay("coins_500", "order4", url);
        // The failed post is logged under the tag GPCallBack------- with the message OnFailed.
        awaitUntil(() -> !ShadowLog.getLogsForTag("GPCallBack-------").isEmpty());
        assertEquals("OnFailed", ShadowLog.getLogsForTag("GPCallBack-------").get(0).msg);

        // A new server on the same port then receives the order, showing the app sends it again
        // after a failure.
        AccountServer server = new AccountServer(URI.create(url).getPort());
        server.start();
        try {
            awaitUntil(() -> !server.getOrders().isEmpty());
            List<Map<String, String>> orders = server.getOrders();
            assertEquals(1, orders.size());
            assertEquals("order4", orders.get(0).get("orderId"));
        } finally {
            server.stop();
        }
    }
}
