/*
 * Stateless singleton Runnable that calls exit() on the MyApplication instance when run.
 */
package cn.ixsarex.rights.viewer.main

import com.taldavo.tsa.MyApplication

internal object ExitAppRunnable : Runnable {
    override fun run() {
        MyApplication.getInstance().exit()
    }
}
