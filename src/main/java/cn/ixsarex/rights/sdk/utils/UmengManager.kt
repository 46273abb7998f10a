/*
 * Sets up push messaging through the Umeng SDK. preInit configures the ACCS client and
 * pre-initializes Umeng. initUmengPush then fully initializes it, registers the device, installs a
 * click handler and registers the phone-maker push channels. Each successful registration calls
 * setAlias, which binds the device under the "userId" alias type to the stored user id, or to a
 * shared alias when the login flag is false. deleteAlias removes that user-id binding.
 */
package cn.ixsarex.rights.sdk.utils

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import cn.ixsarex.rights.viewer.main.Main2Activity
import cn.ixsarex.utils.SPUtils
import com.alibaba.fastjson.JSON
import com.facebook.stetho.common.LogUtil
import com.taobao.accs.ACCSClient
import com.taobao.accs.AccsClientConfig
import com.taobao.agoo.TaobaoRegister
import com.umeng.commonsdk.UMConfigure
import com.umeng.commonsdk.utils.UMUtils
import com.umeng.message.IUmengRegisterCallback
import com.umeng.message.PushAgent
import com.umeng.message.UTrack
import com.umeng.message.UmengNotificationClickHandler
import com.umeng.message.entity.UMessage
import com.taldavo.tsa.App
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R
import org.android.agoo.huawei.HuaWeiRegister
import org.android.agoo.oppo.OppoRegister
import org.android.agoo.vivo.VivoRegister
import org.android.agoo.xiaomi.MiPushRegistar

object UmengManager {

    /**
     * Every device whose stored isLogin flag is false gets this one alias, so all logged-out
     * devices share it.
     */
    private const val UN_LOGIN_ALISA = "tsa-push-unlogin-alisa"


    //友盟预初始化
    fun preInit(context: Context) {

        // A failure configuring ACCS is only logged, so pre-init still runs. Push itself starts in
        // App.initPushSDK, once the user has agreed.
        try {
        val builder = AccsClientConfig.Builder()
        builder.setAppKey("umeng:" + "YOUR_UMENG_APP_KEY")
        builder.setAppSecret("YOUR_UMENG_MESSAGE_SECRET")
        builder.setTag("default")
        ACCSClient.init(context, builder.build())
        TaobaoRegister.setAccsConfigTag(context, "default")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // This runs even when the ACCS block throws; its channel "xiaomi" matches the one passed
        // to init in initUmengPush.
        UMConfigure.preInit(context, "YOUR_UMENG_APP_KEY", "xiaomi")
    }

    //友盟接入第三方推送
    @JvmStatic
    fun initUmengPush(context: Context) {
        UMConfigure.init(
            App.context, "YOUR_UMENG_APP_KEY"
            , "xiaomi", UMConfigure.DEVICE_TYPE_PHONE, "YOUR_UMENG_MESSAGE_SECRET"
        )
        //获取消息推送代理示例
        val mPushAgent = PushAgent.getInstance(context)
        //注册推送服务，每次调用register方法都会回调该接口
        mPushAgent.register(object : IUmengRegisterCallback {
            override fun onSuccess(deviceToken: String) { //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                Log.e("消息推送", "--deviceToken-$deviceToken--")
                // The alias is set only after a successful registration, and register calls back
                // on each call, so a failed registration leaves the alias unchanged.
                setAlias()
            }

            override fun onFailure(s: String, s1: String) {
                Log.e("消息推送", "注册失败：-------->  s:$s,s1:$s1")
            }
        })


        //下面是自定义行为的handler
        mPushAgent.setNotificationClickHandler(object : UmengNotificationClickHandler() {
            // Custom-action clicks take the same route as plain launch clicks.
            override fun dealWithCustomAction(context: Context, uMessage: UMessage) {
                launchApp(context, uMessage)
            }

            override fun launchApp(context: Context, uMessage: UMessage) {
                LogUtil.e("-launchApp--uMessage---" + uMessage.raw)

                val uMessageContent = uMessage.custom
                if (!uMessageContent.isNullOrEmpty()) {

                    val custom = JSON.parseObject(uMessageContent)
                    val extra = custom?.getString("extra")
                    val jsonObject = JSON.parseObject(extra)
                    val target = jsonObject?.getString("target")
                    if (!target.isNullOrEmpty()) {
                        val uri = Uri.parse(target)
                        val intent = Intent(context, Main2Activity::class.java)
                        // The click arrives with a plain Context, so starting the activity needs a
                        // new task.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        intent.data = uri
                        context.startActivity(intent)
                        // Returning here keeps super.launchApp from also opening the app.
                        return
                    }
                }
                super.launchApp(context, uMessage)

            }
        })


        mPushAgent.notificationChannelName = App.context.resources.getString(R.string.message)
        // Caps the notifications shown at once at 10.
        mPushAgent.displayNotificationNumber = 10

        // 注册小米通道
        MiPushRegistar.register(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY")

        // 注册华为通道
        HuaWeiRegister.register(context.applicationContext as Application);

        // 注册OPPO通道
        OppoRegister.register(
            context,
            "YOUR_OPPO_APP_KEY",
            "YOUR_OPPO_APP_SECRET"
        )

        // 注册VIVO通道
        VivoRegister.register(context);
    }

    fun setAlias() {
        val isLogin = SPUtils.get(App.context, "isLogin", false) as Boolean
        var userId = UN_LOGIN_ALISA
        // Logged-in devices use the user id from SharedPrefs under the same "userId" type that
        // deleteAlias removes.
        if (isLogin) {
            userId = SharedPrefs.sharedInstance.userId
        }
        PushAgent.getInstance(MyApplication.getContext())
            .setAlias(userId, "userId", UTrack.ICallBack { _, _ -> })

    }

    /**
     * Reads the user id at call time, so it must run while SharedPrefs still holds the id that
     * setAlias bound.
     */
    fun deleteAlias() {
        PushAgent.getInstance(App.context).deleteAlias(
            SharedPrefs.sharedInstance.userId,
            "userId",
            UTrack.ICallBack { _, _ -> })
    }

    //判断当前是否为主进程
    fun isMainProcess(context: Context): Boolean {
        // True only in the app's main process, so callers can keep setup from running again in the
        // SDK's other processes.
        return UMUtils.isMainProgress(context)
    }
}
