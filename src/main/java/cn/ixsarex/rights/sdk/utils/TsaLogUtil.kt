package cn.ixsarex.rights.sdk.utils

import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.App

object TsaLogUtil {

    @JvmStatic
    fun addLog(event: String) {
        // Uses the application context, so events can be sent without an Activity.
        MobclickAgent.onEvent(App.context, event)
    }
}
