package com.taldavo.tsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.PowerManager;
import android.widget.ListView;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import cn.ixsarex.activity.ScreenRecordActivity;
import cn.ixsarex.activity.ScreenRecordPreviewActivity;
import cn.ixsarex.activity.SoundRecordingActivity;
import cn.ixsarex.service.ScreenRecordService;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.rights.viewer.camera.CameraEvidenceActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.video.VideoEvidenceActivity;

import standin.server.BackEnd;

/** Each capture tile of the 取证 tab, as the user goes through it, up to the evidence on the back end and on disk. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackEnd backEnd = TestServer.get().backEnd;
    private BackEnd.Account account;

    @Before
    public void verifiedAccountWithTimestamps() {
        backEnd.reset();
        account = backEnd.newAccount();
        account.fields.put("appStatus", "1");
        account.fields.put("balance", "20");
        Ui.logIn(app, backEnd, account);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE, Manifest.permission.CHANGE_WIFI_STATE);
    }

    @After
    public void devicesSeeNothing() {
        ShadowAudioRecord.clearSource();
        CameraStandIn.picture = null;
        CameraStandIn.video = null;
        ScreenStandIn.recording = null;
    }

    @Test
    public void photoIsTakenSavedAndStamped() throws Exception {
        CameraStandIn.picture = jpeg();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.543096);
        fix.setLongitude(114.057865);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ActivityController<Main2Activity> main = CaptureSteps.open();
        CaptureSteps.tapTile(main.get(), R.id.camera_layout);
        CameraEvidenceActivity camera = CaptureSteps.awaitScreen(main.get(), CameraEvidenceActivity.class).get();

        Ui.tap(camera.findViewById(R.id.take_photo_button));
        Await.until("the photo under review", () -> camera.findViewById(R.id.photo_image_view).getVisibility() == View.VISIBLE);
        Ui.tap(camera.findViewById(R.id.reinforce_photo_button));
        Await.until("screen closes after the timestamp", camera::isFinishing);

        File photo = CaptureSteps.checkStamped(backEnd, account, "1", "19");
        BackEnd.Evidence item = backEnd.evidenceOf(account, false).get(0);
        assertEquals("22.543096/114.057865", item.lat + "/" + item.lng);
        assertArrayEquals(CameraStandIn.picture, Files.readAllBytes(photo.toPath()));
        CaptureSteps.backHomeAndViewEvidence(main);
    }

    @Test
    public void videoIsRecordedWithinTheBalanceAndStamped() throws Exception {
        CameraStandIn.video = "ftypisom: the recording the run provides".getBytes(StandardCharsets.US_ASCII);
        ActivityController<Main2Activity> main = CaptureSteps.open();
        CaptureSteps.tapTile(main.get(), R.id.video_layout);
        VideoEvidenceActivity video = CaptureSteps.awaitScreen(main.get(), VideoEvidenceActivity.class).get();
        // 20 timestamps of 5 minutes, less the last 5 minutes
        assertEquals(app.getString(R.string.video_evidence_limit, "01:35:00"),
                ((TextView) video.findViewById(R.id.record_hint_text_view)).getText().toString());

        Ui.tap(video.findViewById(R.id.record_button));
        Await.until("recording after the countdown", () -> video.findViewById(R.id.record_time_text_view).getVisibility() == View.VISIBLE);
        Ui.tap(video.findViewById(R.id.record_button));
        Await.until("screen closes after the timestamp", video::isFinishing);

        File mp4 = CaptureSteps.checkStamped(backEnd, account, "2", "19");
        assertEquals("00:00:03", backEnd.evidenceOf(account, false).get(0).duration);
        assertTrue(mp4.getName().endsWith(".mp4"));
        CaptureSteps.backHomeAndViewEvidence(main);
    }

    @Test
    public void screenIsRecordedPreviewedAndStamped() throws Exception {
        ScreenStandIn.recording = "ftypmp42: the screen recording the run provides".getBytes(StandardCharsets.US_ASCII);
        // on mobile data, where a one-click check of the number passed before; overlays allowed
        SPUtils.put(app, "DETECTONECLICKLOGIN", true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ActivityController<Main2Activity> main = CaptureSteps.open();
        CaptureSteps.tapTile(main.get(), R.id.screen_record_layout);
        ScreenRecordActivity screen = CaptureSteps.awaitScreen(main.get(), ScreenRecordActivity.class).get();

        screen.findViewById(R.id.rl_mode_select).performClick();
        ListView modes = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.spinner_list);
        modes.performItemClick(null, 1, 1);
        assertEquals("兼容模式一", ((TextView) screen.findViewById(R.id.title_right)).getText().toString());

        Ui.tap(screen.findViewById(R.id.fl_record));
        // the system asks to allow capturing the screen; the user allows it
        ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent());
        CaptureSteps.awaitDialog("网络环境检测通过");
        ServiceController<ScreenRecordService> service =
                Robolectric.buildService(ScreenRecordService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        // while the service runs, the main screen reopens the recording screen, which stops it
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, ScreenRecordService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        main.pause().resume();
        ScreenRecordActivity again = CaptureSteps.awaitScreen(main.get(), ScreenRecordActivity.class).get();
        assertEquals("停止录制", ((TextView) again.findViewById(R.id.tv_record)).getText().toString());
        Ui.tap(again.findViewById(R.id.fl_record));
        assertEquals(ScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Collections.emptyList());
        service.destroy();

        ShadowMediaMetadataRetriever.addMetadata(ScreenStandIn.written, MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ScreenRecordPreviewActivity preview = CaptureSteps.awaitScreen(service.get(), ScreenRecordPreviewActivity.class).get();
        Ui.tap(preview.findViewById(R.id.tv_commit));
        Await.until("preview closes after the timestamp", preview::isFinishing);

        File mp4 = CaptureSteps.checkStamped(backEnd, account, "5", "19");
        assertEquals(ScreenStandIn.written, mp4.getPath());
        CaptureSteps.backHomeAndViewEvidence(main);
    }

    /** A small picture, as a camera would save it. */
    private static byte[] jpeg() {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(40, 120, 200));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void soundIsRecordedWithItsWaveformAndStamped() throws Exception {
        // The microphone hears a 440 Hz tone, in real time.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++, sample++) {
                    data[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * sample / 16000.0));
                }
                sleep(size / 16);
                return size;
            }

            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                short[] samples = new short[size / 2];
                readInShortArray(samples, 0, samples.length, blocking);
                for (int i = 0; i < samples.length; i++) {
                    data[offset + 2 * i] = (byte) samples[i];
                    data[offset + 2 * i + 1] = (byte) (samples[i] >> 8);
                }
                return samples.length * 2;
            }
        });
        ActivityController<Main2Activity> main = CaptureSteps.open();
        CaptureSteps.tapTile(main.get(), R.id.radio_layout);
        ActivityController<SoundRecordingActivity> screen = CaptureSteps.awaitScreen(main.get(), SoundRecordingActivity.class);
        SoundRecordingActivity sound = screen.get();

        Ui.tap(sound.findViewById(R.id.activity_soundrecording_play));
        sleep(500);
        // Leaving the screen while recording: the "正在录音" notification brings it back.
        screen.pause();
        Await.until("recording notification", () -> notification() != null);
        assertEquals(SoundRecordingActivity.class.getName(),
                shadowOf(notification().contentIntent).getSavedIntent().getComponent().getClassName());
        screen.resume();

        Ui.tap(sound.findViewById(R.id.activity_soundrecording_play));
        CaptureSteps.awaitDialog("确定停止录制吗？").findViewById(R.id.dialog_confirm).performClick();
        Await.until("waveform of the file", () -> sound.findViewById(R.id.waveformview).getVisibility() == View.VISIBLE);
        Ui.tap(sound.findViewById(R.id.activity_soundrecording_commit));
        Await.until("screen closes after the timestamp", sound::isFinishing);

        File wav = CaptureSteps.checkStamped(backEnd, account, "3", "19");
        assertTrue(wav.getName().endsWith(".wav") && wav.length() > 16000);
        CaptureSteps.backHomeAndViewEvidence(main);
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1);
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
