/*
 * Calls AppActivity's tracking methods as Lua does: Facebook login against a local AccountServer,
 * Facebook and AppsFlyer event logging, and the install referrer. The Facebook device account and
 * the referrer answer are set through LoginManager and InstallReferrerClient before each call, and
 * events are read from each library's logged-event list.
 */
package com.rr.stiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import accountserver.AccountServer;

import com.android.installreferrer.api.InstallReferrerClient;
import com.app.AppActivity;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Facebook login and events, AppsFlyer events and the install referrer, as Lua calls them. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest extends AppHarness {
    /**
     * A Facebook login message: id, the fields 1.0 and 1000, an empty phone field, then 5 and 0.
     */
    private static final String FB_LOGGED_IN = "OnLoginCallBack\\(\\d+\\|1\\.0\\|1000\\|\\|5\\|0\\|\\w+\\)";

    /**
     * Tests read only the newest event, since the lists can already hold earlier ones such as the
     * app-open events.
     */
    private static String last(List<String> events) {
        return events.get(events.size() - 1);
    }

    @Test
    public void facebookLoginKeepsTheProfileAndLogsIn() throws Exception {
        AccountServer server = new AccountServer(0);
        server.start();
        try {
            AppActivity.setUrl(server.getUrl());
            AppActivity.InitSdk("1000", "vest");
            // Discards the init answer so the next read is the login result.
            nextLua();

            // With no device account and no kept profile, facebookLogin sends Lua nothing.
            LoginManager.setDeviceAccount(null, null, null, null);
            AppActivity.facebookLogin();
            assertLuaQuiet();

            LoginManager.setDeviceAccount("fb42", "Ravi", "ravi@example.com", "https://example.com/r.png");
            AppActivity.facebookLogin();
            String login = nextLua();
            assertTrue(login, login.matches(FB_LOGGED_IN));
            // The profile is kept as JSON under android_fbObject with id, name, email and icon.
            JSONObject kept = new JSONObject(Cocos2dxHelper.getStringForKey("android_fbObject", ""));
            assertEquals("fb42", kept.getString("id"));
            assertEquals("Ravi", kept.getString("name"));
            assertEquals("ravi@example.com", kept.getString("email"));
            assertEquals("https://example.com/r.png", kept.getString("icon"));

            // with a kept profile: straight to the account server, as the same user
            LoginManager.setDeviceAccount(null, null, null, null);
            // A kept profile is enough even with no device account, and the same id comes back,
            // compared through the text before the first '|'.
            AppActivity.facebookLogin();
            String again = nextLua();
            assertEquals(login.substring(0, login.indexOf('|')), again.substring(0, again.indexOf('|')));

            // a profile without an email field still logs in
            Cocos2dxHelper.setStringForKey("android_fbObject", "");
            // After the kept profile is cleared, a device account with no email still logs in, and
            // the email is kept as an empty string.
            LoginManager.setDeviceAccount("fb43", "Asha", null, "https://example.com/a.png");
            AppActivity.facebookLogin();
            String noEmail = nextLua();
            assertTrue(noEmail, noEmail.matches(FB_LOGGED_IN));
            assertEquals("", new JSONObject(Cocos2dxHelper.getStringForKey("android_fbObject", "")).getString("email"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void facebookEvents() {
        // A custom event name is logged as an achievement-unlocked event with the name as its
        // description.
        AppActivity.facebookTrackEvent("level_up");
        assertEquals("fb event fb_mobile_achievement_unlocked {fb_description=level_up}",
                last(AppEventsLogger.getLoggedEvents()));
        // A payment amount becomes an add-to-cart value as a double, with product content type and
        // INR currency.
        AppActivity.facebookPayTrackEvent(250);
        assertEquals("fb event fb_mobile_add_to_cart 250.0 {fb_content_type=product, fb_currency=INR}",
                last(AppEventsLogger.getLoggedEvents()));
    }

    @Test
    public void appsFlyerEventsCarryRevenueOnlyWhenThereIsSome() {
        // A revenue of 0 leaves the parameters empty; a positive one adds INR as currency and the
        // amount as revenue.
        AppActivity.afTrackEvent("af_login", 0);
        assertEquals("af event af_login {}", last(AppsFlyerLib.getLoggedEvents()));
        AppActivity.afTrackEvent("af_level", 30);
        assertEquals("af event af_level {af_currency=INR, af_revenue=30}", last(AppsFlyerLib.getLoggedEvents()));
        // afPayTrackEvent logs af_purchase with the amount as revenue and INR as currency.
        AppActivity.afPayTrackEvent(100);
        assertEquals("af event af_purchase {af_currency=INR, af_revenue=100}", last(AppsFlyerLib.getLoggedEvents()));
    }

    @Test
    public void installReferrerReachesLuaOnlyWhenPlayAnswersOk() throws Exception {
        AppActivity.GoogleReferrerEvent();
        // By default the referrer client answers OK, and the referrer string goes to Lua
        // unchanged.
        assertEquals("OnGoogleReferrerCallBack(utm_source=google-play&utm_medium=organic)", nextLua());

        // Answer code 2 is not OK, so nothing reaches Lua.
        InstallReferrerClient.setAnswer(2, "");
        try {
            AppActivity.GoogleReferrerEvent();
            assertLuaQuiet();
        } finally {
            // Puts back the OK answer and string the first call relied on, since it is set through
            // a static call and could carry into later tests.
            InstallReferrerClient.setAnswer(InstallReferrerClient.InstallReferrerResponse.OK,
                    "utm_source=google-play&utm_medium=organic");
        }
    }
}
