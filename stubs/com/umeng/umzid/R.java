// Stand-in for the R class that aapt generates for Umeng's asms AAR (package com.umeng.umzid).
// Such a library R carries the app's own resource ids, so this one points at the app's R. It is a
// stand-in because the Umeng SDKs that need asms are stand-ins too.
package com.umeng.umzid;

public final class R {

    public static final class string {
        public static final int app_name = com.taldavo.tsa.R.string.app_name;
    }
}
