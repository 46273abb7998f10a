// Stand-in for Umeng's OPPO push channel (com.umeng.umsdk:oppo-umengaccs), which is not served.
// Vendor push needs the vendor's service on a real device, so nothing is registered.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {

    public static void register(Context context, String appKey, String appSecret) {
    }
}
