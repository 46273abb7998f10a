/*
 * Carries a user's identification result from the server and plugs into the list layer as a
 * DataItem whose id is always null. Callers read userStatus instead of the raw status string.
 */
package cn.ixsarex.rights.sdk.models

import com.ixnoto.sdk.jackie.DataItem

/**
 * 用户认证信息
 * */
data class UserStatus(
    // 认证姓名
    val realName: String? = null,
    // 状态码
    val code: String? = null,
    val success: String? = null,
    // 提示信息
    val message: String? = null,
    // 认证状态
    val status: String? = null,
    // 认证类型
    val type: String? = null,
    // 企业信息
    val enterprise: Enterprise,
    // 个人信息
    val personal: Personal
) : DataItem {
    override fun getId(): Nothing? = null

    // 企业信息
    inner class Enterprise {
        var id: Long = 0

        var name: String? = null
    }

    // 个人信息
    inner class Personal {
        var id: Long = 0

        var name: String? = null
    }

    /**
     * 认证状态: "0" 审核中, "1" 已认证, 其余为未认证
     * return Status */
    val userStatus: UserStatus.Status
        get() {
        // A missing status counts as unauthorized, so the getter never yields null.
        val status = status ?: return UserStatus.Status.UNAUTHORIZED

        // Only "0" gives AUDIT and "1" gives AUTHORIZED; "2", "3", "-1" or any other string, such
        // as "9", falls to UNAUTHORIZED.
        return when (status) {
            "0" -> UserStatus.Status.AUDIT
            "1" -> UserStatus.Status.AUTHORIZED
            "2" -> UserStatus.Status.UNAUTHORIZED
            "3" -> UserStatus.Status.UNAUTHORIZED
            "-1" -> UserStatus.Status.UNAUTHORIZED
            else ->  UserStatus.Status.UNAUTHORIZED
        }
    }

    // 用户状态 借助枚举 根据接口数据
    enum class Status {
        AUTHORIZED, UNAUTHORIZED, AUDIT
    }
}
