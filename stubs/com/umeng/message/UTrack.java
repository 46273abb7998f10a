// Stand-in for Umeng push (com.umeng.umsdk:push): only the alias callback type. A stand-in because
// the served push AAR does not load on the JVM (see PushAgent).
package com.umeng.message;

public class UTrack {

    public interface ICallBack {
        void onMessage(boolean isSuccess, String message);
    }
}
