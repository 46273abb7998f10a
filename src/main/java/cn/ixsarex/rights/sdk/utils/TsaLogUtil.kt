package cn.ixsarex.rights.sdk.utils

import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.App
import com.zhuge.analysis.stat.ZhugeSDK

object TsaLogUtil {

    @JvmStatic
    fun addLog(event: String) {
        // Uses the application context, so events can be sent without an Activity.
        MobclickAgent.onEvent(App.context, event)
    }

    /** An event of the Zhuge analytics. */
    @JvmStatic
    fun addZhuGe(event: String) {
        ZhugeSDK.getInstance().track(App.context, event)
    }

    /** The environment check before a recording passed, for the evidence kind named. */
    @JvmStatic
    fun addZhuGeNetworkGO(title: String) {
        addZhuGe("$title-环境检测通过")
    }

    /** The environment check before a recording failed, for the evidence kind named. */
    @JvmStatic
    fun addZhuGeNetworkError(title: String) {
        addZhuGe("$title-环境检测未通过")
    }

    /** The apps the user chose to check the login of before a screen recording, one event each. */
    @JvmStatic
    fun addZhuGeScreenApp(wechat: Boolean, qq: Boolean, weibo: Boolean, taobao: Boolean, kuaishou: Boolean, douyin: Boolean) {
        val apps = linkedMapOf("微信" to wechat, "QQ" to qq, "微博" to weibo, "淘宝" to taobao, "快手" to kuaishou, "抖音" to douyin)
        for ((name, chosen) in apps) {
            if (chosen) {
                addZhuGe("录屏验真-$name")
            }
        }
    }
}
