/*
 * Shows a plain-text Message as a row with its creation time and its text. Unlike the card row, it
 * has no click handling.
 */
package cn.ixsarex.rights.viewer.message.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.Message
import cn.ixsarex.rights.sdk.utils.TsaDateUtil

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R

import kotlinx.android.synthetic.main.message_text_view.view.*

class MessageTextView @JvmOverloads constructor(context: Context,
                                                attributes: AttributeSet? = null,
                                                defStyleAttr: Int = 0) :
        RelativeLayout(context, attributes, defStyleAttr), BindableView {

    init {
        View.inflate(context, R.layout.message_text_view, this)
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun bind(dataItem: DataItem) {
        // Any DataItem that is not a Message throws ClassCastException.
        val message = dataItem as? Message ?: throw ClassCastException("The parameter is not of Message type")
        this.time_text_view.text = TsaDateUtil.calculateMessageTime(message.createdAt, resources)
        // Null content or text becomes an empty string, which clears text left from an earlier
        // bind.
        val content = message.content?.text ?: ""
        this.content_text_view.text = content
    }

}
