/*
 * Message kinds, each with a string value equal to its own name.
 */
package cn.ixsarex.rights.sdk.models

enum class MessageKind(val value: String) {
    TEXT("TEXT"),
    CARD("CARD"),
    /**
     * Used as the default kind of a Message.
     */
    UNKNOWN("UNKNOWN")
}
