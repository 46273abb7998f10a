// Stand-in for Umeng's Xiaomi push channel (com.umeng.umsdk:xiaomi-umengaccs), which is not
// served. Vendor push needs the vendor's service on a real device, so nothing is registered.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {

    public static void register(Context context, String appId, String appKey) {
    }
}
