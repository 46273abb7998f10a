// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android). The served AAR's
// classes have no stack-map frames, so the JVM under Robolectric rejects them (VerifyError). The
// WeChat app is never installed here: every request is refused (sendReq gives false), so no
// payment is made and no result comes back.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return req -> false;
    }
}
