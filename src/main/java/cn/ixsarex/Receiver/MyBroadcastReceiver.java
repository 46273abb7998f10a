/*
 * Shows an ongoing "recording" notification whenever a broadcast arrives. onReceive stores the
 * Context and the "time" extra in fields, then posts message 17 to a Handler. The handler reads
 * those fields back and picks a builder by API level. On API 26+ it registers a high-importance
 * channel first. Before 26 it uses the plain builder with maximum priority. Both paths inflate the
 * same custom layout, open SoundRecordingActivity on tap and post under id 1, so each broadcast
 * replaces the previous notification instead of adding one.
 */
package cn.ixsarex.Receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import cn.ixsarex.activity.SoundRecordingActivity;

import com.taldavo.tsa.R;

public class MyBroadcastReceiver extends BroadcastReceiver {
    /**
     * Rebuilt on every API 26+ notification; registering a channel whose id already exists does
     * not create a second channel.
     */
    NotificationChannel channel;
    /**
     * The builder must use the same id as the registered channel, or the notification is not shown
     * on API 26+.
     */
    String channelId = "notify";
    String channelName = "通知消息";
    /**
     * Written by onReceive and read later by the handler; it is the text placed in the layout's
     * time view.
     */
    String time;
    /**
     * Context from the most recent onReceive call; both builders and the NotificationManager
     * lookup depend on it being set first.
     */
    private Context context1;
    /**
     * A Handler built with no Looper argument is tied to the Looper of the thread creating the
     * receiver, so notifications are built there after onReceive returns.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Only the value set in onReceive is handled; any other what value is ignored.
                case 17:
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        createNotification(time);
                    }else {
                        createTwoNotification(time);
                    }
                    break;
            }

        }
    };

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotification(String time){
        // High importance lets the notification appear as a heads-up banner on API 26+.
        channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
        //是否开启通知指示灯
        channel.enableLights(true);
        //指示灯颜色
        channel.setLightColor(Color.RED);
        //是否在桌面图标上显示角标
        channel.setShowBadge(true);
        //设置在锁屏界面上显示这条通知
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager notificationManager = (NotificationManager) context1.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(channel);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context1, channelId);
        notification.setSmallIcon(R.mipmap.ic_launcher);
        //点击后通知栏中的消息是否消失
        notification.setAutoCancel(true);
        // Because id 1 is reused, this keeps each replacing update from sounding or vibrating
        // again, and ongoing stops the user from swiping it away.
        notification.setOnlyAlertOnce(true);
        notification.setOngoing(true);
        notification.setSound(null);
        RemoteViews views = new RemoteViews(context1.getPackageName(), R.layout.layout_float_window);
        views.setImageViewResource(R.id.image_logo, R.mipmap.ic_launcher);
        views.setTextViewText(2131297759, "正在录音");
        views.setTextViewText(R.id.layout_floatwindow_time, time);
        notification.setContent(views);
        Intent intent = new Intent(context1, SoundRecordingActivity.class);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent with request code 4, and
        // FLAG_IMMUTABLE is required when targeting API 31+.
        notification.setContentIntent(PendingIntent.getActivity(context1, 4, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        Notification build = notification.build();
        // This ORs FLAG_AUTO_CANCEL into the flags, so every flag the builder set is kept
        // alongside it.
        build.flags |= Notification.FLAG_AUTO_CANCEL;
        // A fixed id means a later broadcast updates this notification in place.
        notificationManager.notify(1, build);

    }

    private void createTwoNotification(String time) {
        // Pre-O builder without a channel, so priority below takes the role of channel importance.
        Notification.Builder notification = new Notification.Builder(context1);
        notification.setSmallIcon(R.mipmap.ic_launcher);
        //点击后通知栏中的消息是否消失
        notification.setAutoCancel(true);
        notification.setOnlyAlertOnce(true);
        notification.setOngoing(true);
        notification.setSound(null);
        // Pre-O equivalent of IMPORTANCE_HIGH for heads-up display.
        notification.setPriority(Notification.PRIORITY_MAX);
        RemoteViews views = new RemoteViews(context1.getPackageName(), R.layout.layout_float_window);
        views.setImageViewResource(R.id.image_logo, R.mipmap.ic_launcher);
        views.setTextViewText(2131297759, "正在录音");
        views.setTextViewText(R.id.layout_floatwindow_time, time);
        notification.setContent(views);
        Intent intent = new Intent(context1, SoundRecordingActivity.class);
        notification.setContentIntent(PendingIntent.getActivity(context1, 4, intent, PendingIntent.FLAG_CANCEL_CURRENT));

        Notification build = notification.build();
        build.flags |= Notification.FLAG_AUTO_CANCEL;
        NotificationManager manager = (NotificationManager) context1.getSystemService(Context.NOTIFICATION_SERVICE);
        // Same id 1 as the API 26+ path, so both paths replace one shared notification.
        manager.notify(1, build);

    }
    @Override
    public void onReceive(Context context, Intent intent) {
        this.context1 = context;
        String info = intent.getStringExtra("info");
        info.equals("广播发送了");
        time = intent.getStringExtra("time");
        // obtainMessage takes a pooled Message already targeted at this handler.
        Message message = handler.obtainMessage();
        message.what = 17;
        // Deferring to the handler moves notification building out of onReceive.
        handler.sendMessage(message);

    }
}
