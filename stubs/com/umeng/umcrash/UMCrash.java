// Stand-in for Umeng APM crash reporting (com.umeng.umsdk:apm, UMCrash). The served AAR loads only
// beside Umeng's common SDK, which the JVM under Robolectric rejects, and it ships native crash
// libraries. Custom logs go to the local log only; nothing is uploaded.
package com.umeng.umcrash;

import android.util.Log;

public class UMCrash {

    private static final String TAG = "UMCrash";

    public static void generateCustomLog(String message, String type) {
        Log.w(TAG, type + ": " + message);
    }

    public static void generateCustomLog(Throwable e, String type) {
        Log.w(TAG, type, e);
    }
}
