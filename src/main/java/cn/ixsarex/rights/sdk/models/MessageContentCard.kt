/*
 * Card payload for a message; every field is an optional string and defaults to null.
 */
package cn.ixsarex.rights.sdk.models

data class MessageContentCard(
    val title: String? = null,
    val body: String? = null,
    val link: String? = null,
    val redirectType: String? = null,
    val cardType: String? = null,
    val imageUrl: String? = null
)
