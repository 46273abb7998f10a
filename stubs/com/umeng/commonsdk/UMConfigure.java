// Stand-in for Umeng's common SDK (com.umeng.umsdk:common, UMConfigure). The served AAR's classes
// have no stack-map frames, so the JVM under Robolectric rejects them (VerifyError). Nothing is
// set up and nothing is reported; the log switch is kept for the analytics stand-in.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static final int DEVICE_TYPE_PHONE = 1;

    private static volatile boolean logEnabled;

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setProcessEvent(boolean enable) {
    }

    public static void setLogEnabled(boolean enabled) {
        logEnabled = enabled;
    }

    public static boolean isDebugLog() {
        return logEnabled;
    }
}
