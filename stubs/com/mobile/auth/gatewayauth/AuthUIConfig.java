// Stand-in for the authorisation-page settings of Aliyun one-click number auth (com.mobile.auth.gatewayauth),
// a vendor download that Maven Central does not serve. The stand-in PhoneNumberAuthHelper never shows an
// authorisation page, so the settings are accepted and not kept.
package com.mobile.auth.gatewayauth;

public class AuthUIConfig {

    public static class Builder {

        public Builder setAppPrivacyOne(String v0, String v1) {
            return this;
        }

        public Builder setAppPrivacyTwo(String v0, String v1) {
            return this;
        }

        public Builder setAppPrivacyColor(int v0, int v1) {
            return this;
        }

        public Builder setPrivacyBefore(String v0) {
            return this;
        }

        public Builder setPrivacyState(boolean v0) {
            return this;
        }

        public Builder setCheckboxHidden(boolean v0) {
            return this;
        }

        public Builder setLogBtnToastHidden(boolean v0) {
            return this;
        }

        public Builder setNavHidden(boolean v0) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean v0) {
            return this;
        }

        public Builder setNavReturnHidden(boolean v0) {
            return this;
        }

        public Builder setDialogBottom(boolean v0) {
            return this;
        }

        public Builder setNavColor(int v0) {
            return this;
        }

        public Builder setWebNavColor(int v0) {
            return this;
        }

        public Builder setSloganHidden(boolean v0) {
            return this;
        }

        public Builder setLogoOffsetY(int v0) {
            return this;
        }

        public Builder setLogoWidth(int v0) {
            return this;
        }

        public Builder setLogoHeight(int v0) {
            return this;
        }

        public Builder setLogoImgPath(String v0) {
            return this;
        }

        public Builder setNumFieldOffsetY(int v0) {
            return this;
        }

        public Builder setNumberSize(int v0) {
            return this;
        }

        public Builder setLogBtnWidth(int v0) {
            return this;
        }

        public Builder setLogBtnMarginLeftAndRight(int v0) {
            return this;
        }

        public Builder setLogBtnHeight(int v0) {
            return this;
        }

        public Builder setLogBtnTextSize(int v0) {
            return this;
        }

        public Builder setLogBtnOffsetY(int v0) {
            return this;
        }

        public Builder setLogBtnBackgroundPath(String v0) {
            return this;
        }

        public Builder setLogBtnText(String v0) {
            return this;
        }

        public Builder setPageBackgroundPath(String v0) {
            return this;
        }

        public Builder setAuthPageActIn(String v0, String v1) {
            return this;
        }

        public Builder setAuthPageActOut(String v0, String v1) {
            return this;
        }

        public Builder setVendorPrivacyPrefix(String v0) {
            return this;
        }

        public Builder setVendorPrivacySuffix(String v0) {
            return this;
        }

        public Builder setDialogWidth(int v0) {
            return this;
        }

        public Builder setDialogHeight(int v0) {
            return this;
        }

        public Builder setScreenOrientation(int v0) {
            return this;
        }

        public AuthUIConfig create() {
            return new AuthUIConfig();
        }
    }
}
