/*
 * Acts as a Stetho log redirector that reports nothing as loggable and writes any message it
 * receives to the Android error log under tag "tsa".
 */
package cn.ixsarex.rights.sdk.utils

import android.util.Log
import com.facebook.stetho.common.LogRedirector

class TsaLogger : LogRedirector.Logger {

    override fun isLoggable(tag: String?, priority: Int): Boolean {
        return false
    }

    override fun log(priority: Int, tag: String?, message: String?) {
        Log.e("tsa", message)
    }
}
