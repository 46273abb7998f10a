/*
 * Helpers for multi-window checks, the keyboard adjust mode and view backgrounds. Below Android N,
 * the portrait check returns false and the keyboard mode is left unchanged.
 */
package cn.ixsarex.rights.core.utils

import android.annotation.TargetApi
import android.app.Activity
import android.content.res.Configuration
import android.os.Build
import android.view.View
import android.view.WindowManager
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.taldavo.tsa.App

object ViewUtils {

    @TargetApi(Build.VERSION_CODES.N)
    fun isInMultiWindowPortraitMode(activity: Activity): Boolean {
        // The version check comes first, so isInMultiWindowMode is never called on older releases.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && activity.isInMultiWindowMode
                && activity.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
    }

    @TargetApi(Build.VERSION_CODES.N)
    fun setKeyboardAdjustModeInMultiWindow(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses pan in multi-window mode and resize otherwise.
            if (activity.isInMultiWindowMode) {
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            } else {
                activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            }
        }
    }

    fun setBackgroundColor(view: View, @ColorRes colorResId: Int) {
        // The color is resolved with App.context rather than the view's own context.
        val color = ContextCompat.getColor(App.context, colorResId)
        view.setBackgroundColor(color)
    }
}
