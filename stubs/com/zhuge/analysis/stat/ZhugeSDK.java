// Stand-in for Zhuge analytics (com.zhuge.analysis), which Maven Central does not serve. Events
// are not sent anywhere; they are only written to the local log.
package com.zhuge.analysis.stat;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class ZhugeSDK {

    private static final String TAG = "ZhugeSDK";
    private static final ZhugeSDK INSTANCE = new ZhugeSDK();

    public static ZhugeSDK getInstance() {
        return INSTANCE;
    }

    public void track(Context context, String eventName) {
        Log.d(TAG, "track " + eventName);
    }

    public void track(Context context, String eventName, JSONObject properties) {
        Log.d(TAG, "track " + eventName + " " + properties);
    }

    public void initWithParam(Context context, ZhugeParam param) {
        Log.d(TAG, "init " + param.appKey + " " + param.appChannel);
    }

    public void openLog() {
    }

    public void openDebug() {
    }

    public void openAutoTrack() {
    }

    public void flush(Context context) {
    }

    public void startTrack(String eventName) {
        Log.d(TAG, "start " + eventName);
    }

    public void endTrack(String eventName, JSONObject properties) {
        Log.d(TAG, "end " + eventName + " " + properties);
    }
}
