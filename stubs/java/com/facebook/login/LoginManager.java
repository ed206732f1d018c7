package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Stand-in for Facebook's sign-in: it signs in the device's Facebook account, of which
 * there is none unless a test's own call to setDeviceAccount set one. None: the callback
 * hears onCancel(); one: the current access token is set and the callback hears onSuccess.
 */
public class LoginManager {
    private static LoginManager instance;
    private static JSONObject deviceAccount;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** For tests only: the Facebook account signed in on this device; a null id: none. */
    public static void setDeviceAccount(String id, String name, String email, String pictureUrl) throws JSONException {
        deviceAccount = id == null ? null : new JSONObject()
                .put("id", id)
                .put("name", name)
                .put("email", email)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        JSONObject account = deviceAccount;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                target.onCancel();
                return;
            }
            AccessToken token = new AccessToken(account);
            AccessToken.setCurrentAccessToken(token);
            target.onSuccess(new LoginResult(token));
        });
    }
}
