package com.taldavo.tsa;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.AppOpsManager;
import android.content.Context;
import android.location.LocationManager;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.List;

/**
 * Robolectric shadow used by the tests and the start command (robolectric.properties): a LocationManager that
 * behaves as a device's does for test providers. Robolectric lets any app add them; a device throws
 * SecurityException unless the app op MOCK_LOCATION is allowed for the app (the developer option "select mock
 * location app"). A run allows it with ShadowAppOpsManager.setMode(OPSTR_MOCK_LOCATION, uid, package, MODE_ALLOWED).
 */
@Implements(LocationManager.class)
public class DeviceLocationManager extends ShadowLocationManager {

    @RealObject
    private LocationManager real;

    @Implementation
    protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell,
            boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing,
            int powerRequirement, int accuracy) {
        Context app = RuntimeEnvironment.getApplication();
        // the modes set for the op (the device's default for it is MODE_ERRORED)
        List<AppOpsManager.PackageOps> ops = app.getSystemService(AppOpsManager.class)
                .getPackagesForOps(new String[]{AppOpsManager.OPSTR_MOCK_LOCATION});
        boolean allowed = ops != null && ops.stream()
                .filter(p -> p.getUid() == Process.myUid() && app.getPackageName().equals(p.getPackageName()))
                .flatMap(p -> p.getOps().stream()).anyMatch(op -> op.getMode() == AppOpsManager.MODE_ALLOWED);
        if (!allowed) {
            throw new SecurityException(app.getPackageName() + " is not allowed to perform MOCK_LOCATION operations");
        }
        reflector(Real.class, real).addTestProvider(provider, requiresNetwork, requiresSatellite, requiresCell, hasMonetaryCost,
                supportsAltitude, supportsSpeed, supportsBearing, powerRequirement, accuracy);
    }

    @ForType(LocationManager.class)
    interface Real {
        @Direct
        void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite, boolean requiresCell,
                boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed, boolean supportsBearing,
                int powerRequirement, int accuracy);
    }
}
