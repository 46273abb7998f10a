package cn.ixsarex.rights.core.utils

import android.content.res.Resources

object MeasUtils {

    /**
     * dp to pixels at the screen density, rounded to the nearest pixel.
     */
    fun dpToPx(dp: Float): Int {
        return (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
    }
}
