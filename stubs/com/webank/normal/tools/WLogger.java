// Stand-in for the WeBank SDK's logger (com.webank.normal), a vendor download that Maven Central does not serve.
package com.webank.normal.tools;

import android.util.Log;

public final class WLogger {

    private WLogger() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
