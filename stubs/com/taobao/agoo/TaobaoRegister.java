// Stand-in for the Agoo register bundled in Umeng push (com.umeng.umsdk:push). A stand-in because
// the served push AAR does not load on the JVM (see com.umeng.message.PushAgent).
package com.taobao.agoo;

import android.content.Context;

public final class TaobaoRegister {

    public static void setAccsConfigTag(Context context, String tag) {
    }
}
