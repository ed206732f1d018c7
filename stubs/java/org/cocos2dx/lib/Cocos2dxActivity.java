package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt here).
 * There is no GL surface: the main thread plays the GL thread's part.
 */
public abstract class Cocos2dxActivity extends Activity {
    private final Handler glHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Cocos2dxHelper.init(this);
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
