package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for a Facebook access token: it stands for the signed-in account, whose
 * profile (id, name, email, picture) the Graph API stand-in answers.
 */
public class AccessToken {
    private static AccessToken current;

    final JSONObject profile;

    public AccessToken(JSONObject profile) {
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
