// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android). A stand-in because
// the served AAR does not load on the JVM (see WXAPIFactory).
package com.tencent.mm.opensdk.openapi;

import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Hands the request to the WeChat app; false when it could not be sent. */
    boolean sendReq(BaseReq req);

    /** Reads the WeChat app's answer from the intent it started and reports it; false when it holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

    /** Registers the app with the WeChat app; false when that is not installed. */
    boolean registerApp(String appId);
}
