/*
 * Exposes a list of ApplyInvoice records as a PagedResult through getItems.
 */
package cn.ixsarex.rights.sdk.models

class ApplyInvoiceResult(val data: List<ApplyInvoice> = ArrayList()) : PagedResult<ApplyInvoice>()
{
    override fun getItems(): List<ApplyInvoice> {
        return data
    }
}
