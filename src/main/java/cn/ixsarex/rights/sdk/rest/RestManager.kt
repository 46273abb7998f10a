package cn.ixsarex.rights.sdk.rest

import cn.ixsarex.rights.sdk.models.Account
import cn.ixsarex.rights.sdk.models.ApplyInvoiceResult
import cn.ixsarex.rights.sdk.models.ApplyOldInvoiceResult
import cn.ixsarex.rights.sdk.models.BannerImage
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.models.EvidenceItemsResult
import cn.ixsarex.rights.sdk.models.FaceResult
import cn.ixsarex.rights.sdk.models.GetFaceIdParam
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistory
import cn.ixsarex.rights.sdk.models.InvoiceIssueHistoryResult
import cn.ixsarex.rights.sdk.models.Message
import cn.ixsarex.rights.sdk.models.MessagesResult
import cn.ixsarex.rights.sdk.models.RecycleEvidenceItem
import cn.ixsarex.rights.sdk.models.ResponseResult
import cn.ixsarex.rights.sdk.models.ResponseString
import cn.ixsarex.rights.sdk.models.UserStatus
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.utils.SPUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.taldavo.tsa.App

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import okhttp3.Cache
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

import java.io.File
import java.io.IOException

/**
 * 网络请求入口：各服务的基础地址，以及基于 Retrofit 的接口调用。
 *
 * The SP flag "DEVELOPMENT" (true: test, false: formal) picks the hosts on every call, so a switch
 * in DevelopmentEnvironmentSelectionActivity applies without a rebuild. The system property
 * "tsa.server" (a base such as http://host:port/), when set, replaces the scheme and host of every
 * address and keeps its path.
 */
class RestManager private constructor() {

    companion object {
        private const val RIGHTS_HOST = "ev-mobile.example"
        private const val CENTER_HOST = "usercenter.example"
        private const val ACCOUNT_HOST = "account.provider.example"
        private const val VERIFY_HOST = "verify.example"
        /**
         * 客服 (the QQ customer-service link also used by AccountActivity)
         */
        private const val ZHICHI_ORIGIN = "http://q.url.cn"
        private const val ZHICHI_PATH = "CDHfdS?_type=wpa&qidian=true"
        private const val CACHE_SIZE = 10L * 1024 * 1024

        private val JSON = MediaType.parse("application/json; charset=utf-8")

        private val instance: RestManager by lazy { RestManager() }

        @JvmStatic
        fun sharedInstance(): RestManager = instance

        @JvmStatic
        fun safeDispose(disposable: Disposable?) {
            if (disposable != null && !disposable.isDisposed) {
                disposable.dispose()
            }
        }
    }

    private val gson = Gson()

    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .cache(Cache(File(App.context.cacheDir, "rest"), CACHE_SIZE))
            .addInterceptor { chain ->
                chain.proceed(chain.request().newBuilder()
                    .header("Authorization", "bearer " + SPUtils.get(App.context, "access_token", ""))
                    .build())
            }
            .addInterceptor(TokenInterceptor())
            .build()
    }

    /**
     * One Retrofit per base URL; a change of environment or server gives a new entry.
     */
    private val retrofits = HashMap<String, Retrofit>()

    private fun isDevelopment(): Boolean = SPUtils.get(App.context, "DEVELOPMENT", false) as Boolean

    /**
     * "tsa.server", when set, stands in for scheme and host; otherwise the origin given. Test
     * hosts carry "-test" on their first label, as the OSS bucket names do. The legacy client
     * (com.taldavo.http.connector.HttpShotConnector) reaches its fixed hosts through it too.
     */
    fun address(origin: String, path: String): String {
        val server = System.getProperty("tsa.server")
        return (if (server.isNullOrEmpty()) origin else server.trimEnd('/')) + "/" + path
    }

    private fun url(host: String, path: String): String =
        address("https://" + if (isDevelopment()) host.replaceFirst(".", "-test.") else host, path)

    fun newCenterBaseUrl(): String = url(CENTER_HOST, "")

    fun newAccountBaseUrl(): String = url(ACCOUNT_HOST, "")

    /**
     * Ends with "/": UrlConfig.baseROOT cuts the last character.
     */
    fun rightsBaseUrl(): String = url(RIGHTS_HOST, "rights/")

    fun evidenceBaseUrl(): String = rightsBaseUrl()

    /**
     * 邀请页，调用方在末尾拼接邀请码
     */
    fun ShareBaseUrl(): String = rightsBaseUrl() + "m/inviterActivity.html?inviterCode="

    fun VerifyBaseUrl(): String = url(VERIFY_HOST, "")

    fun zhiChiUrl(): String = address(ZHICHI_ORIGIN, ZHICHI_PATH)

    /**
     * 人脸识别 SDK 的 licence. It is issued per app by the SDK vendor and is not part of the source,
     * so it is read from the system property "tsa.faceLicense"; without it the SDK refuses to start.
     */
    fun getFaceLicense(): String = System.getProperty("tsa.faceLicense", "")

    /**
     * 清除网络缓存
     */
    fun clearCache() {
        try {
            okHttpClient.cache()?.evictAll()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun <T> service(baseUrl: String, service: Class<T>): T {
        val retrofit = synchronized(retrofits) {
            retrofits.getOrPut(baseUrl) {
                Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
            }
        }
        return retrofit.create(service)
    }

    private fun rightsService() = service(rightsBaseUrl(), ApiRightsService::class.java)

    private fun evidenceService() = service(evidenceBaseUrl(), ApiEvidenceService::class.java)

    private fun invoiceService() = service(rightsBaseUrl(), ApiInvoiceService::class.java)

    private fun accountService() = service(newAccountBaseUrl(), ApiAccountService::class.java)

    private fun body(params: RestQueryMap): RequestBody =
        RequestBody.create(JSON, RequestParamsUtils.getRequestParams(params))

    fun evidenceList(params: RestQueryMap): Observable<EvidenceItemsResult> =
        evidenceService().evidenceList(body(params))

    fun evidenceDetails(params: RestQueryMap): Observable<ResponseResult<EvidenceItem>> =
        evidenceService().evidenceDetails(body(params))

    fun updateEvidenceRemark(params: RestQueryMap): Observable<ResponseResult<String>> =
        evidenceService().updateEvidenceRemark(body(params))

    fun callBackEvidence(params: RestQueryMap): Observable<ResponseResult<String>> =
        evidenceService().callBackEvidence(body(params))

    fun deleteEvidence(params: RestQueryMap): Observable<ResponseResult<String>> =
        evidenceService().deleteEvidence(body(params))

    fun updateEvidenceSearchName(params: RestQueryMap): Observable<ResponseResult<String>> =
        evidenceService().updateEvidenceSearchName(body(params))

    fun getEvidenceTsaBase64(params: RestQueryMap): Observable<ResponseResult<String>> =
        evidenceService().getEvidenceTsaBase64(params.toMap())

    fun recyclerSearch(params: RestQueryMap): Observable<RecycleEvidenceItem.RecycleEvidenceItemsResult> =
        evidenceService().recyclerSearch(body(params))

    /**
     * The recycle bin's details and restore answer with the raw JSON text ("code", "message", "data"); callers parse it.
     */
    fun recyclerDetails(params: RestQueryMap): Observable<String> =
        evidenceService().recyclerDetails(body(params)).map { it.toString() }

    fun recyclerRestore(params: RestQueryMap): Observable<String> =
        evidenceService().recyclerRestore(body(params)).map { it.toString() }

    fun getApplyInvoiceList(params: RestQueryMap): Observable<ApplyInvoiceResult> =
        invoiceService().getApplyInvoiceList(body(params))

    fun getInvoiceIssueHistoryList(params: RestQueryMap): Observable<InvoiceIssueHistoryResult> =
        invoiceService().getInvoiceIssueHistoryList(body(params))

    fun getMakeInvoice(params: RestQueryMap): Observable<ResponseResult<String>> =
        invoiceService().getMakeInvoice(body(params))

    fun getSendEmail(params: RestQueryMap): Observable<ResponseResult<String>> =
        invoiceService().getSendEmail(body(params))

    fun getIsOpen(params: RestQueryMap): Observable<ResponseResult<String>> =
        invoiceService().getIsOpen(body(params))

    fun getReopen(params: RestQueryMap): Observable<ResponseResult<String>> =
        invoiceService().getReopen(body(params))

    fun getInvoiceId(params: RestQueryMap): Observable<ResponseResult<InvoiceIssueHistory>> =
        invoiceService().getInvoiceId(body(params))

    fun selectOldOrdersIds(params: RestQueryMap): Observable<ApplyOldInvoiceResult> =
        invoiceService().selectOldOrdersIds(body(params))

    /**
     * 消息列表：model 为消息数组的 JSON 文本
     */
    fun getMessagesList(params: RestQueryMap): Observable<MessagesResult> =
        rightsService().getMessagesList(params.toMap()).map {
            val messages: MutableList<Message>? = if (it.model.isNullOrEmpty()) null
                else gson.fromJson(it.model, object : TypeToken<MutableList<Message>>() {}.type)
            MessagesResult(messages ?: arrayListOf())
        }

    fun getMessagesUnreadCount(params: RestQueryMap): Observable<ResponseString> =
        rightsService().getMessagesUnreadCount(params.toMap())

    fun getMessagesRead(params: RestQueryMap): Observable<ResponseString> =
        rightsService().getMessagesRead(params.toMap())

    /**
     * 轮播图：code 为 "0001" 时 model 为图片数组（或其 JSON 文本），否则为空列表
     */
    fun getBannerUrl(): Observable<List<BannerImage>> =
        rightsService().getBannerUrl().map { json ->
            val model = json.get("model")
            val code = json.get("code")?.takeIf { it.isJsonPrimitive }?.asString
            if (code != TsaUtils.CODE_SUCCESS || model == null || model.isJsonNull) {
                emptyList()
            } else {
                val text = if (model.isJsonPrimitive) model.asString else model.toString()
                gson.fromJson<List<BannerImage>>(text, object : TypeToken<List<BannerImage>>() {}.type) ?: emptyList()
            }
        }

    fun getCode(): Observable<ResponseString> = rightsService().getCode()

    fun getStatus(): Observable<UserStatus> = accountService().getStatus()

    fun getFaceApply(params: RestQueryMap): Observable<GetFaceIdParam> = accountService().getFaceApply(params.toMap())

    fun getFaceApplyCallback(params: RestQueryMap): Observable<FaceResult> =
        accountService().getFaceApplyCallback(params.toMap())

    fun getAccountNum(params: RestQueryMap): Observable<Account> =
        rightsService().getAccountNum(body(params))

    /**
     * The share calls answer with the raw JSON text ("code", "message", "data"); callers parse it.
     */
    fun getEvidenceShareCreate(params: RestQueryMap): Observable<String> =
        rightsService().getEvidenceShareCreate(body(params)).map { it.toString() }

    fun getEvidenceShareSearch(params: RestQueryMap): Observable<String> =
        rightsService().getEvidenceShareSearch(body(params)).map { it.toString() }

    fun getEvidenceShareStop(params: RestQueryMap): Observable<String> =
        rightsService().getEvidenceShareStop(body(params)).map { it.toString() }
}
