/*
 * Builds an EmptyState through chained setters that each store one value and return the builder;
 * build() hands every stored field to EmptyState, and a field never set stays null.
 */
package cn.ixsarex.rights.ui.emptystate

import android.view.View

class EmptyStateBuilder() {
  private var titleId: Int? = null
  private var messageId: Int? = null
  private var iconResId: Int? = null
  private var buttonTextResId: Int? = null
  private var buttonClickListener: View.OnClickListener? = null

  /**
   * Copies only the icon, button text and listener; title and message stay null until titleId or
   * messageId is called.
   */
  constructor(source: EmptyState) : this() {
    this.iconResId = source.iconResId
    this.buttonTextResId = source.buttonTextResId
    this.buttonClickListener = source.buttonClickListener
  }

  private fun checkRequiredFields() {}

  /**
   * Nothing is checked, so a builder with no setters called yields an EmptyState whose title,
   * message, icon and button are all hidden when bound.
   */
  fun build(): EmptyState {
    checkRequiredFields()
    return EmptyState(
      titleId = this.titleId,
      messageId = this.messageId,
      iconResId = this.iconResId,
      buttonTextResId = this.buttonTextResId,
      buttonClickListener = this.buttonClickListener,
    )
  }

  fun buttonClickListener(`value`: View.OnClickListener?) = apply {
    this.buttonClickListener = value
  }

  fun buttonTextResId(`value`: Int?) = apply {
    this.buttonTextResId = value
  }

  fun iconResId(`value`: Int?) = apply {
    this.iconResId = value
  }

  fun messageId(`value`: Int?) = apply {
    this.messageId = value
  }
  fun titleId(`value`: Int?) = apply {
    this.titleId = value
  }
}
