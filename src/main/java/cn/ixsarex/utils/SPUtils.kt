package cn.ixsarex.utils

import android.content.Context
import android.content.SharedPreferences
import com.taldavo.tsa.MyApplication

/**
 * The app's key/value settings (login state, tokens, flags, cached regexes ...), kept in one
 * SharedPreferences file.
 *
 * A value is stored by its runtime type (String, Int, Boolean, Long, Float; anything else as its
 * text), and read back by the type of the default given, so `SPUtils[ctx, "isLogin", false]` is a
 * Boolean and `SPUtils.get(ctx, "access_token", "")` a String. A missing key, or one stored with
 * another type, reads as the default. Storing null removes the key.
 *
 * A null context falls back to the application context.
 */
object SPUtils {

    private const val FILE_NAME = "share_data"

    private fun preferences(context: Context?): SharedPreferences? {
        val ctx = context ?: MyApplication.getContext() ?: return null
        return ctx.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
    }

    @JvmStatic
    fun put(context: Context?, key: String, value: Any?) {
        val editor = preferences(context)?.edit() ?: return
        when (value) {
            null -> editor.remove(key)
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    @JvmStatic
    operator fun get(context: Context?, key: String, defaultObject: Any): Any {
        val sp = preferences(context) ?: return defaultObject
        if (!sp.contains(key)) {
            return defaultObject
        }
        return try {
            when (defaultObject) {
                is String -> sp.getString(key, defaultObject)
                is Int -> sp.getInt(key, defaultObject)
                is Boolean -> sp.getBoolean(key, defaultObject)
                is Long -> sp.getLong(key, defaultObject)
                is Float -> sp.getFloat(key, defaultObject)
                else -> sp.all[key] ?: defaultObject
            } ?: defaultObject
        } catch (e: ClassCastException) {
            defaultObject
        }
    }
}
