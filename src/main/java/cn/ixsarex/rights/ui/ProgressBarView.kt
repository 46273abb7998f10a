/*
 * A full-width vertical LinearLayout that inflates progress_view into itself and sets its
 * progress_bar to indeterminate, giving a spinner with no progress value to update.
 */
package cn.ixsarex.rights.ui

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.taldavo.tsa.R

class ProgressBarView @JvmOverloads constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : LinearLayout(context, attributes, defStyleAttr) {
    init {
        inflate(context, R.layout.progress_view, this)
        isClickable = false
        // These params can be replaced by the ones a parent assigns when the view is added to it.
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        orientation = VERTICAL

        (findViewById<ProgressBar>(R.id.progress_bar)).apply {
            isIndeterminate = true
        }
    }
}
