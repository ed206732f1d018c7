package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the AppsFlyer SDK (an ad attribution service, not rebuilt here): there is
 * nothing to start; each event is printed as one line, "af event NAME {values}", and kept
 * in order.
 */
public class AppsFlyerLib {
    private static AppsFlyerLib instance;
    private static final List<String> events = new ArrayList<>();

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    public void start(Context context, String devKey) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        String line = "af event " + eventName + " " + new TreeMap<>(eventValues);
        synchronized (events) {
            events.add(line);
        }
        System.out.println(line);
    }

    /** The events so far, oldest first. */
    public static List<String> getLoggedEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }
}
