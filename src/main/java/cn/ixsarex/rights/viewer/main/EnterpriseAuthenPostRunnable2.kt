/*
 * Singleton Runnable, scheduled by the retry action, that posts
 * LoginSuccessdEvent("enterpriseauthen") on the default EventBus.
 */
package cn.ixsarex.rights.viewer.main

import cn.ixsarex.bean.LoginSuccessdEvent

import de.greenrobot.event.EventBus

internal object EnterpriseAuthenPostRunnable2 : Runnable {
    override fun run() {
        EventBus.getDefault().post(LoginSuccessdEvent("enterpriseauthen"))
    }
}
