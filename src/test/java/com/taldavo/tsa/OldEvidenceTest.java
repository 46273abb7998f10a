package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;

import cn.ixsarex.activity.EvidenceDetailsActivity;
import cn.ixsarex.bean.TsaFileInfo;
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.SPUtils;

/** The older local-evidence screens, each started with the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
public class OldEvidenceTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static String sha256(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(bytes)) hex.append(String.format("%02X", b));
        return hex.toString();
    }

    /** EvidenceManAdapter's details row: the file's SHA-256 once its .tsa is there, the PDF button, open file. */
    @Test
    public void detailsShowTheHashAndOpenTheFile() throws Exception {
        File photo = new File(app.getFilesDir(), "photo.jpg");
        byte[] bytes = "a local photo".getBytes("UTF-8");
        Files.write(photo.toPath(), bytes);
        Files.write(new File(photo.getPath() + ".tsa").toPath(), new byte[]{1, 2, 3});
        Intent intent = new Intent(app, EvidenceDetailsActivity.class).putExtra("info", new TsaFileInfo(null, photo));
        EvidenceDetailsActivity details = Ui.start(EvidenceDetailsActivity.class, intent);

        TextView hash = details.findViewById(R.id.activity_ev_tvhashnum);
        Await.until("the hash is shown", () -> hash.getText().length() > 0);
        assertEquals(sha256(bytes), hash.getText().toString());
        assertEquals("图片", ((TextView) details.findViewById(R.id.pop_detalis_type)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.btn2).getVisibility());

        Ui.tap(details.findViewById(R.id.btn3));
        Intent view = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/jpeg", view.getType());
        assertEquals("content", view.getData().getScheme());
    }

    /** Main2Activity offers an old user to file the folder named after them under TSA plus randNo; confirming moves it. */
    @Test
    public void mainScreenTransfersTheOldFolder() throws Exception {
        Ui.logIn(app, TestServer.get().backEnd, TestServer.get().backEnd.newAccount());
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        SPUtils.put(app, "BKEYNO", "oldUser");
        SPUtils.put(app, "USERNEWNAME", "oldname");
        SPUtils.put(app, "randNo", "42");
        File old = new File(Conts.TSA_ROOT_New_personal_PATH, "oldname");
        assertTrue(old.mkdirs());
        Files.write(new File(old, "photo.jpg").toPath(), new byte[]{1});

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TsaAlertDialogFragment prompt = (TsaAlertDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag(TsaAlertDialogFragment.class.getSimpleName());
        Ui.tap(prompt.requireView().findViewById(R.id.confirm_button));

        assertFalse(old.exists());
        assertTrue(new File(Conts.TSA_ROOT_New_personal_PATH, "TSA42/photo.jpg").exists());
    }
}
