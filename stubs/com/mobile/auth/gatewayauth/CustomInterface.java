// Stand-in for the click callback of a custom view on the authorisation page of Aliyun one-click number auth
// (com.mobile.auth.gatewayauth), a vendor download that Maven Central does not serve.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public interface CustomInterface {
    void onClick(Context context);
}
