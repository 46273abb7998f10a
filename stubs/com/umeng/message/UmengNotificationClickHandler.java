// Stand-in for Umeng push (com.umeng.umsdk:push): the notification click handler. A stand-in
// because the served push AAR does not load on the JVM (see PushAgent). launchApp opens the app's
// launcher activity, as the real handler does.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

    public void launchApp(Context context, UMessage message) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public void dealWithCustomAction(Context context, UMessage message) {
    }
}
