package cn.ixsarex.service;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import cn.ixsarex.bean.LoginSuccessdEvent;

import de.greenrobot.event.EventBus;

/**
 * Watches the phone's call state while it runs, so a recording screen can react to calls: during
 * a call the microphone belongs to the call and a recording only captures silence. It posts a
 * LoginSuccessdEvent on EventBus: "phoneCallStart" when a call rings or is placed, and
 * "phoneCallEnd" when the line is idle again.
 * <p>
 * From Android 12 on, reading the call state needs READ_PHONE_STATE; without it the service stops
 * itself.
 */
public class CallListenerService extends Service {

    private static final String TAG = "CallListenerService";
    private static final String EVENT_CALL_START = "phoneCallStart";
    private static final String EVENT_CALL_END = "phoneCallEnd";

    private TelephonyManager telephonyManager;
    private PhoneStateListener phoneStateListener;
    private TelephonyCallback telephonyCallback;
    private boolean inCall;

    @Override
    public void onCreate() {
        super.onCreate();
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            stopSelf();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                Log.w(TAG, "READ_PHONE_STATE not granted, calls cannot be watched");
                stopSelf();
                return;
            }
            registerCallback();
        } else {
            phoneStateListener = new PhoneStateListener() {
                @Override
                public void onCallStateChanged(int state, String phoneNumber) {
                    onCallState(state);
                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private void registerCallback() {
        CallStateCallback callback = new CallStateCallback();
        telephonyManager.registerTelephonyCallback(ContextCompat.getMainExecutor(this), callback);
        telephonyCallback = callback;
    }

    @RequiresApi(api = Build.VERSION_CODES.S)
    private class CallStateCallback extends TelephonyCallback implements TelephonyCallback.CallStateListener {
        @Override
        public void onCallStateChanged(int state) {
            onCallState(state);
        }
    }

    private void onCallState(int state) {
        boolean nowInCall = state == TelephonyManager.CALL_STATE_RINGING
                || state == TelephonyManager.CALL_STATE_OFFHOOK;
        // Ringing followed by off-hook is one call; only the change in and out is posted.
        if (nowInCall != inCall) {
            inCall = nowInCall;
            EventBus.getDefault().post(new LoginSuccessdEvent(nowInCall ? EVENT_CALL_START : EVENT_CALL_END));
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (telephonyManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && telephonyCallback != null) {
                telephonyManager.unregisterTelephonyCallback(telephonyCallback);
            } else if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        }
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
