package cn.ixsarex.rights.sdk.models

/**
 * 公共数据返回
 */

data class ResponseModelResult<T>(
        val code: String? = null,
        val message: String? = null,
        val totalUnreadCount:Int = -1,
        val model: T? = null
)
