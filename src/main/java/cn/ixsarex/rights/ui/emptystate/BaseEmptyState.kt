/*
 * Holds the string resource IDs for an empty state's title and message.
 */
package cn.ixsarex.rights.ui.emptystate

import androidx.annotation.StringRes

open class BaseEmptyState(
    @StringRes val titleResId: Int? = 0,
    @StringRes val messageResId: Int? = 0)
