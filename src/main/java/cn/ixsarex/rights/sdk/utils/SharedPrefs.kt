/*
 * Holds a lazily created singleton that reads and writes values through SPUtils with App.context.
 * clearInvoice and clearUser write empty strings over stored entries. userId and isLogin read
 * stored values back with defaults.
 */
package cn.ixsarex.rights.sdk.utils

import cn.ixsarex.utils.SPUtils
import com.taldavo.tsa.App
import com.taldavo.tsa.R

class SharedPrefs private constructor() {

    companion object {
        @JvmStatic
        val sharedInstance: SharedPrefs by lazy { SharedInstanceHolder.sharedInstance }
    }

    fun clearInvoice() {
        // Each key comes from a string resource rather than a literal, so editing those resources
        // changes which entries get blanked.
        SPUtils.put(App.context, App.context.resources.getString(R.string.bank_name), "")
        SPUtils.put(App.context, App.context.resources.getString(R.string.account_name), "")
        SPUtils.put(App.context, App.context.resources.getString(R.string.address), "")
        SPUtils.put(App.context, App.context.resources.getString(R.string.phone), "")
        SPUtils.put(App.context, App.context.resources.getString(R.string.recipient_phone), "")
        SPUtils.put(App.context, App.context.resources.getString(R.string.recipient_name), "")
        SPUtils.put(App.context, App.context.resources.getString(R.string.recipient_address), "")
        SPUtils.put(App.context, App.context.resources.getString(R.string.postcode), "")
    }

    fun clearUser() {
        SPUtils.put(App.context, "customerId", "");
    }

    val userId: String
        get() {
        // A missing entry, or one that is not a String, yields an empty string.
        return SPUtils.get(App.context, "customerId", "") as? String ?: ""
    }

    val isLogin: Boolean
        get() {
        // The cast throws if a non-Boolean value is stored under this key.
        return SPUtils.get(App.context, "isLogin", false) as Boolean
    }

    private object SharedInstanceHolder {
        val sharedInstance = SharedPrefs()
    }
}
