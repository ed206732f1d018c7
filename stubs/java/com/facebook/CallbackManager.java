package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager. The login stand-in answers its
 * callback itself, so no activity result is the SDK's.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
