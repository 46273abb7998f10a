/*
 * Draws one full-width row of the list popup, holding a title, a selection image and a divider.
 * bind restyles these children for one entry and is called again whenever the RecyclerView reuses
 * the row.
 */
package cn.ixsarex.rights.ui.popupwindow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import cn.ixsarex.rights.core.utils.MeasUtils
import com.taldavo.tsa.R
import kotlin.jvm.JvmOverloads

class PopupItemView @JvmOverloads
constructor(context: Context, attributes: AttributeSet? = null, defStyleAttr: Int = 0) :
    RelativeLayout(context, attributes, defStyleAttr) {

    init {
        View.inflate(context, R.layout.popup_item_view, this)
        // Gives each row the full width of its parent and a fixed height of 40 dp, converted to
        // pixels.
        layoutParams =
            RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MeasUtils.dpToPx(40f))
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
    }

    // Each call looks up the children again with findViewById. A selected row gets a blue title
    // and divider and a visible image. Other rows are grey and their image is GONE. The last row
    // hides its divider.
    fun bind(isSelect: Boolean, item: String, isLastItem: Boolean) {
        findViewById<TextView>(R.id.title_text_view).text = item
        findViewById<TextView>(R.id.title_text_view).setTextColor(
            ContextCompat.getColor(
                context,
                if (isSelect) R.color.primary_blue else R.color.primary_grey
            )
        )
        findViewById<ImageView>(R.id.selected_image_view).visibility =
            if (isSelect) View.VISIBLE else View.GONE

        findViewById<View>(R.id.line_view).setBackgroundColor(
            ContextCompat.getColor(
                context,
                if (isSelect) R.color.primary_blue else R.color.primary_grey
            )
        )
        findViewById<View>(R.id.line_view).visibility =
            if (isLastItem) View.GONE else View.VISIBLE
    }
}
