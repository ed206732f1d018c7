package org.cocos2dx.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the engine's Lua-Java bridge: there is no Lua state here, so each call of a
 * Lua global function is printed as "lua: name(arg)" and kept, in order.
 */
public class Cocos2dxLuaJavaBridge {
    private static final List<String> calls = new ArrayList<>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        String call = luaFunctionName + "(" + value + ")";
        synchronized (calls) {
            calls.add(call);
        }
        System.out.println("lua: " + call);
        return 0;
    }

    /** The calls so far, oldest first, each as "name(arg)". */
    public static List<String> getCalls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }
}
