// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): an answer of the WeChat app.
// A stand-in because the served AAR does not load on the JVM (see WXAPIFactory).
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    /** 0 done, -1 failed, -2 cancelled by the user. */
    public int errCode;
    public String errStr;

    /** The request's type (ConstantsAPI.COMMAND_*). */
    public abstract int getType();
}
