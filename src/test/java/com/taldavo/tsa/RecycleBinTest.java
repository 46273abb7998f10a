package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.ixsarex.rights.viewer.main.MainWatchActivity;
import cn.ixsarex.rights.viewer.recycle.RecoverWebUrlActivity;
import cn.ixsarex.rights.viewer.recycle.RecoverableDetailsActivity;
import cn.ixsarex.rights.viewer.recycle.RecoverableEvidenceSearchActivity;
import cn.ixsarex.rights.viewer.recycle.RecycleBinMainActivity;
import cn.ixsarex.rights.viewer.recycle.RecycleBinPagerAdapter;
import cn.ixsarex.rights.viewer.recycle.view.RecoverableItemView;
import cn.ixsarex.rights.viewer.recycle.view.RecoverableNoItemView;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;

import standin.server.BackEnd;

/** The recycle bin: deleted cloud evidence, restorable for 30 days, then listed as not recoverable. */
@RunWith(RobolectricTestRunner.class)
public class RecycleBinTest {

    private static final long DAY = 24L * 3600 * 1000;

    @Rule
    public final AppRule appRule = new AppRule();

    private Context app;
    private BackEnd backEnd;
    private BackEnd.Account account;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        backEnd = TestServer.get().backEnd;
        backEnd.reset();
        account = backEnd.newAccount();
        account.phone = "13800000009";
        Ui.logIn(app, backEnd, account);
    }

    // --- steps ---

    /** A cloud photo evidence, deleted from the list the given time ago. */
    private BackEnd.Evidence deleted(String name, long ago) {
        BackEnd.Evidence item = backEnd.newEvidence(account);
        item.type = "1";
        item.name = name;
        item.size = 2048;
        item.hash = "AB12";
        item.hashAlgorithm = "SHA256";
        item.time = System.currentTimeMillis() - ago - DAY;
        item.fields.put("uploadOssStatus", "1");
        item.deletedAt = System.currentTimeMillis() - ago;
        return item;
    }

    /** The recycle bin, started with the intent its startActivity sends. */
    private ActivityController<RecycleBinMainActivity> bin() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        RecycleBinMainActivity.startActivity(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        ActivityController<RecycleBinMainActivity> controller = Robolectric.buildActivity(RecycleBinMainActivity.class, intent).setup();
        idle();
        return controller;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The rows of the bin's page (0 可恢复, 1 不可恢复) as laid out on a phone-sized screen. */
    private static List<View> rows(RecycleBinMainActivity bin, int page) {
        ViewPager pager = bin.findViewById(R.id.view_pager);
        View root = ((RecycleBinPagerAdapter) pager.getAdapter()).getFragmentAtIndex(page).requireView();
        RecyclerView list = root.findViewById(R.id.recycler_view);
        layOut(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof RecoverableItemView || child instanceof RecoverableNoItemView) {
                rows.add(child);
            }
        }
        return rows;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<String> titles(RecycleBinMainActivity bin, int page) {
        List<String> titles = new ArrayList<>();
        for (View row : rows(bin, page)) {
            titles.add(text(row, R.id.title_text_view));
        }
        return titles;
    }

    private List<String> searchTitles(Activity search) {
        RecyclerView list = search.findViewById(R.id.recycler_view);
        layOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RecoverableItemView) {
                titles.add(text(list.getChildAt(i), R.id.title_text_view));
            }
        }
        return titles;
    }

    /** Taps the text's nearest clickable view. */
    private static void tapText(View root, String text) {
        View found = find(root, text);
        assertNotNull("shows " + text, found);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        tap(found);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void tap(View view) {
        Ui.tap(view);
        idle();
    }

    // --- tests ---

    @Test
    public void aDeletedCloudEvidenceIsRecoverableAndARestorePutsItBackInTheList() {
        BackEnd.Evidence item = deleted("TSA_IMG_bin.jpg", 3600_000);
        ActivityController<RecycleBinMainActivity> controller = bin();
        RecycleBinMainActivity bin = controller.get();
        assertEquals("可恢复", ((ViewPager) bin.findViewById(R.id.view_pager)).getAdapter().getPageTitle(0));
        Await.until("listed as recoverable", () -> titles(bin, 0).equals(List.of("TSA_IMG_bin.jpg")));
        assertEquals("剩余30天", text(rows(bin, 0).get(0), R.id.last_time));

        tap(rows(bin, 0).get(0).findViewById(R.id.body_layout));
        RecoverableDetailsActivity details = Ui.follow(bin, RecoverableDetailsActivity.class);
        Await.until("details", () -> "TSA_IMG_bin.jpg".equals(text(details.getWindow().getDecorView(), R.id.file_name_text_view)));
        assertEquals("拍照取证", text(details.getWindow().getDecorView(), R.id.evidence_file_type_text_view));
        assertEquals("13800000009", text(details.getWindow().getDecorView(), R.id.digital_fingerprint_text_view));
        assertEquals("恢复证据", text(details.getWindow().getDecorView(), R.id.title_right));

        tap(details.findViewById(R.id.head_ll_right));
        Await.until("restored", () -> item.deletedAt == 0);
        Await.until("told", () -> "已恢复至证据列表".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(details.isFinishing());
        assertEquals(List.of(item), backEnd.evidenceOf(account, false));

        controller.pause().resume();
        Await.until("out of the bin", () -> titles(bin, 0).isEmpty());
    }

    @Test
    public void anEvidenceDeletedOver30DaysAgoIsListedAsNotRecoverable() {
        deleted("TSA_IMG_recent.jpg", 3600_000);
        BackEnd.Evidence old = deleted("TSA_IMG_old.jpg", 31 * DAY);
        RecycleBinMainActivity bin = bin().get();
        Await.until("recoverable page", () -> titles(bin, 0).equals(List.of("TSA_IMG_recent.jpg")));
        Await.until("not recoverable page", () -> titles(bin, 1).equals(List.of("TSA_IMG_old.jpg")));
        assertEquals("删除时间：" + Tools.timeStamp2Date(String.valueOf(old.deletedAt)),
                text(rows(bin, 1).get(0), R.id.file_size_text_view));

        tap(rows(bin, 1).get(0).findViewById(R.id.body_layout));
        RecoverableDetailsActivity details = Ui.follow(bin, RecoverableDetailsActivity.class);
        Await.until("details", () -> "TSA_IMG_old.jpg".equals(text(details.getWindow().getDecorView(), R.id.file_name_text_view)));
        assertEquals(View.GONE, details.findViewById(R.id.title_right).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.evidence_file_card_view).getVisibility());
    }

    @Test
    public void aRestoreAfterThe30DaysIsRefusedAndTheItemStaysInTheBin() {
        BackEnd.Evidence item = deleted("TSA_IMG_late.jpg", 3600_000);
        RecycleBinMainActivity bin = bin().get();
        Await.until("listed", () -> titles(bin, 0).equals(List.of("TSA_IMG_late.jpg")));
        long deletedAt = System.currentTimeMillis() - 31 * DAY;
        item.deletedAt = deletedAt;

        View row = rows(bin, 0).get(0);
        tap(row.findViewById(R.id.arrow_image_button));
        tap(row.findViewById(R.id.bottom_layout));
        Await.until("told", () -> "证据删除已超过30天，无法恢复".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(deletedAt, item.deletedAt);
        assertTrue(backEnd.evidenceOf(account, false).isEmpty());
        assertEquals(List.of("TSA_IMG_late.jpg"), titles(bin, 0));
    }

    @Test
    public void searchAndTheTypeFilterNarrowTheBin() {
        deleted("TSA_IMG_a.jpg", 3 * 3600_000).searchName = "合同签字";
        deleted("TSA_RECORD_b.wav", 2 * 3600_000).type = "3";
        deleted("TSA_IMG_c.jpg", 3600_000);
        RecycleBinMainActivity bin = bin().get();
        Await.until("listed", () -> titles(bin, 0).size() == 3);

        View page = ((RecycleBinPagerAdapter) ((ViewPager) bin.findViewById(R.id.view_pager)).getAdapter())
                .getFragmentAtIndex(0).requireView();
        tap(page.findViewById(R.id.all_evidence_layout));
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        layOut(popup);
        tapText(popup, app.getString(R.string.record_evidence));
        Await.until("sound only", () -> titles(bin, 0).equals(List.of("TSA_RECORD_b.wav")));

        tap(bin.findViewById(R.id.search_button));
        RecoverableEvidenceSearchActivity search = Ui.follow(bin, RecoverableEvidenceSearchActivity.class);
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("合同", true);
        Await.until("found", () -> searchTitles(search).equals(List.of("合同签字")));
    }

    @Test
    public void theDashboardsCrashNoticePlaysTheRecordingInTheVideoPlayer() {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.addExternalDir("emulated");
        // no consent stored: the dashboard sets up its SDKs only after it, and the real Bugly SDK would then call its own host
        SPUtils.put(app, "AGREENTYINSIXIEYI", false);
        SPUtils.put(app, "FRISTEEVIDENCE", true);
        SPUtils.put(app, "VIDEORECORDINGEXCEPTION", true);
        SPUtils.put(app, "VIDEORECORDINGEXCEPTIONBATH", "/sdcard/tsa/video/TSA_VIDEO_cut.mp4");
        CaptureSteps.newLocationManager();
        MainWatchActivity dashboard = Ui.start(MainWatchActivity.class, new Intent(app, MainWatchActivity.class));
        idle();
        shadowOf(dashboard).clearNextStartedActivities();

        tap(ShadowDialog.getLatestDialog().findViewById(R.id.video_exception_btn_play));
        RecoverWebUrlActivity player = Ui.follow(dashboard, RecoverWebUrlActivity.class);
        assertEquals("/sdcard/tsa/video/TSA_VIDEO_cut.mp4",
                shadowOf((VideoView) ((ViewGroup) player.findViewById(R.id.video_player)).getChildAt(0)).getVideoURIString());
        assertEquals(false, SPUtils.get(app, "VIDEORECORDINGEXCEPTION", true));
    }
}
