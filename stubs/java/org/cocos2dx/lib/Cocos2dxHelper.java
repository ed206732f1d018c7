/*
 * Each method uses the activity stored by init, which Cocos2dxActivity.onCreate calls, so init
 * must run first.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the Cocos2d-x engine's helper: the engine's writable folder and its
 * key-value store (UserDefault), kept in SharedPreferences.
 */
public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";
    private static Activity sActivity;

    public static void init(Activity activity) {
        sActivity = activity;
    }

    public static String getCocos2dxWritablePath() {
        return sActivity.getFilesDir().getAbsolutePath();
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    private static SharedPreferences prefs() {
        return sActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
