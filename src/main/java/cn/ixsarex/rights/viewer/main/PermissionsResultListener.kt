/*
 * Permission callback that starts location updates on the shared TsaLocationManager when
 * permissions are granted.
 */
package cn.ixsarex.rights.viewer.main

import cn.ixsarex.utils.PermissionsUtils
import cn.ixsarex.utils.TsaLocationManager

class PermissionsResultListener : PermissionsUtils.IPermissionsResult {
    override fun passPermissons() {
        TsaLocationManager.getSharedInstance().startLocation()
    }

    /**
     * Denial is ignored, so no location updates start.
     */
    override fun forbitPermissons() {
    }
}
