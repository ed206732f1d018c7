/*
 * Holds one lazily created helper whose start() connects to the Play Install Referrer service.
 * When setup succeeds, it passes the referrer string to AppActivity under the Lua name
 * OnGoogleReferrerCallBack.
 */
package com.config.lb;

import android.app.Activity;
import android.os.RemoteException;
import android.util.Log;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.app.AppActivity;

public class GoogleReferrerHelper {
    private static GoogleReferrerHelper ins = null;

    public static GoogleReferrerHelper getIns() {
        if (ins == null) {
            ins = new GoogleReferrerHelper();
        }
        return ins;
    }

    /**
     * 读取 Google Play 安装来源, 回调给 Lua
     */
    public void start(Activity activity) {
        // A new client is built on each start() call and is ended in its own setup callback.
        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(activity).build();
        referrerClient.startConnection(new InstallReferrerStateListener() {
            @Override
            public void onInstallReferrerSetupFinished(int responseCode) {
                // Any other response code is only logged, and Lua is not called.
                if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
                    try {
                        String referrer = referrerClient.getInstallReferrer().getInstallReferrer();
                        AppActivity.callLuaGlobalFunctionWithStringGP("OnGoogleReferrerCallBack", referrer);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.d("GoogleReferrerHelper", "onInstallReferrerSetupFinished code = " + responseCode);
                }
                // This sits outside the if/else and the try, so the connection is closed whatever
                // the response was.
                referrerClient.endConnection();
            }

            @Override
            public void onInstallReferrerServiceDisconnected() {
            }
        });
    }
}
