// Stand-in for the WeChat OpenSDK (com.tencent.mm.opensdk:wechat-sdk-android): a WeChat Pay
// request. A stand-in because the served AAR does not load on the JVM (see WXAPIFactory).
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
    public String extData;
}
