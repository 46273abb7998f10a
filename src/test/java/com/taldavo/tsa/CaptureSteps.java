package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.stream.Stream;

import cn.ixsarex.rights.viewer.home.HomeFragment;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.TsaLocationManager;

import standin.server.BackEnd;

/** What the capture tests do as the user: open the 取证 tab, tap a tile, wait for a dialog, check the evidence. */
final class CaptureSteps {
    private CaptureSteps() {
    }

    /** Main2Activity as the launcher leaves it, on its 取证 tab. */
    static Main2Activity home() {
        return open().get();
    }

    static ActivityController<Main2Activity> open() {
        newLocationManager();
        SPUtils.put(RuntimeEnvironment.getApplication(), "AGREENTYINSIXIEYI", true);
        ActivityController<Main2Activity> main = Robolectric.buildActivity(Main2Activity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(main.get()).clearNextStartedActivities();
        return main;
    }

    /**
     * TsaLocationManager's shared instance is made once a process and keeps the application of its time; Robolectric
     * makes a new application for every test, so each test gets a new one, locating with the test's application.
     */
    static void newLocationManager() {
        try {
            java.lang.reflect.Field shared = TsaLocationManager.class.getDeclaredField("mDefaultManager");
            shared.setAccessible(true);
            shared.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static HomeFragment homeTab(Main2Activity main) {
        ViewPager pager = main.findViewById(R.id.view_pager);
        return (HomeFragment) ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(0);
    }

    static void tapTile(Main2Activity main, int tile) {
        Ui.tap(homeTab(main).requireView().findViewById(tile));
    }

    /** Waits for the tile's checks to start the capture screen, and starts it. */
    static <T extends Activity> ActivityController<T> awaitScreen(ContextWrapper from, Class<T> type) {
        Await.until(type.getSimpleName() + " started", () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup();
    }

    /** The user comes back to the main screen from the capture screen, and views the new evidence. */
    static void backHomeAndViewEvidence(ActivityController<Main2Activity> main) {
        main.pause().resume();
        Dialog done = awaitDialog("申请成功！证据原件保存在“证据”中，导出方法详见《使用说明》");
        done.findViewById(R.id.dialog_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewPager) main.get().findViewById(R.id.view_pager)).getCurrentItem());
    }

    /** The captured file: the one of the evidence's name under the app's folders on external storage. */
    static File fileOf(BackEnd.Evidence item) throws IOException {
        for (File root : new File[]{new File(Conts.TSA_ROOT_New_personal_PATH), Environment.getExternalStorageDirectory()}) {
            if (root.exists()) {
                try (Stream<Path> files = Files.walk(root.toPath())) {
                    Optional<Path> found = files.filter(f -> f.getFileName().toString().equals(item.name)).findFirst();
                    if (found.isPresent()) {
                        return found.get().toFile();
                    }
                }
            }
        }
        throw new AssertionError("no file named " + item.name);
    }

    /** The evidence is recorded for the account, its balance spent, its token over the file's bytes, its certificates beside it. */
    static File checkStamped(BackEnd backEnd, BackEnd.Account account, String type, String balanceLeft) throws IOException {
        BackEnd.Evidence item = awaitEvidence(backEnd, account);
        assertEquals(type, item.type);
        assertEquals(balanceLeft, account.fields.get("balance"));
        File file = fileOf(item);
        assertEquals(file.length(), item.size, file.length() / 100.0 + 1);
        assertNull(backEnd.tsa.check(item.token, Files.readAllBytes(file.toPath())));
        awaitCertificates(file);
        return file;
    }

    /** Waits for a dialog showing the text, and returns it. */
    static Dialog awaitDialog(String text) {
        Dialog[] found = new Dialog[1];
        Await.until("dialog: " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text)) {
                    found[0] = dialog;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Waits for the back end to record evidence of the account and returns it, checking its token. */
    static BackEnd.Evidence awaitEvidence(BackEnd backEnd, BackEnd.Account account) {
        Await.until("evidence recorded", () -> !backEnd.evidenceOf(account, false).isEmpty());
        return backEnd.evidenceOf(account, false).get(0);
    }

    /** The .tsa and .pdf the app downloads next to the file. */
    static void awaitCertificates(File file) {
        String base = file.getPath();
        Await.until("certificates next to " + file, () -> new File(base + ".tsa").length() > 0
                && new File(base + ".pdf").length() > 0);
    }
}
