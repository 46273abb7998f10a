package com.taldavo.util;

import android.content.Context;
import android.content.Intent;

import com.taldavo.config.BaseConfig;
import com.taldavo.tsa.LoginActivity;

/**
 * Log-in checks of the legacy client, which the first commit lacks. Its log-in (LoginActivity, against the legacy
 * server) is its own: it sets BaseConfig.loginStatus and keeps the account and password in TsaConfig.loginInfo,
 * which the legacy timestamp and verification send.
 */
public class TsaUtil {

    public static boolean isLogin(Context context) {
        return BaseConfig.loginStatus;
    }

    /** As isLogin; when logged out, opens the legacy log-in. */
    public static boolean checkIsLogin(Context context) {
        if (!isLogin(context)) {
            context.startActivity(new Intent(context, LoginActivity.class));
        }
        return isLogin(context);
    }
}
