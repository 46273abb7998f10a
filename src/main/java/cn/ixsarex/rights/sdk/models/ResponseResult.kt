/*
 * Generic response wrapper in which code defaults to -1 and msg and data default to null.
 */
package cn.ixsarex.rights.sdk.models

data class ResponseResult<out T : Any>(
    val code: Int = -1,
    val msg: String? = null,
    val data: T? = null
)
