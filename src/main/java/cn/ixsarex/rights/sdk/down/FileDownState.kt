/*
 * Holds a snapshot of one evidence file download: its progress and byte counts, its speed text,
 * the item and URI involved, a lifecycle state and a silent flag. It is exposed as a `DataItem`
 * keyed by the item's id.
 */
package cn.ixsarex.rights.sdk.down

import android.net.Uri
import cn.ixsarex.rights.sdk.models.EvidenceItem
import com.ixnoto.sdk.jackie.DataItem

/**文件下载状态
 *
 */
data class FileDownState(
        var progress: Int = 0,
        var currentSize: Long = 0,
        var totalSize: Long = 0,
        var uploadSpeed: String = "",
        var currentTimeMillis: Long = 0,
        var evidenceItem: EvidenceItem? = null,
        var evidenceUri: Uri? = null,
        var downState: DownState = DownState.DOWNING,
        var silent: Boolean = false) : DataItem {

    /**
     * Null when no evidence item is attached.
     */
    override fun getId(): Any? = evidenceItem?.id

    enum class DownState {
        FAILED, COMPLETED, DOWNING, WAIT
    }

    /**
     * Prints only the state name, for example "DOWNING".
     */
    override fun toString(): String = "" + downState
}
