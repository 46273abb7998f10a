/*
 * Sets up the OSS client used for uploads through one lazily created instance. Its init fills the
 * shared ClientConfiguration once. getOSSClient then builds a new client on every call, stores it
 * in ossClient, and attaches a credential provider that fetches temporary keys over HTTP with the
 * saved access token.
 */
package cn.ixsarex.rights.sdk.upload

import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.utils.SPUtils
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.utils.IOUtils
import com.taldavo.tsa.App
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL

class OSSWrapper private constructor() {

    private var ossClient: OSSClient? = null
    var conf: ClientConfiguration = ClientConfiguration()

    init {
        conf.connectionTimeout = 15 * 1000 // 连接超时15秒。
        conf.socketTimeout = 15 * 1000 // Socket超时15秒。
        conf.maxConcurrentRequest = 5 // 最大并发请求数5个。
        conf.maxErrorRetry = 2 // 失败后最大重试次数2次。
        OSSLog.enableLog() // 开启OSS日志
    }

    companion object {
        private const val OSS_ENDPOINT = "https://oss-cn-beijing.aliyuncs.com"
        const val BUCKET_NAME = "tsa-evidence-test"
        /**
         * Evaluated once when the companion is initialised, so a base URL that changes later is
         * not picked up.
         */
        internal val STS_INFO_URL = RestManager.sharedInstance().evidenceBaseUrl() + "evidence/getJSONTest"

        private val sharedInstance: OSSWrapper by lazy { OSSWrapper() }

        @JvmStatic
        fun sharedInstance(): OSSWrapper = sharedInstance
    }

    fun bucketName(): String {
        // The cast throws ClassCastException if the stored value is not a Boolean.
        return if (SPUtils.get(App.context, "DEVELOPMENT", false) as Boolean) "tsa-evidence-test" else "tsa-rights-pro"
    }

    fun getOSSClient(): OSSClient? {

        val credentialProvider = object : OSSFederationCredentialProvider() {

            override fun getFederationToken(): OSSFederationToken? {
                try {
                    val conn = URL(STS_INFO_URL).openConnection() as HttpURLConnection
                    // If the stored token is null, !! throws inside the try, and the catch turns
                    // that into a null result.
                    conn.setRequestProperty("Authorization", "bearer " + SPUtils.get(App.context, "access_token", "")!!)
                    val input = conn.inputStream

                    val jsonText = IOUtils.readStreamAsString(input, "utf-8")
                    val jsonObjs = JSONObject(jsonText)


                    // getString throws JSONException when a field is missing; like network errors,
                    // it is caught and null is returned.
                    val ak = jsonObjs.getString("AccessKeyId")
                    val sk = jsonObjs.getString("AccessKeySecret")
                    val token = jsonObjs.getString("SecurityToken")
                    val expiration = jsonObjs.getString("Expiration")
                    return OSSFederationToken(ak, sk, token, expiration)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

        }
        // Trailing slashes are stripped from the resolved endpoint; because conf is shared, edits
        // made to it before this call reach the new client.
        ossClient = OSSClient(App.context, RestManager.sharedInstance().address(OSS_ENDPOINT, "").trimEnd('/'), credentialProvider, conf)
        return ossClient
    }
}
