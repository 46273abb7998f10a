package cn.ixsarex.rights.sdk.rest

import cn.ixsarex.rights.sdk.models.FaceResult
import cn.ixsarex.rights.sdk.models.GetFaceIdParam
import cn.ixsarex.rights.sdk.models.UserStatus

import io.reactivex.Observable

import retrofit2.http.GET
import retrofit2.http.QueryMap

/**
 * 账号获取相关接口
 * */
@JvmSuppressWildcards
interface ApiAccountService {
    /**
     * 获取个人用户认证相关信息
     */
    @GET("api/identification/info")
    fun getStatus(
    ): Observable<UserStatus>

    /**
     * 申请个人人脸识别
     */
    @GET("api/identification/face/mobile/apply")
    fun getFaceApply(
        @QueryMap options: Map<String, Any>
    ): Observable<GetFaceIdParam>


    /**
     * 获取个人人脸识别结果
     */
    @GET("api/identification/face/mobile/callback")
    fun getFaceApplyCallback(
        @QueryMap options: Map<String, Any>
    ): Observable<FaceResult>
}
