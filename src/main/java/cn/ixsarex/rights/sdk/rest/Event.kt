/*
 * Names an app event by string id, exposed through DataItem; one shared refresh instance.
 */
package cn.ixsarex.rights.sdk.rest

import com.ixnoto.sdk.jackie.DataItem

/**
 * 事件信息 类
 * */
data class Event (
    private val id: String
) : DataItem {

    override fun getId(): String = id

    companion object {
        val EVIDENCE_LIST_REFRESH = Event("Evidence refresh")
    }
}
