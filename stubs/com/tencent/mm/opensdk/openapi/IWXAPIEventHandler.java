// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): what IWXAPI.handleIntent reports
// to. A stand-in because the served AAR does not load on the JVM (see WXAPIFactory).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onReq(BaseReq req);

    void onResp(BaseResp resp);
}
