/*
 * Holds one record whose fields are all nullable Strings, which lets it be Serializable; the last
 * five fields are var, so they can be changed after construction.
 */
package cn.ixsarex.rights.sdk.models

import com.ixnoto.sdk.jackie.DataItem
import java.io.Serializable

data class RecycleEvidenceDetailsItem(
    internal val id: String,
    val fileName: String? = null,
    val tsAt: String? = null,
    val businessId: String? = null,
    val remarkName: String? = null,
    val operator: String? = null,
    val createdAt: String? = null,
    var businessType: String? = null,
    var proofSize: String? = null,
    var pdfThumbnailUrl: String? = null,
    var status: String? = null,
    var applyUrl: String? = null
) : DataItem,
    Serializable {
    /**
     * Exposes the internal id as the public DataItem key.
     */
    override fun getId(): String = id
}
