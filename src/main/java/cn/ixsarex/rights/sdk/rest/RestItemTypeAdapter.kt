/*
 * Maps one DataItem to another before RestBinder delivers it; a null result drops the item.
 */
package cn.ixsarex.rights.sdk.rest

import com.ixnoto.sdk.jackie.DataItem

interface RestItemTypeAdapter<T : DataItem, S : DataItem> {
    fun adapt(item: T): S?
}
