/*
 * Immutable row in which every field except id has a default, so it can be built from an id alone.
 */
package cn.ixsarex.rights.sdk.models

import com.ixnoto.sdk.jackie.DataItem

data class MessageMainList(
    internal val id: String,
    val sysRosterId: String = "",
    val nickname: String = "",
    val avatarUrl: String = "",
    val unreadCount: Int = 0,
    val lastMessage: String = ""
) : DataItem {
    override fun getId(): String = id
}
