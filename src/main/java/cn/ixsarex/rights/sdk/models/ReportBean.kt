/*
 * Holds one report entry, with a mutable isClick flag, and a nested result type that supplies
 * pages of entries.
 */
package cn.ixsarex.rights.sdk.models

import com.ixnoto.sdk.jackie.DataItem

/**
 * 举报
 */
data class ReportBean(
        val reportId: String? = null,
        var isClick: Boolean = false,
        val content: String? = null
) : DataItem {
    /**
     * Can return null, since reportId defaults to null.
     */
    override fun getId(): String? {
        return reportId
    }

    class ReportBeanResult(val data: MutableList<ReportBean> = mutableListOf()) : PagedResult<ReportBean>() {
        override fun getItems(): List<ReportBean> = data
    }

}
