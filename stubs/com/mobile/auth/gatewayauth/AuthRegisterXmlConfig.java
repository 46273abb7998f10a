// Stand-in for a layout added to the authorisation page of Aliyun one-click number auth
// (com.mobile.auth.gatewayauth), a vendor download that Maven Central does not serve. The stand-in helper shows
// no page, so the layout is never inflated.
package com.mobile.auth.gatewayauth;

import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;

public class AuthRegisterXmlConfig {

    public static class Builder {
        private final AuthRegisterXmlConfig config = new AuthRegisterXmlConfig();

        public Builder setLayout(int layoutId, AbstractPnsViewDelegate delegate) {
            return this;
        }

        public AuthRegisterXmlConfig build() {
            return config;
        }
    }
}
