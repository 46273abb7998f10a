// Stand-in for Umeng analytics (com.umeng.umsdk:common, MobclickAgent). The served AAR's classes
// have no stack-map frames, so the JVM under Robolectric rejects them (VerifyError). Events are
// not sent anywhere: they are only written to the local log while UMConfigure logging is on.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
        if (UMConfigure.isDebugLog()) {
            Log.d(TAG, "page collection mode " + mode);
        }
    }

    public static void onEvent(Context context, String eventId) {
        if (UMConfigure.isDebugLog()) {
            Log.d(TAG, "event " + eventId);
        }
    }

    public static void onEvent(Context context, String eventId, Map<String, ?> attributes) {
        if (UMConfigure.isDebugLog()) {
            Log.d(TAG, "event " + eventId + " " + attributes);
        }
    }
}
