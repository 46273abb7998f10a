/*
 * Extends BaseEmptyState with an optional icon, button text and click listener, and passes title
 * and message IDs straight to the base class.
 */
package cn.ixsarex.rights.ui.emptystate

import android.view.View
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

class EmptyState(
    @StringRes private val titleId: Int? = 0,
    @StringRes private val messageId: Int? = 0,
    @DrawableRes val iconResId: Int?,
    @StringRes val buttonTextResId: Int?,
    var buttonClickListener: View.OnClickListener?
): BaseEmptyState(titleId, messageId)
