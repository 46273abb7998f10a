// Stand-in for AMap location (com.amap.api.location). The served SDK's AMapLocationClient
// constructor declares `throws Exception`, which TsaLocationManager does not handle. There is no
// location service here: each startLocation reports one failed fix (ERROR_CODE_SERVICE_FAIL) to
// the listener on the main thread, so the caller's no-fix handling runs.
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable reportFailure = this::reportFailure;
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(reportFailure);
        mainHandler.post(reportFailure);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(reportFailure);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void reportFailure() {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(new AMapLocation(AMapLocation.ERROR_CODE_SERVICE_FAIL, "location service not available (stand-in)"));
        }
    }
}
