// Stand-in for AMap location (com.amap.api.location). The served SDK's AMapLocationClient
// constructor declares `throws Exception`, which TsaLocationManager does not handle. Only failed
// fixes are produced: no coordinates, no address, and an error code.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** The location service could not be started. */
    public static final int ERROR_CODE_SERVICE_FAIL = 10;

    private final int errorCode;
    private final String errorInfo;

    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public int getLocationType() {
        return 0;
    }

    public String getAddress() {
        return "";
    }
}
