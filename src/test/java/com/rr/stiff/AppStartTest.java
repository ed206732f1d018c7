/*
 * Starts AppActivity the way the launcher would, through create, start and resume, and checks that
 * the manifest's MyApplication is the application and that opening the app logged an AppsFlyer
 * event and a Facebook event.
 */
package com.rr.stiff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.app.AppActivity;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lua.MyApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromTheManifestAndReportsTheOpening() {
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();

        assertTrue(controller.get().getApplication() instanceof MyApplication);
        assertTrue(controller.get().isResumed());
        // Only the most recent entries are checked, so events logged earlier in the same process
        // do not change the result.
        List<String> af = AppsFlyerLib.getLoggedEvents();
        assertEquals("af event af_app_opened {}", af.get(af.size() - 1));
        List<String> fb = AppEventsLogger.getLoggedEvents();
        assertEquals("fb event fb_mobile_achievement_unlocked {fb_description=app_opened}", fb.get(fb.size() - 1));
    }
}
