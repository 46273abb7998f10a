/*
 * Message record with read-only fields that can be handed to the jackie library as a DataItem.
 */
package cn.ixsarex.rights.sdk.models

import com.ixnoto.sdk.jackie.DataItem

data class Message(
    internal val id: String,
    val userId: String = "",
    val rosterId: String = "",
    val sender: String = "",
    val receiver: String = "",
    val kind: MessageKind = MessageKind.UNKNOWN,
    val createdAt: Long = 0L,
    val content: MessageContent? = null
): DataItem {
    /**
     * Exposes the internal id through DataItem; the other fields default to empty strings, zero or
     * UNKNOWN.
     */
    override fun getId(): String = id
}
