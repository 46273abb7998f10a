// Stand-in for the WeBank SDK's HTTP client (com.webank.mbank.wehttp2), a vendor download that Maven Central does
// not serve: post(url).body(param).execute(callback) posts the body's JSON on okhttp.
package com.webank.mbank.wehttp2;

import okhttp3.OkHttpClient;

public class WeOkHttp {

    final OkHttpClient client = new OkHttpClient();

    public WeReq post(String url) {
        return new WeReq(this, url);
    }
}
