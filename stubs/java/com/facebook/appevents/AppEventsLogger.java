package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Facebook's app events logger: each event is printed as one line,
 * "fb event NAME [VALUE] {params}", and kept in order.
 */
public class AppEventsLogger {
    private static final List<String> events = new ArrayList<>();

    private AppEventsLogger() {
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        log(eventName, parameters);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        log(eventName + " " + valueToSum, parameters);
    }

    private static void log(String event, Bundle parameters) {
        Map<String, Object> params = new TreeMap<>();
        for (String key : parameters.keySet()) {
            params.put(key, parameters.get(key));
        }
        String line = "fb event " + event + " " + params;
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
