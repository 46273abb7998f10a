/*
 * Holds compile-time constants for Umeng: an app key and two secrets, followed by the channel name
 * strings used to label distribution sources.
 */
package cn.ixsarex.rights.sdk.utils

object TsaConfig {
    /**
     * As const val these are inlined into every caller at build time.
     */
    const val UMENG_APP_KEY = "YOUR_UMENG_APP_KEY"
    const val UMENG_MESSAGE_SECRET = "YOUR_UMENG_MESSAGE_SECRET"
    const val UMENG_MASTER_SECRET = "YOUR_UMENG_MASTER_SECRET"

    const val UMENG_APP_TSA = "tsa"
    const val UMENG_APP_GUANWANG = "guanwang"
    const val UMENG_APP_HUODONG = "HUODONG"
    const val UMENG_APP_H5 = "h5"
    const val UMENG_APP_MI = "xiaomi"
    const val UMENG_APP_HUAWEI = "huawei"
    const val UMENG_APP_OPPO = "oppo"
    const val UMENG_APP_VIVO = "vivo"
    const val UMENG_APP_STORE = "360store"
    const val UMENG_APP_TENCENT = "tencent"
    const val UMENG_APP_BAIDU = "baidu"
}
