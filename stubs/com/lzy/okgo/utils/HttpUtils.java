// Stand-in for OkGo 3.x com.lzy.okgo.utils.HttpUtils, written from this app's callers only.
package com.lzy.okgo.utils;

import android.os.Handler;
import android.os.Looper;

public final class HttpUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private HttpUtils() {
    }

    /** Runs at once when already on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            MAIN.post(runnable);
        }
    }
}
