// Stand-in for the ACCS client bundled in Umeng push (com.umeng.umsdk:push). A stand-in because
// the served push AAR does not load on the JVM (see com.umeng.message.PushAgent); no connection is
// opened.
package com.taobao.accs;

import android.content.Context;

public class ACCSClient {

    public static void init(Context context, AccsClientConfig config) {
    }
}
