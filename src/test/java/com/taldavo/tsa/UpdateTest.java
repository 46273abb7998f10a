package com.taldavo.tsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;

import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;
import standin.server.BackEnd;
import standin.server.ProfileAndSettings;

/** A forced update: the main screen offers the newer release, downloads its APK and hands it to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackEnd backEnd;

    @Before
    public void setUp() {
        backEnd = TestServer.get().backEnd;
        backEnd.reset();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
    }

    @After
    public void withdraw() {
        ProfileAndSettings.withdrawRelease();
    }

    @Test
    public void forcedUpdateInstallsTheDownloadedApk() throws Exception {
        byte[] apk = "stand-in apk".getBytes(StandardCharsets.UTF_8);
        backEnd.releaseApk = apk;
        ProfileAndSettings.publishRelease(Integer.parseInt(Tools.getVersionCode(app)) + 1, true, "v9", "1",
                TestServer.get().baseUrl() + "rights/download/app.apk");
        // the phone's storage with its download folder
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new File(Environment.getExternalStorageDirectory(), "Download").mkdirs();
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));

        Await.until("update offered", () -> ShadowDialog.getShownDialogs().stream()
                .anyMatch(d -> d.getWindow().findViewById(R.id.title_version) != null));
        Dialog offer = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.getWindow().findViewById(R.id.title_version) != null).findFirst().get();
        assertEquals("v9", ((TextView) offer.getWindow().findViewById(R.id.title_version)).getText().toString());
        assertEquals(View.GONE, offer.getWindow().findViewById(R.id.dialog_cancel).getVisibility());

        offer.getWindow().findViewById(R.id.dialog_confirm).performClick();
        Await.until("installer opened", () -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the installer gets the downloaded file through the app's FileProvider (its "external" root)
        assertEquals("com.taldavo.tsa.fileprovider", install.getData().getAuthority());
        File downloaded = new File(Environment.getExternalStorageDirectory(), install.getData().getPath().substring("/external/".length()));
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
    }
}
