package cn.ixsarex.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.taldavo.tsa.R;

/**
 * Foreground service that keeps the app running while a sound recording goes on with the screen
 * off. SoundRecordingActivity starts it when the screen turns off and stops it when the screen
 * turns on. Its notification says a recording is in progress and, while the activity sends its
 * per-second "unorderbroadcast" broadcasts, shows their "time" extra. Tapping it brings the app
 * back to the front.
 */
public class NotificationService extends Service {

    private static final String TAG = "NotificationService";
    private static final String CHANNEL_ID = "recording";
    private static final String CHANNEL_NAME = "录音服务";
    private static final String NOTIFICATION_TITLE = "正在录音";
    /**
     * Not 1: SoundRecordingActivity cancels id 1 and deletes the "notify" channel, which must not
     * touch this notification while the service runs.
     */
    private static final int NOTIFICATION_ID = 2;
    private static final String ACTION_TIME = "unorderbroadcast";

    private NotificationManager manager;
    private boolean timeReceiverRegistered;

    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String time = intent.getStringExtra("time");
            if (!TextUtils.isEmpty(time) && manager != null) {
                manager.notify(NOTIFICATION_ID, buildNotification(time));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // On Android O and later the channel must exist before startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            manager.createNotificationChannel(channel);
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, buildNotification(null), ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
            } else {
                startForeground(NOTIFICATION_ID, buildNotification(null));
            }
        } catch (RuntimeException e) {
            // The system may refuse a microphone foreground service, for example when the app is
            // no longer in the foreground; the recording then simply runs without it.
            Log.e(TAG, "startForeground refused", e);
            stopSelf();
            return;
        }
        IntentFilter filter = new IntentFilter(ACTION_TIME);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(timeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(timeReceiver, filter);
        }
        timeReceiverRegistered = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A recording killed with the process cannot be resumed, so the service is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (timeReceiverRegistered) {
            unregisterReceiver(timeReceiver);
            timeReceiverRegistered = false;
        }
        stopForeground(true);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private Notification buildNotification(String time) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(this, CHANNEL_ID)
                : new Notification.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(NOTIFICATION_TITLE)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        if (!TextUtils.isEmpty(time)) {
            builder.setContentText(time);
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            // With the task already running, the launcher intent only brings it to the front.
            launch.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
            builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, flags | PendingIntent.FLAG_UPDATE_CURRENT));
        }
        return builder.build();
    }
}
