/*
 * Starts AppsFlyer when the application is created and keeps the application in a static field.
 * The static helpers log AppsFlyer events through that field, so they need onCreate to have run.
 */
package org.cocos2dx.lua;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;

import java.util.Map;

public class MyApplication extends Application {
    private static final String AF_DEV_KEY = "YOUR_AF_DEV_KEY";
    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // AppsFlyer
        AppsFlyerLib.getInstance().start(this, AF_DEV_KEY);
    }

    public static void afTrackEvent(String eventName, Map<String, Object> eventValue) {
        AppsFlyerLib.getInstance().logEvent(instance, eventName, eventValue);
    }

    // 充值
    public static void afPayTrackEvent(Map<String, Object> eventValue) {
        // Purchases are logged under the fixed event name "af_purchase".
        AppsFlyerLib.getInstance().logEvent(instance, "af_purchase", eventValue);
    }
}
