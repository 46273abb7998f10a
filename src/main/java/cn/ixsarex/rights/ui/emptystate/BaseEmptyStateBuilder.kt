/*
 * Builds a BaseEmptyState fluently: each setter stores one ID and returns the builder, and build()
 * passes both IDs on, null unless set.
 */
package cn.ixsarex.rights.ui.emptystate

class BaseEmptyStateBuilder() {
  private var titleResId: Int? = null
  private var messageResId: Int? = null

  /**
   * Starts from an existing state's title and message IDs.
   */
  constructor(source: BaseEmptyState) : this() {
    this.titleResId = source.titleResId
    this.messageResId = source.messageResId
  }

  private fun checkRequiredFields() {}

  fun build(): BaseEmptyState {
    checkRequiredFields()
    return BaseEmptyState(
      titleResId = this.titleResId,
      messageResId = this.messageResId,
    )
  }

  fun messageResId(`value`: Int?) = apply {
    this.messageResId = value
  }

  fun titleResId(`value`: Int?) = apply {
    this.titleResId = value
  }
}
