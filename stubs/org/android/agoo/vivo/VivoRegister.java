// Stand-in for Umeng's vivo push channel (com.umeng.umsdk:vivo-umengaccs), which is not served.
// Vendor push needs the vendor's service on a real device, so nothing is registered.
package org.android.agoo.vivo;

import android.content.Context;

public class VivoRegister {

    public static void register(Context context) {
    }
}
