/*
 * Message body with an optional text and an optional card, and both may be null.
 */
package cn.ixsarex.rights.sdk.models

data class MessageContent(
    val text: String? = null,
    val card: MessageContentCard? = null
)
