// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): request types. A stand-in because
// the served AAR does not load on the JVM (see WXAPIFactory).
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
