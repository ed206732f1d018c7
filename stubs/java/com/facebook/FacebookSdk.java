package com.facebook;

/** Stand-in for the Facebook SDK's entry point: there is no SDK to start here. */
public class FacebookSdk {
    public static void setAutoInitEnabled(boolean enabled) {
    }

    public static void fullyInitialize() {
    }
}
