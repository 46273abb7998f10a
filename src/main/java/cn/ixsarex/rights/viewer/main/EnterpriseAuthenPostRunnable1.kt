/*
 * Singleton Runnable that posts LoginSuccessdEvent tagged "enterpriseauthen" on the default
 * EventBus each time it runs.
 */
package cn.ixsarex.rights.viewer.main

import cn.ixsarex.bean.LoginSuccessdEvent

import de.greenrobot.event.EventBus

internal object EnterpriseAuthenPostRunnable1 : Runnable {
    override fun run() {
        EventBus.getDefault().post(LoginSuccessdEvent("enterpriseauthen"))
    }
}
