/*
 * Declares general account endpoints as a Retrofit interface returning RxJava Observables: banner,
 * messages, invite code, invoices, orders, identification status, balance and evidence sharing.
 * Methods with a QueryMap send their options as URL query parameters, even on POST, while the
 * share and balance calls send a RequestBody. Several paths, invoice/selectInvoice,
 * invoice/addInvoice and order/queryOrder, also appear in ApiInvoiceService, which posts bodies
 * and parses typed results; here the reply stays a ResponseString or raw JsonObject. getStatus
 * reads cus/getStatus, a different path from the account service's identification call, into the
 * same UserStatus.
 */
package cn.ixsarex.rights.sdk.rest

import cn.ixsarex.rights.sdk.models.Account
import cn.ixsarex.rights.sdk.models.ResponseString
import cn.ixsarex.rights.sdk.models.UserStatus

import com.google.gson.JsonObject

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.QueryMap

/**
 * Without this, Kotlin compiles Map<String, Any> to a wildcard type such as Map<String, ? extends
 * Object>, which Retrofit refuses as a parameter type when it builds the service.
 */
@JvmSuppressWildcards
interface ApiRightsService {

    /**
     * 获取banner url
     *
     * return JsonObject
     */
    @POST("GET_BANNER")
    fun getBannerUrl(
    ): Observable<JsonObject>

    /**
     * 获取消息列表
     * return  ResponseString
     */
    @GET("customer/getAllMessages")
    fun getMessagesList(
        @QueryMap options: Map<String, Any>
    ):Observable<ResponseString>

    /**
     * 获取未读消息数
     * return  ResponseString
     */
    @GET("customer/getCount")
    fun getMessagesUnreadCount(
        @QueryMap options: Map<String, Any>
    ):Observable<ResponseString>

    /**
     * 读消息
     * return  ResponseString
     */
    @GET("customer/read")
    fun getMessagesRead(
        @QueryMap options: Map<String, Any>
    ):Observable<ResponseString>

    /**
     * 获得邀请码
     */
    @POST("customer/getInviterCode")
    fun getCode(
    ): Observable<ResponseString>

    /**
     * 获取发票列表
     * return ResponseString
     */
    @POST("invoice/selectInvoice")
    fun getInvoiceIssueHistoryList(
        @QueryMap options: Map<String, Any>
    ): Observable<ResponseString>

    /**
     * 开具发票
     * return ResponseString
     */
    @POST("invoice/addInvoice")
    fun getMakeInvoice(
        @QueryMap options: Map<String, Any>
    ): Observable<ResponseString>

    /**
     * 获取订单列表
     * return JsonObject
     */
    @POST("order/queryOrder")
    fun getApplyInvoiceList(
        @QueryMap options: Map<String, Any>
    ): Observable<JsonObject>

    /**
     * 获取个人用户认证状态
     */
    @GET("cus/getStatus")
    fun getStatus(
        @QueryMap options: Map<String, Any>
    ): Observable<UserStatus>

    /**
     * 获取账户余额
     */
    @POST("order/account")
    fun getAccountNum(
        @Body body: RequestBody
    ): Observable<Account>

    /**
     * 创建分享
     */
    @POST("share/create")
    fun getEvidenceShareCreate(
        @Body body: RequestBody
    ): Observable<JsonObject>

    /**
     * 获取查看分享
     */
    @POST("share/search")
    fun getEvidenceShareSearch(
        @Body body: RequestBody
    ): Observable<JsonObject>

    /**
     * 停止分享
     */
    @POST("share/stop")
    fun getEvidenceShareStop(
        @Body body: RequestBody
    ): Observable<JsonObject>
}
