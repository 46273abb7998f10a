/*
 * Runs a device environment check and reports root, ADB, VPN and proxy flags to a callback. The
 * full variant also reports the outcome of a one-click login SDK attempt. The root, ADB and VPN
 * flags come from field initializers when the object is built. Proxy is probed only on Wi‑Fi and
 * reported false otherwise. Off Wi‑Fi the full constructor either answers at once from a stored
 * flag, or initializes the auth helper and requests a token, so the callback fires later from the
 * token listener.
 */
package cn.ixsarex.utils;

import android.content.Context;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

public class CheckNetworkUtils {

    /**
     * Receives the full result: isAliResponse is true on Wi‑Fi, on any token failure or parse
     * error, and for any token code other than 600001.
     */
    public interface CheckNetworkCallBack {
        void onCheckNetworkCallBack(boolean isAliResponse, boolean rootResult, boolean adbResult, boolean vpnResult, boolean proxyResult);
    }

    public interface CheckNetworkPartialCallBack {
        void onCheckNetworkCallBack(boolean rootResult, boolean adbResult, boolean vpnResult, boolean proxyResult);
    }

    boolean isAliResponse;
    /**
     * Field initializers run before either constructor body, so these three probes happen once per
     * instance whatever the network.
     */
    boolean rootResult = Tools.isRoot();
    boolean adbResult = Tools.isEnableAdb();
    boolean vpnResult = Tools.checkVPN();
    boolean proxyResult;
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private TokenResultListener mTokenResultListener;

    /**
     * 全部检测
     */
    public CheckNetworkUtils(Context context, CheckNetworkCallBack checkNetworkCallBack) {
        if (NetWorkUtil.isWifi(context)) {
            //不走手机取证
            isAliResponse = true;
            proxyResult = Tools.isProxy();
            checkNetworkCallBack.onCheckNetworkCallBack(isAliResponse, rootResult, adbResult, vpnResult, proxyResult);
        } else {
            //走手机取证
            proxyResult = false;
            // Once a token result with code 600001 has been seen this stored flag is true, and
            // later mobile-data checks skip the SDK and report isAliResponse false directly.
            boolean isWebTest = (boolean) SPUtils.get(context, "DETECTONECLICKLOGIN", false);
            if (isWebTest) {
                isAliResponse = false;
                checkNetworkCallBack.onCheckNetworkCallBack(isAliResponse, rootResult, adbResult, vpnResult, proxyResult);
            } else {
                // sdkInit must run first: it creates the listener that oneKeyLogin hands to
                // getInstance, and the callback is only reached from that listener.
                sdkInit(context, (String) SPUtils.get(context, "ONECELOGINKETY", "YOUR_AUTH_SDK_SECRET"), checkNetworkCallBack);
                oneKeyLogin(context);
            }
        }
    }

    /**
     * 部分检测，只检测adb，proxy，root，vpn
     */
    public CheckNetworkUtils(Context context, CheckNetworkPartialCallBack checkNetworkPartialCallBack) {
        if (NetWorkUtil.isWifi(context)) {
            proxyResult = Tools.isProxy();
            checkNetworkPartialCallBack.onCheckNetworkCallBack(rootResult, adbResult, vpnResult, proxyResult);
        } else {
            checkNetworkPartialCallBack.onCheckNetworkCallBack(rootResult, adbResult, vpnResult, false);
        }
    }

    /**
     * 执行取证onekeylogin
     *
     * @param context 上下文参数
     */
    private void oneKeyLogin(Context context) {
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(context, mTokenResultListener);
        // The answer arrives in onTokenSuccess or onTokenFailed, which read the flags already held
        // in the fields.
        mPhoneNumberAuthHelper.getLoginToken(context, 5000);
    }

    private void sdkInit(Context context, String secret, CheckNetworkCallBack checkNetworkCallBack) {
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String s) {
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    // Code 600001 persists the flag read by the full constructor, closes the login
                    // page and reports false; every other code reports true, and 600000
                    // additionally detaches the listener.
                    if ("600001".equals(tokenRet.getCode())) {
                        String errorMessage = "唤起授权页成功：" + s;
                        SPUtils.put(context, "DETECTONECLICKLOGIN", true);
                        mPhoneNumberAuthHelper.quitLoginPage();
                        mPhoneNumberAuthHelper.setAuthListener(null);
                        isAliResponse = false;
                    } else {
                        isAliResponse = true;
                    }
                    if ("600000".equals(tokenRet.getCode())) {
                        String errorMessage = "获取token成功：" + s;
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A result that fails to parse counts as true and is posted to Bugly, and the
                    // callback below still fires.
                    isAliResponse = true;
                    CrashReport.postException(e.hashCode(), e.getMessage(), "网页取证一键登录校验失败", "", new HashMap<String, String>());
                }
                checkNetworkCallBack.onCheckNetworkCallBack(isAliResponse, rootResult, adbResult, vpnResult, proxyResult);
            }

            @Override
            public void onTokenFailed(String s) {
                String errorMessage = "获取token失败：" + s;
                // Every failure reports true; parsing only rewrites the local message, and the
                // listener is detached whatever the parse outcome.
                isAliResponse = true;
                try {
                    TokenRet tokenRet = TokenRet.fromJson(s);
                    errorMessage = "获取token失败：" + tokenRet.getCode();
                } catch (Exception e) {
                    e.printStackTrace();
                    CrashReport.postException(e.hashCode(), e.getMessage(), "网页取证获取token失败", "", new HashMap<String, String>());
                }
                mPhoneNumberAuthHelper.setAuthListener(null);
                checkNetworkCallBack.onCheckNetworkCallBack(isAliResponse, rootResult, adbResult, vpnResult, proxyResult);
            }
        };
        mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(context, mTokenResultListener);
        // The logger and secret are set here, before oneKeyLogin requests a token.
        mPhoneNumberAuthHelper.getReporter().setLoggerEnable(true);
        mPhoneNumberAuthHelper.setAuthSDKInfo(secret);
    }
}
