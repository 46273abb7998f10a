/*
 * Holds one recycle-bin evidence record, with a required id and optional text fields, and exposes
 * that id through DataItem; a nested result type hands out a page of these records.
 */
package cn.ixsarex.rights.sdk.models

import com.ixnoto.sdk.jackie.DataItem
import java.io.Serializable

/**
 * 回收站证明
 */
data class RecycleEvidenceItem(
        internal val id: String,
        val fileName: String? = null,
        val tsAt: String? = null,
        val businessId: String? = null,
        val remarkName: String? = null,
        val operator: String? = null,
        val createdAt: String? = null,
        var businessType: String? = null,
        var proofSize: String? = null,
        var remainHour: String? = null,
) : DataItem, Serializable {
    /**
     * Never null here, because the id constructor parameter has a non-null type.
     */
    override fun getId(): String {
        return id
    }

    class RecycleEvidenceItemsResult(val data: MutableList<RecycleEvidenceItem> = mutableListOf()) : PagedResult<RecycleEvidenceItem>() {
        /**
         * Returns the same mutable data list, not a copy, so later changes to data also show
         * through getItems.
         */
        override fun getItems(): List<RecycleEvidenceItem> = data
    }
}
