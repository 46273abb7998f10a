/*
 * Wraps a page of ApplyOldInvoice records and hands its mutable data list straight to PagedResult
 * as the items.
 */
package cn.ixsarex.rights.sdk.models

class ApplyOldInvoiceResult(val data: MutableList<ApplyOldInvoice> = mutableListOf<ApplyOldInvoice>()) : PagedResult<ApplyOldInvoice>() {
    override fun getItems(): List<ApplyOldInvoice> = data
}
