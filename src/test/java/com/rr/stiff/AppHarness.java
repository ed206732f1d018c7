package com.rr.stiff;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.app.AppActivity;

import module.com.config.LoginHelper;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Starts the app as Android does and reads what Lua hears, in order. */
public abstract class AppHarness {
    protected AppActivity activity;
    /**
     * Index of the next unread Lua call in the bridge's call list.
     */
    private int luaSeen;

    @Before
    public void startApp() throws ReflectiveOperationException {
        // a new process: no account helper, no last login time (Robolectric's clock starts again)
        LoginHelper.helper = null;
        // The last-login time is static and outlives the activity, so it is reset by reflection
        // for each test.
        Field lastLogin = AppActivity.class.getDeclaredField("time_loginByMobile");
        lastLogin.setAccessible(true);
        lastLogin.setLong(null, 0);
        // After the reset to 0, the clock moves on 3 s. Otherwise the first login would fall
        // within 2 s of that time and be dropped.
        advanceClock();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Calls recorded before this point, startup included, are skipped.
        luaSeen = Cocos2dxLuaJavaBridge.getCalls().size();
    }

    /** loginByMobile and phoneLogin drop calls under 2 s apart. */
    protected void advanceClock() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    /** The next Lua call, "Name(arg)", waiting 10 s at most. */
    protected String nextLua() throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline) {
            // Idling runs what was posted to the main looper. The sleep gives background threads
            // real time.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> calls = Cocos2dxLuaJavaBridge.getCalls();
            if (luaSeen < calls.size()) {
                return calls.get(luaSeen++);
            }
            Thread.sleep(10);
        }
        fail("Lua heard nothing");
        return null;
    }

    /** Lets the app settle and fails if Lua hears anything more. */
    protected void assertLuaQuiet() throws InterruptedException {
        // A real-time wait for background work before the final check. 300 ms is the only margin.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = Cocos2dxLuaJavaBridge.getCalls();
        if (luaSeen < calls.size()) {
            fail("Lua heard " + calls.subList(luaSeen, calls.size()));
        }
    }
}
