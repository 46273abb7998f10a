// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android). The served AAR's
// classes have no stack-map frames, so the JVM under Robolectric rejects them (VerifyError).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
}
