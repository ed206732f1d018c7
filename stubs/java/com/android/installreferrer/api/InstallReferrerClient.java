package com.android.installreferrer.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

/**
 * Stand-in for the Play Install Referrer client (Google Play is not rebuilt here). It
 * answers, on the main thread, what Play answers for an organic install, unless a test's
 * own call to setAnswer set another response or referrer.
 */
public class InstallReferrerClient {
    public static final class InstallReferrerResponse {
        public static final int OK = 0;
    }

    private static int response = InstallReferrerResponse.OK;
    private static String referrer = "utm_source=google-play&utm_medium=organic";

    private InstallReferrerClient() {
    }

    /** For tests only: what the service answers from now on. */
    public static void setAnswer(int responseCode, String installReferrer) {
        response = responseCode;
        referrer = installReferrer;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        public InstallReferrerClient build() {
            return new InstallReferrerClient();
        }
    }

    public void startConnection(InstallReferrerStateListener listener) {
        int answer = response;
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallReferrerSetupFinished(answer));
    }

    public ReferrerDetails getInstallReferrer() throws RemoteException {
        return new ReferrerDetails(referrer);
    }

    public void endConnection() {
    }
}
