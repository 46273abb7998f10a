/*
 * Wraps a page of evidence items, returning the same mutable data list as PagedResult's items.
 */
package cn.ixsarex.rights.sdk.models

class EvidenceItemsResult(
    val data: MutableList<EvidenceItem> = mutableListOf()
) : PagedResult<EvidenceItem>() {
    override fun getItems(): MutableList<EvidenceItem> = data
}
