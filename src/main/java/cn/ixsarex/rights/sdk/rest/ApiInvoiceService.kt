/*
 * Declares the invoice and order endpoints as a Retrofit interface: each method POSTs a
 * caller-built RequestBody and, through the RxJava adapter, returns an Observable that sends the
 * request when subscribed. Single results come wrapped in ResponseResult, while the list and
 * old-order lookups use their own result types. It has no @JvmSuppressWildcards, which does not
 * matter here because no parameter is generic.
 */
package cn.ixsarex.rights.sdk.rest

import cn.ixsarex.rights.sdk.models.ApplyInvoiceResult
import cn.ixsarex.rights.sdk.models.ApplyOldInvoiceResult
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistoryResult
import cn.ixsarex.rights.sdk.models.ResponseResult

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.POST

/**
 * 发票相关信息
 * */
interface ApiInvoiceService {
    /**
     * 开具发票
     * return string
     */
    @POST("invoice/addInvoice")
    fun getMakeInvoice(
        @Body body: RequestBody
    ): Observable<ResponseResult<String>>

    /**
     * 获取订单列表
     * return ApplyInvoiceResult
     */
    @POST("order/queryOrder")
    fun getApplyInvoiceList(
        @Body body: RequestBody
    ): Observable<ApplyInvoiceResult>

    /**
     * 获取发票列表
     * return InvoiceIssueHistoryResult
     */
    @POST("invoice/selectInvoice")
    fun getInvoiceIssueHistoryList(
        @Body body: RequestBody
    ): Observable<InvoiceIssueHistoryResult>

    /**
     * 发送邮件
     * return string
     */
    @POST("invoice/sendMail")
    fun getSendEmail(
        @Body body: RequestBody
    ): Observable<ResponseResult<String>>

    /**
     * 发票校验
     * return string
     */
    @POST ("invoice/isOpen")
    /**
     * The check outcome arrives as the String payload of ResponseResult; nothing here ties it to
     * getMakeInvoice, so callers set the order of calls.
     */
    fun getIsOpen(
        @Body body: RequestBody
    ): Observable<ResponseResult<String>>

    /**
     * 重新开票
     * return string
     */
    @POST ("invoice/reopen")
    fun getReopen(
        @Body body: RequestBody
    ): Observable<ResponseResult<String>>

    /**
     * 获取发票信息
     * return InvoiceIssueHistory
     */
    @POST ("invoice/getInvoiceById")
    /**
     * Fetches one invoice, returned as a single InvoiceIssueHistory rather than the paged list
     * type.
     */
    fun getInvoiceId(
        @Body body: RequestBody
    ): Observable<ResponseResult<InvoiceIssueHistory>>

    /**
     * The orders of an older invoice, by their ids ("ids")
     * return ApplyOldInvoiceResult
     */
    @POST("order/selectOldOrdersIds")
    fun selectOldOrdersIds(
        @Body body: RequestBody
    ): Observable<ApplyOldInvoiceResult>
}
