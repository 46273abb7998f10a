/*
 * Shows one recycle-bin evidence entry as a row with an icon, two titles, size and time texts, and
 * a collapsible bottom section. Clicks are reported to an optional listener. The layout is
 * inflated once in init, and either bind overload then fills it. The DataItem overload checks the
 * type and calls bind(item, false), so rows bound that way start collapsed. Each bind replaces the
 * arrow, bottom-section and body click handlers, so a reused view always reports its most recently
 * bound item.
 */
package cn.ixsarex.rights.viewer.recycle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.utils.Tools

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R

class RecoverableItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val recoverableItemListener: RecoverableItemListener? = null
) : RelativeLayout(context, attributeSet, defStyleAttr), BindableView {

    interface RecoverableItemListener {
        fun onRecoveryClick(recycleEvidenceItem: RecycleEvidenceItem)
        fun onItemClick(recycleEvidenceItem: RecycleEvidenceItem)
    }

    private var recycleEvidenceItem: RecycleEvidenceItem? = null

    init {
        View.inflate(context, R.layout.recoverable_item_view, this)
        // Full width and content height are applied even when the row is added without params of
        // its own.
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        this.layoutParams = layoutParams
    }

    private fun expandBottomLayout(expand: Boolean) {
        // The arrow icon and the section's visibility are always changed together so they match.
        // GONE removes the section from layout instead of only hiding it.
        findViewById<ImageButton>(R.id.arrow_image_button).setImageResource(if (expand) R.mipmap.shouqi else R.mipmap.xiala)
        val bottomLayout: LinearLayout = this.findViewById(R.id.bottom_layout)
        bottomLayout.visibility = if (expand) View.VISIBLE else View.GONE
    }

    fun bind(recycleEvidenceItem: RecycleEvidenceItem, expandBottomLayout: Boolean) {
        this.recycleEvidenceItem = recycleEvidenceItem
        expandBottomLayout(expandBottomLayout)

        // ic_camera is the default, so any businessType not listed below keeps the camera icon.
        var resId = R.mipmap.ic_camera
        when (recycleEvidenceItem.businessType) {
            "GUARD_TAKE_PHOTO" -> {
                resId = R.mipmap.ic_camera
            }

            "GUARD_RECORD_SCREEN" -> {
                resId = R.mipmap.ic_phone_record_screen
            }

            "GUARD_RECORD_AUDIO" -> {
                resId = R.mipmap.ic_radio
            }

            "GUARD_RECORD_VIDEO" -> {
                resId = R.mipmap.ic_video
            }

            "GUARD_EVIDENCE_WEBPAGE" -> {
                resId = R.mipmap.ic_phone_webpage
            }
        }
        findViewById<ImageView>(R.id.cover_image_view).setImageResource(resId)
        findViewById<TextView>(R.id.title_text_view).text = recycleEvidenceItem.remarkName
        findViewById<TextView>(R.id.title_text_view_name).text = recycleEvidenceItem.fileName
        findViewById<TextView>(R.id.file_size_text_view).text = recycleEvidenceItem.proofSize
        findViewById<TextView>(R.id.last_time).text = Tools.getDay(recycleEvidenceItem.remainHour)

        // The toggle reads the current visibility: GONE expands and anything else collapses. The
        // expand argument of bind only sets the starting state.
        findViewById<ImageButton>(R.id.arrow_image_button).setOnClickListener {
            val bottomLayout: LinearLayout = this.findViewById(R.id.bottom_layout)
            expandBottomLayout(bottomLayout.visibility == View.GONE)
        }
        // The lambda captures this call's item, so recovery targets whatever was bound last.
        findViewById<LinearLayout>(R.id.bottom_layout).setOnClickListener {
            recoverableItemListener?.onRecoveryClick(recycleEvidenceItem)
        }
        findViewById<RelativeLayout>(R.id.body_layout).setOnClickListener {
            recoverableItemListener?.onItemClick(recycleEvidenceItem)
        }
    }

    override fun bind(dataItem: DataItem) {
        if (dataItem is RecycleEvidenceItem) {
            this.recycleEvidenceItem = dataItem
           bind(dataItem, false)
        } else {
            throw ClassCastException("The parameter is not of RecycleEvidenceItem type")
        }
    }
}
