package com.taldavo.tsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSettings;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import cn.ixsarex.activity.ScreenRecordPreviewActivity;
import cn.ixsarex.rights.viewer.screen.ScreenRecorderActivity;
import cn.ixsarex.service.NewScreenRecordService;
import cn.ixsarex.utils.SPUtils;
import com.taldavo.tsa.R;

import standin.server.BackEnd;

/** The newer screen recorder, started by its intent: environment check, recording, preview, timestamp, action log. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EncoderStandIn.class)
public class ScreenRecorderTest {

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
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // past the first-use notices; microphone off, on mobile data where the number was checked before
        SPUtils.put(app, "ISSCREENRECORDHINT", true);
        SPUtils.put(app, "SCRRENSHENQINTANKUANGOLDNEW", true);
        SPUtils.put(app, "SCREENRECORDRADIO", true);
        SPUtils.put(app, "DETECTONECLICKLOGIN", true);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    @Test
    public void recordingIsPreviewedStampedAndLogged() throws Exception {
        byte[] recording = "ftypmp42: the screen recording the run provides".getBytes(StandardCharsets.US_ASCII);
        EncoderStandIn.install(recording);
        Intent start = new Intent(app, ScreenRecorderActivity.class).putExtra(ScreenRecorderActivity.KEY_TIMESTAMP_COUNT, 20);
        ScreenRecorderActivity screen = Robolectric.buildActivity(ScreenRecorderActivity.class, start).setup().get();
        Await.until("encoders found", () -> MyApplication.getInstance().getMediaAvCodecInfo() != null);

        Ui.tap(screen.findViewById(R.id.rl_btn_start));
        ShadowActivity.IntentForResult prompt = shadowOf(screen).getNextStartedActivityForResult();
        shadowOf(screen).receiveResult(prompt.intent, Activity.RESULT_OK, new Intent());
        // the environment passed; the user records without checking an app's login
        CaptureSteps.awaitDialog("请选择需要验真登录环境的应用").findViewById(R.id.cancel_button).performClick();
        CaptureSteps.awaitDialog("网络环境检测通过").findViewById(R.id.cancel_button_two).performClick();
        ServiceController<NewScreenRecordService> service = Robolectric.buildService(NewScreenRecordService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        Await.until("recording shown", () -> screen.findViewById(R.id.rl_screen_ing).isShown());

        Ui.tap(screen.findViewById(R.id.rl_btn_end));
        assertEquals(NewScreenRecordService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        Intent[] started = new Intent[1];
        Await.until("preview started", () -> (started[0] = shadowOf(service.get()).getNextStartedActivity()) != null
                && started[0].getComponent() != null && ScreenRecordPreviewActivity.class.getName().equals(started[0].getComponent().getClassName()));
        Intent previewIntent = started[0];
        String path = null;
        String name = null;
        for (String key : previewIntent.getExtras().keySet()) {
            if (key.endsWith("KEY_FILE_PATH")) {
                path = previewIntent.getStringExtra(key);
            } else if (key.endsWith("KEY_FILE_NAME")) {
                name = previewIntent.getStringExtra(key);
            }
        }
        File mp4 = new File(path, name);
        assertArrayEquals(recording, Files.readAllBytes(mp4.toPath()));
        ShadowMediaMetadataRetriever.addMetadata(mp4.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "4000");
        ScreenRecordPreviewActivity preview = Robolectric.buildActivity(ScreenRecordPreviewActivity.class, previewIntent).setup().get();
        Ui.tap(preview.findViewById(R.id.tv_commit));
        Await.until("preview closes after the timestamp", preview::isFinishing);
        assertEquals(mp4, CaptureSteps.checkStamped(backEnd, account, "5", "19"));

        // the start and the end of the recording are in the action log, under the account
        Await.until("action log", () -> backEnd.actionLog.size() >= 2);
        List<String> events = backEnd.actionLog.stream().map(e -> e.get("eventId") + " " + e.get("evidenceType") + " " + e.get("account"))
                .collect(Collectors.toList());
        assertEquals(List.of("2 GUARD_RECORD_SCREEN " + account.id, "3 GUARD_RECORD_SCREEN " + account.id), events);
    }
}
