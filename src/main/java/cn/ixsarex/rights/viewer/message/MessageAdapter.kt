/*
 * Feeds a list of Message objects into a RecyclerView built on LoadingAdapter, choosing a text
 * view or a card view for each message kind. bind replaces the list and bindNext appends a page to
 * it, and both redraw every row. getChildItemViewType picks a view type from the message kind,
 * onCreateChildViewHolder turns that type into a view, and onBindChildViewHolder hands the message
 * at that index to the view through BindableView.
 */
package cn.ixsarex.rights.viewer.message

import android.view.View
import android.view.ViewGroup
import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.core.utils.LoadingAdapter
import cn.ixsarex.rights.sdk.models.Message
import cn.ixsarex.rights.sdk.models.MessageKind
import cn.ixsarex.rights.viewer.message.view.MessageItemView
import cn.ixsarex.rights.viewer.message.view.MessageTextView
import androidx.recyclerview.widget.RecyclerView

class MessageAdapter @JvmOverloads constructor(private val messageItemListener: MessageItemView.MessageItemListener? = null) : LoadingAdapter() {
    private var messages: MutableList<Message> = mutableListOf()

    /**
     * Keeps the caller's list object itself, not a copy, so a later bindNext appends into that
     * same list.
     */
    fun bind(items: MutableList<Message>) {
        this.messages = items
        notifyDataSetChanged()
    }

    fun bindNext(items: MutableList<Message>) {
        this.messages.addAll(items)
        notifyDataSetChanged()
    }

    override fun getChildItemCount(): Int {
        return this.messages.size
    }

    override fun getChildItemViewType(position: Int): Int {
        // Any kind other than TEXT or CARD maps to -1, which onCreateChildViewHolder rejects by
        // throwing a RuntimeException.
        return when (messages[position].kind) {
            MessageKind.TEXT -> MESSAGE_TEXT_VIEW_TYPE
            MessageKind.CARD -> MESSAGE_CARD_VIEW_TYPE
            else -> INVALID_ITEM_TYPE
        }
    }

    override fun onBindChildViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // A view that does not implement BindableView is left unbound and shows no message data.
        val bindableView = holder.itemView as? BindableView
        bindableView?.bind(messages[position])
    }

    override fun onCreateChildViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout: View
        layout = when (viewType) {
            MESSAGE_TEXT_VIEW_TYPE -> MessageTextView(parent.context)
            MESSAGE_CARD_VIEW_TYPE -> MessageItemView(parent.context, messageItemListener = messageItemListener)
            else -> throw RuntimeException("Invalid viewType in MessageAdapter.onCreateViewHolder")
        }
        return MessageViewHolder(layout)
    }

    class MessageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    companion object {
        private const val INVALID_ITEM_TYPE = -1
        private const val MESSAGE_TEXT_VIEW_TYPE = 2
        private const val MESSAGE_CARD_VIEW_TYPE = 3
    }
}
