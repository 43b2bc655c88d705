/*
 * Reads the device's total RAM from ActivityManager.MemoryInfo and returns it boxed as a Long.
 */
package org.cocos2dx.lua.utils;

import android.app.ActivityManager;
import android.content.Context;

public class InvokeHelper {
    /**
     * The device's total RAM in bytes.
     */
    public static Long getTotalMemorySize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mi in place; until it runs, totalMem holds Java's default of 0.
        am.getMemoryInfo(mi);
        return mi.totalMem;
    }
}
