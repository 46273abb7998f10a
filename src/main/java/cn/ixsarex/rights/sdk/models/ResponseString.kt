package cn.ixsarex.rights.sdk.models

/**
 * 后台返回结果创造的数据类
 * */
data class ResponseString(
    val code: String? = null,
    val message: String? = null,
    val model: String
)
