/*
 * Base for paged responses, with a status code, a message, a total count, and items supplied by
 * the subclass.
 */
package cn.ixsarex.rights.sdk.models

import com.ixnoto.sdk.jackie.DataItem

/**
 * totalCount is stored apart from getItems() and defaults to 0.
 */
abstract class PagedResult<T: DataItem>(val code: Int = 0, val msg: String? = null, val totalCount: Int = 0) {
    abstract fun getItems(): List<T>
}
