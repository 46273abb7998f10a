/*
 * Holds one evidence record that Gson fills from JSON, with @SerializedName mapping server keys
 * onto the fields. Local storage locations are derived step by step from evidenceType.
 * evidencePath picks a per-type subfolder under the TSA root folder, and evidenceFilePath appends
 * evidenceFileName to it. evidenceFile, evidencePdfFile and evidenceTsaFile are then built on that
 * path. Upload progress lives in the mutable uploadOss field, which holds the companion constants
 * and is read by isUploadOss, isUploadingOrUploaded and isUploading.
 */
package cn.ixsarex.rights.sdk.models

import cn.ixsarex.rights.sdk.utils.TsaUtils
import com.ixnoto.sdk.jackie.DataItem
import com.google.gson.annotations.SerializedName
import java.io.File
import java.io.Serializable

data class EvidenceItem(
    internal val id: String,

    @SerializedName("evidenceName")
    val evidenceFileName: String? = null,

    @SerializedName("searchName")
    var name: String? = null,

    /* 证据类型 */
    val evidenceType: EvidenceType = EvidenceType.UNKNOWN,

    /* 证据大小 */
    @SerializedName("rightsProofSize")
    val fileSize: String = "",

    /* 证据保全时间 */
    val evidenceTime: String? = null,

    /* 备注 */
    var remark: String? = null,

    /* 证据HASH */
    @SerializedName("rightsHash")
    val hash: String = "",

    /* 保全地点纬度 */
    @SerializedName("rightsLatitude")
    val latitude: String = "0.0",

    /* 保全地点经线 */
    @SerializedName("rightsLongitude")
    val longitude: String = "0.0",

    /* 证据上传到osstoken返回的key */
    val url: String? = null,

    /* 是否上传过云端 */
    @SerializedName("uploadOssStatus")
    var uploadOss: Int = 0,

    /* 文件保全列表 */
    val evidenceList: List<EvidenceFile>? = null,

    /* 是否取消上传 true:取消, false: 不取消 */
    var cancelUpload: Boolean = false,

    val rightsSystemVersion: String? = null,

    /* 证据所属用户id */
    val customerId: String? = null,

    /* 证据编号 */
    val evidenceNo: String? = null,

    var uploadId: String? = null,

    /* 时间戳申请状态，"5" 为欠费 */
    val applyStatus: String? = null,

    /* 证据下载状态 (DownMonitor), 下载地址, 业务id */
    var downOss: Int = 0,
    val applyFileUrl: String? = null,
    val bid: String? = null,

    /* 取证账号, 取证地址, 证书(PDF)与时间戳文件地址, PDF预览图, 分享状态 (1 分享中), 所属账号与主账号 id */
    val account: String? = null,
    val address: String? = null,
    val pdfUrl: String? = null,
    val tsaUrl: String? = null,
    val pdfThumbnailUrl: String? = null,
    val sharingStatus: Int = 0,
    val userId: String? = null,
    val parentId: String? = null

): DataItem, Serializable {
    /**
     * Implements DataItem by returning the internal id field, which is otherwise hidden outside
     * the module.
     */
    override fun getId(): String = id

    /* 获取证据按照TSA规则存放的文件夹 */
    val evidencePath: String?
        get() {
            val rootFolder = TsaUtils.getTsaFolderName()
            // For example, PHOTO yields root + separator + "picture" + separator. UNKNOWN and both
            // platform types return null, so every path and file derived from this is null too.
            return when (evidenceType) {
                EvidenceType.PHOTO -> "$rootFolder${File.separator}picture${File.separator}"
                EvidenceType.VIDEO -> "$rootFolder${File.separator}video${File.separator}"
                EvidenceType.RADIO -> "$rootFolder${File.separator}radio${File.separator}"
                EvidenceType.SCREEN -> "$rootFolder${File.separator}screen${File.separator}"
                EvidenceType.WEB -> "$rootFolder${File.separator}web${File.separator}"
                else -> null
            }
        }

    /* 获取证据文件存放在手机SD卡中的路径 */
    val evidenceFilePath: String?
        get() = evidencePath?.let { "$it$evidenceFileName" }

    /* 如果evidenceFilePath中存在该文件, 则获取, 否则为null */
    val evidenceFile: File?
        get() {
            val filePath = evidenceFilePath
            // The file is checked on every access, so a missing file gives null rather than a File
            // for a path that does not exist.
            return if ((filePath?.isNotEmpty() == true) && File(filePath).exists())
                File(filePath)
            else
                null
        }

    /**
     * The search name wins over evidenceFileName when set; when both are null the result is an
     * empty string.
     */
    val evidenceName: String
        get() = if (name == null) {
            evidenceFileName ?: ""
        } else {
            name ?: ""
        }

    /* 存放证据pdf的文件 */
    val evidencePdfFile: File?
        get() = evidenceFile?.path?.let { File("$it.pdf") } ?: kotlin.run {
            // When the evidence file is absent, this falls back to evidenceFilePath, so the
            // returned File may not exist. It is null only when the type has no folder.
            evidenceFilePath?.let { File("$evidenceFilePath.pdf") }
        }

    /* 存放证据时间戳证书(.tsa)的文件 */
    val evidenceTsaFile: File?
        get() = evidenceFilePath?.let { File("$it.tsa") }

    /**
     * SCREEN shares ".mp4" with VIDEO, and WEB shares ".jpg" with PHOTO; every other type gives an
     * empty string.
     */
    val fileExtension: String
        get() =
            when(evidenceType){
                EvidenceType.PHOTO -> ".jpg"
                EvidenceType.VIDEO -> ".mp4"
                EvidenceType.RADIO -> ".wav"
                EvidenceType.SCREEN -> ".mp4"
                EvidenceType.WEB -> ".jpg"
                else -> ""
            }


    val isUploadOss: Boolean get() {
        // The two platform types count as uploaded whatever uploadOss holds.
        return evidenceType == EvidenceType.EVIDENCE_PLATFORM_WEB ||
        evidenceType == EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN ||
        uploadOss == OSS_UPLOAD_SUCCESS
    }

    val isUploadingOrUploaded: Boolean get() {
        // A paused upload (OSS_UPLOAPUSE) is not counted here, unlike in isUploading.
        return uploadOss == OSS_UPLOADING ||
                isUploadOss
    }

    val isUploading: Boolean get() {
        // True while transferring or paused, so a paused upload still counts as in progress.
        return uploadOss == OSS_UPLOADING ||
                uploadOss == OSS_UPLOAPUSE
    }



    companion object {

        /**
         * Values stored in uploadOss; its default of 0 equals this constant.
         */
        const val NO_OSS_UPLOAD = 0 // 未上传OSS

        const val OSS_UPLOAD_SUCCESS = 1 // 已经上传oss

        const val OSS_UPLOADING = 2 // 正在上传OSS

        const val OSS_UPLOAPUSE = 3 // 暂停上传OSS

    }

}
