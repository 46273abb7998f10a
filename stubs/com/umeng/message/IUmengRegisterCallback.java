// Stand-in for Umeng push (com.umeng.umsdk:push): the registration callback. A stand-in because the
// served push AAR does not load on the JVM (see PushAgent).
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String code, String message);
}
