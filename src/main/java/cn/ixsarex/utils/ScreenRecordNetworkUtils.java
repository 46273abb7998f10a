/*
 * Checks, one platform after another, whether the user can sign in to up to six social and
 * shopping apps. It records a text result for each and hands all six to a callback at the end. The
 * constructor starts the chain at the first enabled platform in the fixed order Wechat, QQ, Weibo,
 * Taobao, Douyin, Kuaishou. ShareSDK platforms answer through this class's PlatformActionListener
 * methods, which post to the main thread and call checkAppCan; that method stores the result and
 * starts the next enabled check, or fires the callback after the last. Taobao uses its own login
 * callback and taoBaoNextCheck instead, and the recording flag gates every advance.
 */
package cn.ixsarex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.douyin.Douyin;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.kuaishou.Kuaishou;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.mob.MobSDK;
import com.taldavo.tsa.R;

import java.util.HashMap;

public class ScreenRecordNetworkUtils implements PlatformActionListener {
    /**
     * Each result starts as the not-checked text and is replaced by a string resource when the
     * chain reaches that platform; disabled platforms keep the initial text.
     */
    private String wechatResult;
    private String qqResult;
    private String weiboResult;
    private String taobaoResult;
    private String douyinResult;
    private String kuaishouResult;
    /**
     * Read by checkAppCan and taoBaoNextCheck before each advance; when false the chain stops
     * there and no callback is made.
     */
    boolean recording;
    Context context;
    ScreenRecordCallBack callBack;
    boolean wechatEnabled;
    boolean qqEnabled;
    boolean weiboEnabled;
    boolean taobaoEnabled;
    boolean douyinEnabled;
    boolean kuaishouEnabled;

    public interface ScreenRecordCallBack {
        /**
         * Called when the chain passes its last enabled platform, with each value either the
         * initial text or one of the hint resources.
         */
        void onScreenRecordSuccess(String wechatResult, String qqResult, String weiboResult, String taobaoResult, String douyinResult, String kuaishouResult);
    }

    /**
     * The parameter order puts kuaishouEnabled before douyinEnabled, so callers must pass them
     * that way even though the checks run Douyin before Kuaishou.
     */
    public ScreenRecordNetworkUtils(Context context, boolean wechatEnabled, boolean qqEnabled, boolean weiboEnabled, boolean taobaoEnabled, boolean kuaishouEnabled, boolean douyinEnabled, boolean recording, ScreenRecordCallBack callBack) {
        wechatResult = "未检测";
        qqResult = "未检测";
        weiboResult = "未检测";
        taobaoResult = "未检测";
        douyinResult = "未检测";
        kuaishouResult = "未检测";
        this.recording = false;
        this.context = context;
        // MobSDK is initialized here, before any ShareSDK platform is fetched by the checks that
        // checkApp starts below.
        MobSDK.init(context);
        this.wechatEnabled = wechatEnabled;
        this.qqEnabled = qqEnabled;
        this.weiboEnabled = weiboEnabled;
        this.taobaoEnabled = taobaoEnabled;
        this.douyinEnabled = douyinEnabled;
        this.kuaishouEnabled = kuaishouEnabled;
        this.recording = recording;
        this.callBack = callBack;
        checkApp(callBack);
    }

    /**
     * Starts only the first enabled check; later platforms are reached through checkAppCan or
     * taoBaoNextCheck. With none enabled nothing runs and the callback is never called.
     */
    private void checkApp(ScreenRecordCallBack screenRecordCallBack) {
        if (wechatEnabled) {
            wechatCheck(screenRecordCallBack);
        } else if (qqEnabled) {
            qqCheck(screenRecordCallBack);
        } else if (weiboEnabled) {
            weiboCheck(screenRecordCallBack);
        } else if (taobaoEnabled) {
            taoBaoCheck(screenRecordCallBack);
        } else if (douyinEnabled) {
            DouyinCheck(screenRecordCallBack);
        } else if (kuaishouEnabled) {
            kuaiShouCheck(screenRecordCallBack);
        }
    }


    /**
     * Maps a platform name and a result string to a stored result, then advances. The success text
     * becomes hint_seven and the failure text hint_six. Any other text, such as the not-installed
     * hint_five, leaves the value the caller already set. Each branch tries the later enabled
     * platforms in order and returns after starting one; if none remains, the callback fires with
     * all six results. For example, with only QQ and Douyin enabled, the QQ branch skips Weibo and
     * Taobao and starts DouyinCheck. The Douyin branch then finds Kuaishou disabled and falls
     * through to the callback.
     */
    private void checkAppCan(String platformName, String result, ScreenRecordCallBack callBack) {
        if (getRecording()) {
            if (platformName.equals("Wechat")) {
                if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_zheng_success))) {
                    setWechatResult(context.getResources().getString(R.string.screen_record_check_network_hint_seven));
                } else if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_fail))) {
                    setWechatResult(context.getResources().getString(R.string.screen_record_check_network_hint_six));
                }
                if (qqEnabled) {
                    qqCheck(callBack);
                    return;
                }
                if (weiboEnabled) {
                    weiboCheck(callBack);
                    return;
                }
                if (taobaoEnabled) {
                    taoBaoCheck(callBack);
                    return;
                }
                if (douyinEnabled) {
                    DouyinCheck(callBack);
                    return;
                }
                if (kuaishouEnabled) {
                    kuaiShouCheck(callBack);
                    return;
                }
            } else if (platformName.equals("QQ")) {
                if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_zheng_success))) {
                    setQqResult(context.getResources().getString(R.string.screen_record_check_network_hint_seven));
                } else if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_fail))) {
                    setQqResult(context.getResources().getString(R.string.screen_record_check_network_hint_six));
                }
                if (weiboEnabled) {
                    weiboCheck(callBack);
                    return;
                }
                if (taobaoEnabled) {
                    taoBaoCheck(callBack);
                    return;
                }
                if (douyinEnabled) {
                    DouyinCheck(callBack);
                    return;
                }
                if (kuaishouEnabled) {
                    kuaiShouCheck(callBack);
                    return;
                }
            } else if (platformName.equals("SinaWeibo")) {
                if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_zheng_success))) {
                    setWeiboResult(context.getResources().getString(R.string.screen_record_check_network_hint_seven));
                } else if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_fail))) {
                    setWeiboResult(context.getResources().getString(R.string.screen_record_check_network_hint_six));
                }
                if (taobaoEnabled) {
                    taoBaoCheck(callBack);
                    return;
                }
                if (douyinEnabled) {
                    DouyinCheck(callBack);
                    return;
                }
                if (kuaishouEnabled) {
                    kuaiShouCheck(callBack);
                    return;
                }
            } else if (platformName.equals("Douyin")) {
                if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_zheng_success))) {
                    setDouyinResult(context.getResources().getString(R.string.screen_record_check_network_hint_seven));
                } else if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_fail))) {
                    setDouyinResult(context.getResources().getString(R.string.screen_record_check_network_hint_six));
                }
                if (kuaishouEnabled) {
                    kuaiShouCheck(callBack);
                    return;
                }
            } else if (platformName.equals("Kuaishou")) {
                if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_zheng_success))) {
                    setKuaishouResult(context.getResources().getString(R.string.screen_record_check_network_hint_seven));
                } else if (result.equals(context.getResources().getString(R.string.zhu_ge_ren_fail))) {
                    setKuaishouResult(context.getResources().getString(R.string.screen_record_check_network_hint_six));
                }
            } else {
                return;
            }
            callBack.onScreenRecordSuccess(getWechatResult(), getQqResult(), getWeiboResult(), getTaobaoResult(), getDouyinResult(), getKuaishouResult());
        }
    }

    /**
     * Each listener posts to the main looper, so checkAppCan and the next platform's launch run on
     * the main thread; cancel and error both pass the failure text.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        String errorMessage = "onCancel" + platform.getName();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkAppCan(platform.getName(), context.getResources().getString(R.string.zhu_ge_ren_fail), callBack);
            }
        });
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        String errorMessage = "onComplete" + platform.getName();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkAppCan(platform.getName(), context.getResources().getString(R.string.zhu_ge_ren_zheng_success), callBack);
            }
        });
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        String errorMessage = "onError" + platform.getName();
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                checkAppCan(platform.getName(), context.getResources().getString(R.string.zhu_ge_ren_fail), callBack);
            }
        });
    }

    /**
     * Clearing any valid authorization first means showUser must go through a fresh sign-in
     * instead of reusing a stored account; the outcome returns through onComplete, onError or
     * onCancel.
     */
    private void wechatCheck(ScreenRecordCallBack screenRecordCallBack) {
        if (Tools.isWxInstall(context)) {
            Platform wxPlatform = ShareSDK.getPlatform(Wechat.NAME);
            //判断当前是否有已经授权的账户，有则清除授权数据，没有则直接授权
            if (wxPlatform.isAuthValid()) { //已授权
                wxPlatform.removeAccount(true);
            }
            wxPlatform.SSOSetting(false);
            //设置当前类作为回调监听，当前类必须为PlatformActionListener的子类
            wxPlatform.setPlatformActionListener(this);
            // The listener is set before showUser so that the result reaches this class and
            // continues the chain.
            wxPlatform.showUser(null);
        } else {
            //直接跳第二步，未安装不检测
            setWechatResult(context.getResources().getString(R.string.screen_record_check_network_hint_five));
            checkAppCan("Wechat", context.getResources().getString(R.string.screen_record_check_network_hint_five), screenRecordCallBack);
        }
    }

    private void qqCheck(ScreenRecordCallBack screenRecordCallBack) {
        if (Tools.isQQInstall(context)) {
            Platform qqPlatform = ShareSDK.getPlatform(QQ.NAME);
            //判断当前是否有已经授权的账户，有则清除授权数据，没有则直接授权
            if (qqPlatform.isAuthValid()) { //已授权
                qqPlatform.removeAccount(true);
            }
            qqPlatform.SSOSetting(false);
            //设置当前类作为回调监听，当前类必须为PlatformActionListener的子类
            qqPlatform.setPlatformActionListener(this);
            qqPlatform.showUser(null);
        } else {
            //直接跳第三步，未安装不检测
            setQqResult(context.getResources().getString(R.string.screen_record_check_network_hint_five));
            checkAppCan("QQ", context.getResources().getString(R.string.screen_record_check_network_hint_five), screenRecordCallBack);
        }
    }

    private void weiboCheck(ScreenRecordCallBack screenRecordCallBack) {
        if (Tools.isWeiboInstalled(context)) {
            //新浪授权检测
            Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
            //判断当前是否有已经授权的账户，有则清除授权数据，没有则直接授权
            if (sinaPlatform.isAuthValid()) { //已授权
                sinaPlatform.removeAccount(true);
            }
            sinaPlatform.SSOSetting(false);
            //设置当前类作为回调监听，当前类必须为PlatformActionListener的子类
            sinaPlatform.setPlatformActionListener(ScreenRecordNetworkUtils.this);
            sinaPlatform.showUser(null);
        } else {
            //直接跳第四步，未安装不检测
            setWeiboResult(context.getResources().getString(R.string.screen_record_check_network_hint_five));
            checkAppCan("SinaWeibo", context.getResources().getString(R.string.screen_record_check_network_hint_five), screenRecordCallBack);
        }
    }

    /**
     * Taobao sign-in goes through AlibcLogin rather than ShareSDK, so its callbacks call
     * taoBaoNextCheck directly instead of checkAppCan.
     */
    private void taoBaoCheck(ScreenRecordCallBack screenRecordCallBack) {
        if (Tools.isTaobaoInstall(context)) {
            AlibcLogin alibcLogin = AlibcLogin.getInstance();
            alibcLogin.showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int i, String s, String s1) {
                    setTaobaoResult(context.getResources().getString(R.string.screen_record_check_network_hint_seven));
                    taoBaoNextCheck(screenRecordCallBack);
                    // Logout runs after the next check has already been started, and its outcome
                    // is ignored.
                    alibcLogin.logout(new AlibcLoginCallback() {
                        @Override
                        public void onSuccess(int code, String message, String data) {

                        }

                        @Override
                        public void onFailure(int i, String s) {

                        }
                    });
                }

                @Override
                public void onFailure(int i, String s) {
                    // Any login failure is stored as hint_six, and the chain still continues.
                    setTaobaoResult(context.getResources().getString(R.string.screen_record_check_network_hint_six));
                    taoBaoNextCheck(screenRecordCallBack);
                }
            });
        } else {
            setTaobaoResult(context.getResources().getString(R.string.screen_record_check_network_hint_five));
            taoBaoNextCheck(screenRecordCallBack);
        }
    }

    /**
     * Only Douyin and Kuaishou can follow Taobao, so this repeats the tail of checkAppCan's
     * look-ahead; with neither enabled, the callback fires.
     */
    private void taoBaoNextCheck(ScreenRecordCallBack screenRecordCallBack) {
        if (getRecording()) {
            if (douyinEnabled) {
                DouyinCheck(screenRecordCallBack);
            } else if (kuaishouEnabled) {
                kuaiShouCheck(screenRecordCallBack);
            } else {
                screenRecordCallBack.onScreenRecordSuccess(getWechatResult(), getQqResult(), getWeiboResult(), getTaobaoResult(), getDouyinResult(), getKuaishouResult());
            }
        }
    }

    private void DouyinCheck(ScreenRecordCallBack screenRecordCallBack) {
        if (Tools.isDouyinInstall(context)) {
            //抖音检测
            Platform wxPlatform = ShareSDK.getPlatform(Douyin.NAME);
            // ShareSDK is given the context as its activity here, so the context passed to the
            // constructor must be an Activity when this app is installed and checked, or the cast
            // throws.
            ShareSDK.setActivity((Activity) context);
            //判断当前是否有已经授权的账户，有则清除授权数据，没有则直接授权
            if (wxPlatform.isAuthValid()) { //已授权
                wxPlatform.removeAccount(true);
            }
            wxPlatform.SSOSetting(false);
            //设置当前类作为回调监听，当前类必须为PlatformActionListener的子类
            wxPlatform.setPlatformActionListener(this);
            wxPlatform.showUser(null);
        } else {
            //直接跳第六步，未安装不检测
            setDouyinResult(context.getResources().getString(R.string.screen_record_check_network_hint_five));
            checkAppCan("Douyin", context.getResources().getString(R.string.screen_record_check_network_hint_five), screenRecordCallBack);
        }
    }

    private void kuaiShouCheck(ScreenRecordCallBack screenRecordCallBack) {
        if (Tools.isKuaishouInstall(context)) {
            //快手检测
            Platform kuaishouPlatform = ShareSDK.getPlatform(Kuaishou.NAME);
            ShareSDK.setActivity((Activity) context);
            //判断当前是否有已经授权的账户，有则清除授权数据，没有则直接授权
            if (kuaishouPlatform.isAuthValid()) { //已授权
                kuaishouPlatform.removeAccount(true);
            }
            kuaishouPlatform.SSOSetting(false);
            //设置当前类作为回调监听，当前类必须为PlatformActionListener的子类
            kuaishouPlatform.setPlatformActionListener(this);
            kuaishouPlatform.showUser(null);
        } else {
            //直接跳第七步，未安装不检测
            setKuaishouResult(context.getResources().getString(R.string.screen_record_check_network_hint_five));
            checkAppCan("Kuaishou", context.getResources().getString(R.string.screen_record_check_network_hint_five), screenRecordCallBack);
        }
    }


    /**
     * Setting this false stops the chain at its next step; setting it true again does not restart
     * it, since checkApp runs only from the constructor.
     */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    public boolean getRecording() {
        return this.recording;
    }

    public void setDouyinResult(String result) {
        this.douyinResult = result;
    }

    public void setKuaishouResult(String result) {
        this.kuaishouResult = result;
    }

    public void setQqResult(String result) {
        this.qqResult = result;
    }

    public void setTaobaoResult(String result) {
        this.taobaoResult = result;
    }

    /**
     * These setters are public, but a value written from outside can still be overwritten when the
     * chain reaches that platform.
     */
    public void setWechatResult(String result) {
        this.wechatResult = result;
    }

    public void setWeiboResult(String result) {
        this.weiboResult = result;
    }

    public String getDouyinResult() {
        return this.douyinResult;
    }

    public String getKuaishouResult() {
        return this.kuaishouResult;
    }

    public String getQqResult() {
        return this.qqResult;
    }

    public String getTaobaoResult() {
        return this.taobaoResult;
    }

    public String getWechatResult() {
        return this.wechatResult;
    }

    public String getWeiboResult() {
        return this.weiboResult;
    }
}
