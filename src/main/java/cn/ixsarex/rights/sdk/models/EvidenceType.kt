/*
 * Evidence kinds; Gson reads JSON strings "1" to "7" into constants, and value holds the same
 * number as an Int.
 */
package cn.ixsarex.rights.sdk.models

import com.google.gson.annotations.SerializedName

enum class EvidenceType(val value: Int) {
    @SerializedName("1") PHOTO(1),
    @SerializedName("2") VIDEO(2),
    @SerializedName("3") RADIO(3),
    @SerializedName("4") WEB(4),
    @SerializedName("5") SCREEN(5),
    @SerializedName("6") EVIDENCE_PLATFORM_WEB(6),//证据平台使用
    @SerializedName("7") EVIDENCE_PLATFORM_RECORD_SCREEN(7),//证据平台使用(录制屏幕接口触发的)
    /**
     * Without an annotation, Gson matches this constant only by its name.
     */
    UNKNOWN(0);
}
