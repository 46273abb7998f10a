// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android). The served AAR's
// classes have no stack-map frames, so the JVM under Robolectric rejects them (VerifyError). The
// WeChat app is never installed here: every request is refused (sendReq gives false), so no
// payment is made and no result comes back (handleIntent finds no answer and gives false).
package com.tencent.mm.opensdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean sendReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(android.content.Intent intent, IWXAPIEventHandler handler) {
                return false;
            }

            @Override
            public boolean registerApp(String appId) {
                return false;
            }
        };
    }
}
