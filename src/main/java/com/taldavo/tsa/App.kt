/*
 * Application startup: onCreate pre-initialises Umeng, starts push setup only if a stored consent
 * flag is true, registers Jackie update interceptors, clears the RestManager cache and sends
 * Stetho logs to TsaLogger. The companion gives Java and Kotlin callers a lazily created
 * application Context and a main-looper Handler.
 */
package com.taldavo.tsa

import android.content.Context
import android.os.Handler

import cn.ixsarex.rights.sdk.jackieadapter.EvidenceJackieAdapter
import cn.ixsarex.rights.sdk.jackieadapter.EvidenceUploadListInterceptor
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.utils.TsaLogger
import cn.ixsarex.rights.sdk.utils.UmengManager
import cn.ixsarex.utils.SPUtils

import com.facebook.stetho.common.LogRedirector
import com.ixnoto.sdk.jackie.Jackie
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

import kotlin.jvm.JvmStatic

class App : MyApplication() {

    override fun onCreate() {
        super.onCreate()

        // Pre-initialisation runs before initPushSDK, which may call initUmengPush on another
        // thread.
        UmengManager.preInit(this)
        initPushSDK()
        setupJackie()
        RestManager.sharedInstance().clearCache()
        LogRedirector.setLogger(TsaLogger())
    }


    fun initPushSDK() {
        val key = "AGREENTYINSIXIEYI"
        // The stored value defaults to false, so push stays off until true is saved under this
        // key.
        val status = SPUtils.get(this, key, false) as Boolean
        if (status){
            // 用户已同意时在后台线程初始化友盟推送
            Thread {
                val context = applicationContext
                UmengManager.initUmengPush(context)
                // setupUmeng runs on the same background thread, only after initUmengPush returns.
                setupUmeng()
            }.start()
        }
    }

    companion object {
        val context: Context by lazy { MyApplication.getContext() }
        @JvmStatic
        val mainHandler: Handler by lazy {
                // Work posted to this Handler runs on the main thread.
                Handler(context.mainLooper)
        }

        /**
         * 注册证据列表与证据条目的更新拦截器
         * */
        @JvmStatic
        fun setupJackie() {
            // The list interceptor is keyed by a string identifier, while the item adapter is
            // keyed by the EvidenceItem class.
            Jackie.chan().registerUpdateInterceptor("evidence_items_identifier", EvidenceUploadListInterceptor())
            Jackie.chan().registerUpdateInterceptor(EvidenceItem::class.java, EvidenceJackieAdapter())
        }

        /**
         * 友盟统计的配置
         */
        @JvmStatic
        fun setupUmeng() {
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
            UMConfigure.setProcessEvent(true)
            UMConfigure.setLogEnabled(true)
        }
    }
}
