// Stand-in for Aliyun one-click number auth (com.mobile.auth.gatewayauth), a vendor download that
// Maven Central does not serve.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {

    void onTokenSuccess(String result);

    void onTokenFailed(String result);
}
