// Stand-in for Aliyun one-click number auth (com.mobile.auth.gatewayauth), a vendor download that
// Maven Central does not serve. The stand-in has nothing to log.
package com.mobile.auth.gatewayauth;

public class PnsReporter {

    public void setLoggerEnable(boolean enable) {
    }
}
