package org.cocos2dx.lib;

import java.util.HashMap;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Stand-in for the Cocos2d-x engine's Lua bridge. The engine and the game's Lua scripts are not in
 * this project: whoever plays the game's part puts its global functions in luaGlobalFunctions.
 */
public class Cocos2dxLuaJavaBridge {
    public static final Map<String, ToIntFunction<String>> luaGlobalFunctions = new HashMap<>();

    public static int callLuaGlobalFunctionWithString(String luaFunctionName, String value) {
        // A name with no function answers 0, as a missing Lua global does.
        ToIntFunction<String> function = luaGlobalFunctions.get(luaFunctionName);
        return function == null ? 0 : function.applyAsInt(value);
    }
}
