/*
 * Shows a full-width drop-down list of strings in a PopupWindow, highlighting the entry equal to
 * selectedStr and reporting a tapped entry to the listener. The init block inflates the layout and
 * attaches the inner adapter to a RecyclerView. The adapter builds one PopupItemView per string
 * and binds it with its selected and last-row flags. Each row's click handler reads listStr at the
 * holder's position, calls the listener and then dismisses the popup.
 */
package cn.ixsarex.rights.ui.popupwindow

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.taldavo.tsa.R
import kotlin.jvm.JvmOverloads

class ListPopupWindow @JvmOverloads
constructor(
    context: Context,
    attributes: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val selectedStr: String? = null,
    private val listStr: List<String> = listOf(),
    val listPopupWindowListener: ListPopupWindowListener? = null
) : PopupWindow(context, attributes, defStyleAttr) {

    // Because the popup is focusable and outside-touchable and has a background drawable, a touch
    // outside it or the back key closes it.
    init {
        val view = LayoutInflater.from(context).inflate(R.layout.list_popup_window, null)
        val listRecyclerView = view.findViewById<RecyclerView>(R.id.list_recycler_view)
        contentView = view
        isFocusable = true
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(ContextCompat.getColor(context, R.color.translucentBlackLight)))
        isOutsideTouchable = true
        listRecyclerView.adapter = ListPopupWindowAdapter()
        listRecyclerView.layoutManager = LinearLayoutManager(context)
    }

    inner class ListPopupWindowAdapter() :
        RecyclerView.Adapter<ListPopupWindowAdapter.ListPopupWindowViewHolder>() {

        override fun getItemCount(): Int = listStr.count()

        /**
         * indexOf returns the first match, so when strings repeat only the first copy is
         * highlighted. A null or absent selectedStr gives -1, so no row is highlighted. The last
         * row is flagged so that it hides its divider.
         */
        override fun onBindViewHolder(viewHolder: ListPopupWindowViewHolder, position: Int) {
            (viewHolder.itemView as PopupItemView)
                .bind(
                    listStr.indexOf(selectedStr) == position,
                    listStr[position],
                    position == listStr.size - 1
                )
        }

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): ListPopupWindowViewHolder {
            return ListPopupWindowViewHolder(PopupItemView(parent.context))
        }

        inner class ListPopupWindowViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            init {
                view.setOnClickListener {
                    // The listener runs before dismiss(), so the popup is still showing during the
                    // callback.
                    listPopupWindowListener?.onItemClick(listStr[adapterPosition])
                    dismiss()
                }

            }
        }
    }

    interface ListPopupWindowListener {
        fun onItemClick(item: String)
    }
}
