// Stand-in for AMap location (com.amap.api.location). The served SDK's AMapLocationClient
// constructor declares `throws Exception`, which TsaLocationManager does not handle. A fix (the
// coordinates of an Android Location, its address, error code 0) or a failed fix (an error code).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    /** The location service could not be started. */
    public static final int ERROR_CODE_SERVICE_FAIL = 10;
    /** The app may not use the location. */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private final int errorCode;
    private final String errorInfo;
    private final String address;

    public AMapLocation(int errorCode, String errorInfo) {
        super("lbs");
        this.errorCode = errorCode;
        this.errorInfo = errorInfo;
        this.address = "";
    }

    public AMapLocation(Location fix, String address) {
        super(fix);
        this.errorCode = 0;
        this.errorInfo = "success";
        this.address = address;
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
        return address;
    }
}
