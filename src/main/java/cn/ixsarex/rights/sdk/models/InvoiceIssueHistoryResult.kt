/*
 * Paged result whose items are the invoice issue history entries kept in data.
 */
package cn.ixsarex.rights.sdk.models

class InvoiceIssueHistoryResult(
    val data: MutableList<InvoiceIssueHistory> = arrayListOf()
) : PagedResult<InvoiceIssueHistory>() {
    override fun getItems(): List<InvoiceIssueHistory> {
        // Returns the same mutable list object, so later changes to data show through here.
        return this.data
    }
}
