/*
 * Shows an inflated empty-state layout with a title, message, icon and one button, filled in from
 * an EmptyState. XML attributes are applied once during construction through the base init, while
 * bind() can be called any time afterwards to look up each child by ID and show, fill or hide it.
 */
package cn.ixsarex.rights.ui.emptystate

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatButton
import com.taldavo.tsa.R

class EmptyStateView : EmptyStateBaseView, EmptyStateBaseView.BindableEmptyState<EmptyState> {
  constructor(context: Context?) : super(context, null)

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

  private fun bindButton(
    button: Button?,
    @StringRes textId: Int?,
    listener: View.OnClickListener?
  ) {
    // Hides the button when there is no text; the listener is attached only when the button is
    // shown.
    if (textId == null || textId == 0) {
      button?.visibility = View.GONE
    } else {
      button?.visibility = View.VISIBLE
      button?.setText(textId)
      button?.setOnClickListener(listener)
    }
  }

  private fun bindIcon(emptyState: EmptyState) {
    // A null or 0 icon ID hides the icon view.
    if (emptyState.iconResId == null || emptyState.iconResId == 0) {
      findViewById<ImageView>(R.id.icon_view)?.visibility = View.GONE
    } else {
      findViewById<ImageView>(R.id.icon_view)?.visibility = View.VISIBLE
      findViewById<ImageView>(R.id.icon_view)?.setImageResource(emptyState.iconResId)
    }

  }

  override fun setupLayout() {
    inflate(context, R.layout.empty_state_view, this)
  }

  override fun bind(emptyState: EmptyState) {
    bindTextOrHide(findViewById<TextView>(R.id.title_view), emptyState.titleResId)
    bindTextOrHide(findViewById<TextView>(R.id.message_view), emptyState.messageResId)

    // A positive message ID switches the title to the BodyBold style; null or 0 leaves its
    // appearance unchanged.
    val messageId = emptyState.messageResId
    if (messageId != null) {
      if (messageId > 0) {
        findViewById<TextView>(R.id.title_view)?.setTextAppearance(context, R.style.BodyBold)
      }
    }

    bindButton(findViewById<AppCompatButton>(R.id.button), emptyState.buttonTextResId, emptyState.buttonClickListener)
    bindIcon(emptyState)

  }

  override fun setupLayoutParams() {
    layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
  }
}
