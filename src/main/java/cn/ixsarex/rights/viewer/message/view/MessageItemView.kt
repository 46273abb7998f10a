/*
 * Shows one Message as a card row with its time, an optional cover image, an optional title and
 * the body text. Taps on the body layout go to an optional MessageItemListener. The click handler
 * is set once in init and reads the message from the latest bind, so bind must run before any
 * click because message is lateinit.
 */
package cn.ixsarex.rights.viewer.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.Message
import cn.ixsarex.rights.sdk.utils.TsaDateUtil
import cn.ixsarex.utils.LoadImage

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R

import kotlinx.android.synthetic.main.message_item_view.view.*

class MessageItemView @JvmOverloads constructor(context: Context,
                                                attributes: AttributeSet? = null,
                                                defStyleAttr: Int = 0,
                                                private val messageItemListener: MessageItemListener? = null)
    : RelativeLayout(context, attributes, defStyleAttr), BindableView {

    private lateinit var message: Message

    init {
        View.inflate(context, R.layout.message_item_view, this)
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)

        this.body_layout.setOnClickListener {
            messageItemListener?.onItemClick(this.message)
        }
    }

    override fun bind(dataItem: DataItem) {
        // A DataItem that is not a Message throws instead of being skipped.
        this.message = dataItem as? Message ?: throw ClassCastException("The parameter is not of Message type")
        this.time_text_view.text = TsaDateUtil.calculateMessageTime(this.message.createdAt, resources)
        val imageURLString = this.message.content?.card?.imageUrl
        // Hides the cover when the card has no image URL or an empty one, so the row collapses
        // without a blank image area.
        this.cover_image_view.visibility = if (imageURLString.isNullOrEmpty()) View.GONE else View.VISIBLE
        imageURLString?.let {
            LoadImage.displayImage(it, this.cover_image_view)
        }
        val title = this.message.content?.card?.title
        // The title is hidden when it is null or empty. The text is still reset to "", so a reused
        // view never shows an earlier title.
        this.title_text_view.visibility = if (title.isNullOrEmpty()) View.GONE else View.VISIBLE
        this.title_text_view.text = title ?: ""
        // A missing content, card or body shows as empty text, and the view stays visible.
        val description = this.message.content?.card?.body ?: ""
        this.description_text_view.text = description
    }

    interface MessageItemListener {
        fun onItemClick(message: Message)
    }
}
