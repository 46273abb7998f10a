package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import cn.ixsarex.rights.viewer.recycle.RecoverableDetailsActivity;
import cn.ixsarex.rights.viewer.recycle.RecycleBinMainActivity;
import cn.ixsarex.rights.viewer.recycle.RecycleBinPagerAdapter;
import cn.ixsarex.rights.viewer.recycle.view.RecoverableItemView;
import cn.ixsarex.rights.viewer.recycle.view.RecoverableNoItemView;
import cn.ixsarex.utils.SPUtils;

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
}
