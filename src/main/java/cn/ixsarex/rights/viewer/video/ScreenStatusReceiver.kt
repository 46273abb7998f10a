/*
 * Relays each received broadcast's action string to the single callback registered through
 * screenStatusReceiver.
 */
package cn.ixsarex.rights.viewer.video

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenStatusReceiver : BroadcastReceiver() {
    private var mScreenStatusCallBack: ScreenStatusCallBack? = null


    override fun onReceive(context: Context?, intent: Intent) {
        // A broadcast arriving before any callback is registered throws NullPointerException.
        if (mScreenStatusCallBack == null) throw NullPointerException()
        mScreenStatusCallBack!!.onScreenStatusChanged(intent.action)
    }


    interface ScreenStatusCallBack {
        fun onScreenStatusChanged(screenStatus: String?)
    }


    /**
     * A later call replaces the earlier callback.
     */
    fun screenStatusReceiver(screenStatusCallBack: ScreenStatusCallBack) {
        mScreenStatusCallBack = screenStatusCallBack
    }


}
