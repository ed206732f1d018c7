package com.rr.stiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import accountserver.AccountServer;

import com.android.billingclient.api.BillingClient;
import com.app.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

/** GPay as Lua calls it, through the Play Billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class GooglePayTest extends AppHarness {

    @Test
    public void unpaidFlowTellsLuaItWasCancelled() throws Exception {
        AppActivity.GPay("coins_100", "order1", "http://127.0.0.1:1/pay");

        assertEquals("OnGooPayFailedCallBack(cancel)", nextLua());
    }

    @Test
    public void otherResponseCodeReachesLua() throws Exception {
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

            long deadline = System.currentTimeMillis() + 10000;
            while (server.getOrders().isEmpty() && System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            List<Map<String, String>> orders = server.getOrders();
            assertEquals(1, orders.size());
            assertEquals("order3", orders.get(0).get("orderId"));
            assertEquals("coins_500", orders.get(0).get("productId"));
            assertEquals("com.rr.stiff", orders.get(0).get("packageName"));
            assertTrue(orders.get(0).get("purchaseToken").length() > 0);
            assertLuaQuiet();
        } finally {
            server.stop();
        }
    }
}
