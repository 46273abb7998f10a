/*
 * Shows a recycle-bin evidence entry in a simpler row with no recovery action or bottom section.
 * The row has an icon chosen by business type, two titles, and a line built from a fixed prefix
 * and the formatted createdAt. Body clicks go to an optional RecoverableNoItemListener. The layout
 * is inflated once in init. bind accepts only RecycleEvidenceItem and throws ClassCastException
 * for any other DataItem before touching a view.
 */
package cn.ixsarex.rights.viewer.recycle.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.utils.Tools

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R

class RecoverableNoItemView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val recoverableItemListener: RecoverableNoItemListener? = null
) : RelativeLayout(context, attributeSet, defStyleAttr), BindableView {

    /**
     * This lateinit field is set only in bind and read only there and in the click handler that
     * bind installs, so it is always assigned before use.
     */
    private  lateinit var recycleEvidenceItem: RecycleEvidenceItem

    init {
        View.inflate(context, R.layout.no_recoverable_item_view, this)
        val layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        this.layoutParams = layoutParams
    }

    override fun bind(dataItem: DataItem) {
        if (dataItem is RecycleEvidenceItem) {
            this.recycleEvidenceItem = dataItem

            // ic_camera stays as the icon for any businessType not matched below.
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
            // This view shows the fixed prefix plus createdAt passed through Tools.timeStamp2Date,
            // not a file size.
            findViewById<TextView>(R.id.file_size_text_view).text = "删除时间：" + Tools.timeStamp2Date(recycleEvidenceItem.createdAt)

            // The handler reads the field when clicked, so after a rebind it reports the newest
            // item. With no listener the click does nothing.
            findViewById<RelativeLayout>(R.id.body_layout).setOnClickListener {
                recoverableItemListener?.onItemClick(recycleEvidenceItem)
            }
        } else {
            throw ClassCastException("The parameter is not of RecycleEvidenceItem type")
        }
    }

    interface RecoverableNoItemListener {
        fun onItemClick(recycleEvidenceItem: RecycleEvidenceItem)
    }
}
