// Stand-in for Umeng's Huawei push channel (com.umeng.umsdk:huawei-umengaccs), which is not
// served. Vendor push needs the vendor's service on a real device, so nothing is registered.
package org.android.agoo.huawei;

import android.app.Application;

public class HuaWeiRegister {

    public static void register(Application application) {
    }
}
