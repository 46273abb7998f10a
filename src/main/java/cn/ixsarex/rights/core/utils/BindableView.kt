/*
 * Lets a view fill itself from a single DataItem.
 */
package cn.ixsarex.rights.core.utils

import com.ixnoto.sdk.jackie.DataItem

interface BindableView {
    fun bind(dataItem: DataItem)
}
