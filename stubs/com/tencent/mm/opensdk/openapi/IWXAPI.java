// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android). A stand-in because
// the served AAR does not load on the JVM (see WXAPIFactory).
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public interface IWXAPI {

    /** Hands the request to the WeChat app; false when it could not be sent. */
    boolean sendReq(BaseReq req);
}
