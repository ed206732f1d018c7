package console;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.app.AppActivity;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.time.Duration;

/**
 * The start (stubs/run): launches the app under Robolectric as Android does and plays the
 * game's Lua side. Each line of standard input is one call, "Name arg arg ...", of
 * AppActivity's public static method of that name ("" stands for an empty string); a
 * returned value prints as "= value", each Lua callback as "lua: Name(arg)", and "--" ends
 * the call's output. Before the "--" comes what the app asked Android for during the call, as
 * Robolectric's shadows of the launched activity recorded it: "activity: " and each started
 * intent, "toast: " and the latest toast's text, "permissions: " and the permissions asked.
 * Robolectric's clock moves on 3 s between lines.
 */
@RunWith(RobolectricTestRunner.class)
public class LuaConsole {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LuaConsole.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ShadowActivity activity = shadowOf(Robolectric.buildActivity(AppActivity.class).setup().get());
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        waitUntilQuiet(mainLooper);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null) {
            if (line.trim().isEmpty()) {
                continue;
            }
            activity.clearNextStartedActivities();
            int toasts = ShadowToast.shownToastCount();
            ShadowActivity.PermissionsRequest permissions = activity.getLastRequestedPermission();
            try {
                call(line.trim().split("\\s+"));
            } catch (InvocationTargetException e) {
                System.out.println("! " + e.getCause());
            } catch (IllegalArgumentException e) {
                System.out.println("! " + e.getMessage());
            }
            waitUntilQuiet(mainLooper);
            for (Intent intent; (intent = activity.getNextStartedActivity()) != null; ) {
                System.out.println("activity: " + describe(intent));
            }
            if (ShadowToast.shownToastCount() > toasts) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            if (activity.getLastRequestedPermission() != permissions) {
                System.out.println("permissions: " + String.join(",", activity.getLastRequestedPermission().requestedPermissions));
            }
            System.out.println("--");
            mainLooper.idleFor(Duration.ofSeconds(3));
        }
    }

    private static void call(String[] words) throws ReflectiveOperationException {
        for (Method method : AppActivity.class.getMethods()) {
            if (method.getName().equals(words[0]) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == words.length - 1) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    String word = words[i + 1].equals("\"\"") ? "" : words[i + 1];
                    if (types[i] == int.class) {
                        args[i] = Integer.parseInt(word);
                    } else if (types[i] == boolean.class) {
                        args[i] = Boolean.parseBoolean(word);
                    } else {
                        args[i] = word;
                    }
                }
                Object value = method.invoke(null, args);
                if (method.getReturnType() != void.class) {
                    System.out.println("= " + value);
                }
                return;
            }
        }
        throw new IllegalArgumentException("no method " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    // toUri 不写出默认的 VIEW 动作, 也不写出选择器里要选的 intent
    private static String describe(Intent intent) {
        String text = (Intent.ACTION_VIEW.equals(intent.getAction()) ? Intent.ACTION_VIEW + " " : "") + intent.toUri(0);
        Intent chosen = intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        return chosen == null ? text : text + " -> " + describe(chosen);
    }

    // 主线程一秒没有新的任务、Lua 没有新的回调即为安静, 最多等 10 秒
    private static void waitUntilQuiet(ShadowLooper mainLooper) throws InterruptedException {
        long start = System.currentTimeMillis();
        long lastActivity = start;
        int luaCalls = Cocos2dxLuaJavaBridge.getCalls().size();
        while (System.currentTimeMillis() - lastActivity < 1000 && System.currentTimeMillis() - start < 10000) {
            if (!mainLooper.isIdle() || luaCalls != Cocos2dxLuaJavaBridge.getCalls().size()) {
                mainLooper.idle();
                luaCalls = Cocos2dxLuaJavaBridge.getCalls().size();
                lastActivity = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
    }
}
