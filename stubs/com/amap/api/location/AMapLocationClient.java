// Stand-in for AMap location (com.amap.api.location). Its constructor declares `throws Exception`
// as the served SDK's does. Each
// startLocation reports, on the main thread and then at the option's interval until stopped, the newest fix Android's LocationManager holds (a run
// sets it, e.g. through Robolectric's ShadowLocationManager), or a failed fix when there is none
// (ERROR_CODE_SERVICE_FAIL) or the app may not locate (ERROR_CODE_FAILURE_LOCATION_PERMISSION).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable report = this::report;
    private final Context context;
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();

    public AMapLocationClient(Context context) throws Exception {
        this.context = context;
    }

    /** The SDK's privacy-consent calls; the stand-in sends nothing anywhere, so there is nothing to hold back. */
    public static void updatePrivacyShow(Context context, boolean shown, boolean contained) {
    }

    public static void updatePrivacyAgree(Context context, boolean agreed) {
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        mainHandler.post(report);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void report() {
        AMapLocationListener l = listener;
        if (l != null) {
            l.onLocationChanged(locate());
            if (!option.onceLocation) {
                mainHandler.postDelayed(report, option.interval);
            }
        }
    }

    private AMapLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        try {
            for (String provider : manager.getProviders(false)) {
                Location fix = manager.getLastKnownLocation(provider);
                if (fix != null && (newest == null || fix.getTime() > newest.getTime())) {
                    newest = fix;
                }
            }
        } catch (SecurityException e) {
            return new AMapLocation(AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION, "no location permission");
        }
        if (newest == null) {
            return new AMapLocation(AMapLocation.ERROR_CODE_SERVICE_FAIL, "no location fix");
        }
        String address = "";
        try {
            List<Address> found = new Geocoder(context).getFromLocation(newest.getLatitude(), newest.getLongitude(), 1);
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                address = found.get(0).getAddressLine(0);
            }
        } catch (IOException | RuntimeException e) {
            // no address for the fix: its coordinates stand for it below
        }
        if (address.isEmpty()) {
            address = String.format(Locale.ROOT, "%.6f, %.6f", newest.getLatitude(), newest.getLongitude());
        }
        return new AMapLocation(newest, address);
    }
}
