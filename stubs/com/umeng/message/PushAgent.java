// Stand-in for Umeng push (com.umeng.umsdk:push, PushAgent). The served AAR's classes have no
// stack-map frames, so the JVM under Robolectric rejects them (VerifyError), and it needs native
// libraries. There is no push server here: registration and alias calls report failure on the
// main thread, and no notification arrives but one a test hands to click().
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {

    private static final String NO_SERVICE = "push service not available (stand-in)";

    private static PushAgent instance;

    private UmengNotificationClickHandler notificationClickHandler;
    private String notificationChannelName;
    private int displayNotificationNumber;

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Counts the app's start for push statistics; nothing is sent here. */
    public void onAppStart() {
    }

    public void register(final IUmengRegisterCallback callback) {
        if (callback != null) {
            post(() -> callback.onFailure("-1", NO_SERVICE));
        }
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        notificationClickHandler = handler;
    }

    public void setAlias(String alias, String type, final UTrack.ICallBack callback) {
        if (callback != null) {
            post(() -> callback.onMessage(false, NO_SERVICE));
        }
    }

    public void deleteAlias(String alias, String type, final UTrack.ICallBack callback) {
        if (callback != null) {
            post(() -> callback.onMessage(false, NO_SERVICE));
        }
    }

    /** The user taps a notification of the given message: the app's click handler gets it (test use). */
    public void click(Context context, com.umeng.message.entity.UMessage message) {
        if (notificationClickHandler != null) {
            notificationClickHandler.launchApp(context, message);
        }
    }

    public String getNotificationChannelName() {
        return notificationChannelName;
    }

    public void setNotificationChannelName(String name) {
        notificationChannelName = name;
    }

    public int getDisplayNotificationNumber() {
        return displayNotificationNumber;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
