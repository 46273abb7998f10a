/*
 * Generic response envelope: code defaults to -1, and message and data default to null when not
 * given.
 */
package cn.ixsarex.rights.sdk.models

data class ResponseMessageResult<out T>(val code: Int = -1, val message: String? = null, val data: T? = null)
