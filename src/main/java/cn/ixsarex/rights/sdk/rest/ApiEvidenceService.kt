package cn.ixsarex.rights.sdk.rest

import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.models.EvidenceItemsResult
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.sdk.models.ResponseResult

import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * 证据相关接口
 * */
@JvmSuppressWildcards
interface ApiEvidenceService {

    /**
     * 获取取证列表+搜索
     * return EvidenceItemsResult
     */
    @POST("evidence/selectEvidence")
    fun evidenceList(
        @Body body: RequestBody
    ): Observable<EvidenceItemsResult>

    /**
     * 获取取证详情
     * return EvidenceItem
     */
    @POST("evidence/selectByEvidenceId")
    fun evidenceDetails(
        @Body body: RequestBody
    ): Observable<ResponseResult<EvidenceItem>>

    /**
     * 更新取证备注
     * return String
     */
    @POST("evidence/updateRemark")
    fun updateEvidenceRemark(
        @Body body: RequestBody
    ): Observable<ResponseResult<String>>

    /**
     * 证据判定回调
     * return String
     */
    @POST("evidence/callBackEvidence")
    fun callBackEvidence(
        @Body body: RequestBody
    ): Observable<ResponseResult<String>>

    /**
     * 根据id删除证据
     * return String
     */
    @POST("evidence/deleteEvidenceById")
    fun deleteEvidence(
        @Body body: RequestBody
    ): Observable<ResponseResult<String>>

    /**
     * 修改检索名
     */
    @POST("evidence/updateSearchName")
    fun updateEvidenceSearchName(
        @Body body: RequestBody
    ): Observable<ResponseResult<String>>

    /**
     * 获取时间戳
     */
    @GET("evidence/downloadFromPhoneByTypeAndHash")
    fun getEvidenceTsaBase64(
        @QueryMap options: Map<String, Any>
    ):Observable<ResponseResult<String>>

    /**
     * 回收站列表+搜索（status 0 可恢复，1 不可恢复）
     */
    @POST("recycler/search")
    fun recyclerSearch(
        @Body body: RequestBody
    ): Observable<RecycleEvidenceItem.RecycleEvidenceItemsResult>

    /**
     * 回收站证据详情
     */
    @POST("recycler/details")
    fun recyclerDetails(
        @Body body: RequestBody
    ): Observable<JsonObject>

    /**
     * 恢复回收站证据
     */
    @POST("recycler/restore")
    fun recyclerRestore(
        @Body body: RequestBody
    ): Observable<JsonObject>
}
