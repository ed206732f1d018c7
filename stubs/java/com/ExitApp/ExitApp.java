package com.ExitApp;

import android.app.Activity;

/**
 * Stand-in for an outside library that nobody can name: it only keeps the activity it is
 * handed.
 */
public class ExitApp {
    private static Activity activity;

    public static void sync(Activity current) {
        activity = current;
    }
}
