/*
 * Holds the mutable progress of one evidence file upload: percent, byte counts, speed text,
 * timestamp, local Uri and an UploadState, defaulting to zero, empty or UPLOADING. As a DataItem
 * it takes its id from its evidence item, so the id is null while no item is set.
 */
package cn.ixsarex.rights.sdk.upload

import android.net.Uri
import cn.ixsarex.rights.sdk.models.EvidenceItem
import com.ixnoto.sdk.jackie.DataItem

data class FileUploadState(
        var progress: Int = 0,
        var currentSize: Long = 0,
        var totalSize: Long = 0,
        var uploadSpeed: String = "",
        var currentTimeMillis: Long = 0,
        /**
         * 上传的文件
         */
        var evidenceItem: EvidenceItem? = null,
        /**
         * 本地文件地址
         */
        var evidenceUri: Uri? = null,

        /**
         * 文件上传状态
         */
        var uploadState: UploadState = UploadState.UPLOADING,

        var silent: Boolean = false

) : DataItem {


    /**
     * 文件上传状态枚举
     */
    enum class UploadState {
        FAILED,
        COMPLETED,
        UPLOADING,
        PAUSE,
        WAIT
    }

    override fun getId(): Any? {
        return evidenceItem?.id
    }

    override fun toString(): String {
        return "$uploadState"
    }


}
