/*
 * Shows or hides the soft keyboard for a given view, using the InputMethodManager taken from the
 * app-wide context.
 */
package cn.ixsarex.rights.sdk.utils

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import com.taldavo.tsa.App

object KeyboardUtils {
    /**
     * 显示或隐藏软键盘
     * @param view 目标 view，为 null 时不处理
     * @param toggle 状态
     * @param flags 显示时使用的标志
     */
    @JvmStatic
    @JvmOverloads
    fun toggleKeyboard(view: View?, toggle: State, flags: Int = InputMethodManager.SHOW_IMPLICIT) {
        // A null view returns at once, so the input method service is never fetched.
        if (view == null) return
        val inputMethodManager =
            App.context
                .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        if (toggle == State.HIDE) {
            // Hiding always passes flags 0 and uses the view's window token; the flags argument
            // affects only showing.
            inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
        } else if (toggle == State.SHOW) {
            inputMethodManager.showSoftInput(view, flags)
        }
    }


    enum class State {
        SHOW,
        HIDE,
    }
}
