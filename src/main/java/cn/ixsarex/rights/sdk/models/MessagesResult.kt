/*
 * Paged result whose items are the Message list kept in data.
 */
package cn.ixsarex.rights.sdk.models

class MessagesResult(
    val data: MutableList<Message> = arrayListOf()
) : PagedResult<Message>() {
    override fun getItems(): List<Message> {
        return this.data
    }
}
