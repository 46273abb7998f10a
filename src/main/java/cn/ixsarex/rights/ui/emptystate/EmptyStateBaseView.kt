/*
 * Gives empty-state views a vertical, centred LinearLayout base: every constructor runs init,
 * which has the subclass build its layout and layout params, then reads title, message and
 * title-colour attributes from XML and shows or hides the text views. Subclasses supply titleView
 * and messageView; both stay null unless assigned, and every use of them is a safe call.
 */
package cn.ixsarex.rights.ui.emptystate

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.taldavo.tsa.R

abstract class EmptyStateBaseView : LinearLayout {
  protected var titleView: TextView? = null
  protected var messageView: TextView? = null

  constructor(context: Context?) : super(context) {
    init(null, 0)
  }

  constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
    init(attrs, 0)
  }

  constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
    context,
    attrs,
    defStyleAttr
  ) {
    init(attrs, defStyleAttr)
  }

  abstract fun setupLayout()
  abstract fun setupLayoutParams()

  /**
   * Treats null and 0 alike as no text, so a builder's null default and the XML fallback of 0 both
   * give GONE.
   */
  protected fun bindTextOrHide(view: TextView?, @StringRes textId: Int?) {
    val id = textId
    if (id == null || id == 0) {
      view?.visibility = View.GONE
    } else {
      view?.visibility = View.VISIBLE
      view?.setText(id)
    }
  }

  /**
   * setupLayout runs inside the superclass constructor, before any subclass property initializers,
   * so overrides must not depend on them.
   */
  fun init(attrs: AttributeSet?, defStyle: Int) {
    setupLayout()
    gravity = Gravity.CENTER
    orientation = VERTICAL
    setupLayoutParams()

    if (attrs == null) {
      return
    }

    val typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyStateBaseView)

    // Attribute indices within R.styleable.EmptyStateBaseView
    val messageId = typedArray.getResourceId(1, 0)

    val titleId = typedArray.getResourceId(3, 0)
    val titleColor = typedArray.getColor(4, resources.getColor(R.color.primary_grey))
    titleView?.setTextColor(titleColor)
    typedArray.recycle()



    bindTextOrHide(titleView, titleId)
    bindTextOrHide(messageView, messageId)
  }

  interface BindableEmptyState<T : BaseEmptyState> {
    fun bind(emptyState: T)
  }
}
