// Stand-in for AMap location (com.amap.api.location). The served SDK's AMapLocationClient
// constructor declares `throws Exception`, which TsaLocationManager does not handle.
package com.amap.api.location;

public interface AMapLocationListener {

    void onLocationChanged(AMapLocation location);
}
