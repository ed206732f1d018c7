package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for a Facebook sign-in result: the new access token. */
public class LoginResult {
    private final AccessToken accessToken;

    LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }
}
