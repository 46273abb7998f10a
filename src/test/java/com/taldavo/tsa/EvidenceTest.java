package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import cn.ixsarex.rights.sdk.models.EvidenceItem;
import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity;
import cn.ixsarex.rights.viewer.evidence.EvidenceItemView;
import cn.ixsarex.rights.viewer.evidence.EvidencePosterShareActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.SPUtils;

import standin.server.BackEnd;
import standin.server.Shares;

/** The 证据 tab: the list, details, note, name, deletion, sharing and search, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private Context app;
    private BackEnd backEnd;
    private BackEnd.Account account;
    private Main2Activity main;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        backEnd = TestServer.get().backEnd;
        backEnd.reset();
        account = backEnd.newAccount();
        account.phone = "13800000007";
        Ui.logIn(app, backEnd, account);
    }

    // --- steps ---

    private BackEnd.Evidence evidence(String type, String name, long time) throws Exception {
        byte[] bytes = ("evidence " + name).getBytes(StandardCharsets.UTF_8);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(bytes);
        BackEnd.Evidence item = backEnd.newEvidence(account);
        item.type = type;
        item.name = name;
        item.size = bytes.length;
        item.time = time;
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02X", b));
        }
        item.hash = hex.toString();
        item.hashAlgorithm = "SHA256";
        item.token = backEnd.tsa.stamp(hash, "SHA256");
        return item;
    }

    /** Puts the photo's file where the capture screens keep it. */
    private File localPhoto(BackEnd.Evidence item) throws Exception {
        File file = new File(TsaUtils.getTsaFolderName() + "/picture/" + item.name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), ("evidence " + item.name).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Main2Activity with the 证据 tab chosen; the tab's fragment. */
    private Fragment evidenceTab() {
        main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        idle();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navbar)).setSelectedItemId(R.id.navbar_evidence);
        idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(1);
    }

    /** The titles of the list's rows, as laid out on a phone-sized screen. */
    private static List<String> titles(View root) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        layOut(list);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof EvidenceItemView) {
                titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title_text_view)).getText().toString());
            }
        }
        return titles;
    }

    private static View row(View root, String title) {
        RecyclerView list = root.findViewById(R.id.recycler_view);
        layOut(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof EvidenceItemView
                    && title.equals(((TextView) child.findViewById(R.id.title_text_view)).getText().toString())) {
                return child;
            }
        }
        throw new AssertionError("no row " + title);
    }

    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps the text's nearest clickable view. */
    private static void tapText(View root, String text) {
        View found = find(root, text);
        assertNotNull("shows " + text, found);
        while (!found.hasOnClickListeners()) {
            found = (View) found.getParent();
        }
        Ui.tap(found);
        idle();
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

    private static View popup() {
        View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        layOut(content);
        return content;
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    private static void tap(View view) {
        Ui.tap(view);
        idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** GET on the server; the answer's status and body. */
    private static String[] get(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        int status = connection.getResponseCode();
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String[]{String.valueOf(status), out.toString("UTF-8")};
        }
    }

    private Shares.Share shareOf(BackEnd.Evidence item) {
        Shares.Share found = null;
        for (Shares.Share share : backEnd.shares.values()) {
            if (share.evidence == item) {
                found = share;
            }
        }
        return found;
    }

    // --- the list ---

    @Test
    public void listShowsTheAccountsEvidenceFiltersSortsAndPages() throws Exception {
        long start = System.currentTimeMillis() - 100_000;
        for (int i = 1; i <= 20; i++) {
            evidence("1", "TSA_IMG_" + i + ".jpg", start + i * 1000);
        }
        evidence("3", "TSA_RECORD_21.wav", start + 21_000);
        evidence("1", "deleted.jpg", start + 22_000).deletedAt = 1;
        View tab = evidenceTab().requireView();

        Await.until("first page", () -> titles(tab).size() > 0);
        assertEquals("TSA_RECORD_21.wav", titles(tab).get(0));
        RecyclerView list = tab.findViewById(R.id.recycler_view);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        list.scrollBy(0, 10_000);
        Await.until("second page", () -> {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return titles(tab).contains("TSA_IMG_1.jpg");
        });
        assertFalse(titles(tab).contains("deleted.jpg"));

        tap(tab.findViewById(R.id.all_evidence_layout));
        tapText(popup(), app.getString(R.string.record_evidence));
        Await.until("sound only", () -> titles(tab).equals(List.of("TSA_RECORD_21.wav")));
        assertEquals(app.getString(R.string.record_evidence), text(tab, R.id.evidence_text_view));

        tap(tab.findViewById(R.id.all_evidence_layout));
        tapText(popup(), app.getString(R.string.picture_evidence));
        tap(tab.findViewById(R.id.time_sort_layout));
        tapText(popup(), app.getString(R.string.from_far_to_near));
        Await.until("oldest photo first", () -> !titles(tab).isEmpty() && titles(tab).get(0).equals("TSA_IMG_1.jpg"));

        ViewPager pages = tab.findViewById(R.id.view_pager);
        pages.setCurrentItem(1);
        idle();
        WebView page = tab.findViewById(R.id.map);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/rights/m/evidence-android.html"));
        String[] answer = get(url);
        assertEquals("200", answer[0]);
        assertTrue(answer[1].contains("android.jumphtml"));
    }

    // --- open and details ---

    private Activity openDetails(View tab, String title) {
        Await.until("row", () -> titles(tab).contains(title));
        tap(row(tab, title).findViewById(R.id.body_layout));
        Activity details = Ui.follow(main, HeadlessFragmentStackActivity.class);
        idle();
        return details;
    }

    @Test
    public void detailsShowTheRecordOpenTheFileKeepANoteAndFetchTheCertificate() throws Exception {
        BackEnd.Evidence item = evidence("1", "TSA_IMG_site.jpg", System.currentTimeMillis());
        File file = localPhoto(item);
        View tab = evidenceTab().requireView();
        Await.until("row", () -> titles(tab).contains("TSA_IMG_site.jpg"));
        item.remark = "现场照片";
        Activity details = openDetails(tab, "TSA_IMG_site.jpg");

        Await.until("details from the back end", () -> "现场照片".equals(text(details.getWindow().getDecorView(), R.id.note_text_view)));
        assertEquals(item.hash, text(details.getWindow().getDecorView(), R.id.digital_fingerprint_text_view));

        tap(details.findViewById(R.id.evidence_view_text_view));
        Intent open = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith(file.getName()));

        tap(details.findViewById(R.id.edit_note_image_button));
        ((EditText) dialog().findViewById(R.id.note_edit_view)).setText("拍摄于门口");
        tap(dialog().findViewById(R.id.confirm_button));
        Await.until("note kept", () -> "拍摄于门口".equals(item.remark));
        Await.until("note shown", () -> "拍摄于门口".equals(text(details.getWindow().getDecorView(), R.id.note_text_view)));

        tap(details.findViewById(R.id.tsa_file_download_text_view));
        File pdf = new File(file.getPath() + ".pdf");
        Await.until("certificate", () -> details.findViewById(R.id.pdf_view_text_view).getVisibility() == View.VISIBLE);
        String certificate = new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(certificate.startsWith("%PDF") && certificate.contains("Evidence id: " + item.id));
    }

    @Test
    public void anEmptyNoteIsRefused() throws Exception {
        BackEnd.Evidence item = evidence("1", "TSA_IMG_note.jpg", System.currentTimeMillis());
        item.remark = "原备注";
        Activity details = openDetails(evidenceTab().requireView(), "TSA_IMG_note.jpg");

        tap(details.findViewById(R.id.edit_note_image_button));
        ((EditText) dialog().findViewById(R.id.note_edit_view)).setText("");
        tap(dialog().findViewById(R.id.confirm_button));
        Await.until("refusal", () -> "更新备注失败".equals(toast()));
        assertEquals("原备注", item.remark);
        assertEquals("原备注", text(details.getWindow().getDecorView(), R.id.note_text_view));
    }

    // --- rename and delete ---

    @Test
    public void renameThenDeleteLocallyAndFromTheCloud() throws Exception {
        BackEnd.Evidence kept = evidence("1", "TSA_IMG_kept.jpg", System.currentTimeMillis() - 2000);
        kept.fields.put("uploadOssStatus", "1");
        File file = localPhoto(kept);
        BackEnd.Evidence gone = evidence("1", "TSA_IMG_gone.jpg", System.currentTimeMillis());
        View tab = evidenceTab().requireView();
        Await.until("rows", () -> titles(tab).size() == 2);

        tap(row(tab, "TSA_IMG_gone.jpg").findViewById(R.id.note_text_view));
        assertEquals(app.getString(R.string.change_name), text(dialog().getWindow().getDecorView(), R.id.title_text_view));
        ((EditText) dialog().findViewById(R.id.note_edit_view)).setText("合同现场");
        tap(dialog().findViewById(R.id.confirm_button));
        Await.until("name kept", () -> "合同现场".equals(gone.searchName));
        Await.until("name shown", () -> titles(tab).contains("合同现场"));

        // the uploaded one with its file here: the local copy goes, the record stays
        tap(row(tab, "TSA_IMG_kept.jpg").findViewById(R.id.delete_text_view));
        tap(popup().findViewById(R.id.pop_delete));
        tap(dialog().findViewById(R.id.confirm_button));
        assertFalse(file.exists());
        assertEquals(0, kept.deletedAt);

        tap(row(tab, "合同现场").findViewById(R.id.delete_text_view));
        tap(popup().findViewById(R.id.pop_delete));
        assertFalse(dialog().findViewById(R.id.confirm_button).isEnabled());
        tap(dialog().findViewById(R.id.rl_yun_image));
        tap(dialog().findViewById(R.id.confirm_button));
        tap(dialog().findViewById(R.id.confirm_button));
        Await.until("in the recycle bin", () -> gone.deletedAt != 0);
        Await.until("row gone", () -> titles(tab).equals(List.of("TSA_IMG_kept.jpg")));
        assertEquals(List.of(kept), backEnd.evidenceOf(account, false));
    }

    // --- share ---

    @Test
    public void shareWithOnePersonThenStop() throws Exception {
        BackEnd.Evidence item = evidence("1", "TSA_IMG_share.jpg", System.currentTimeMillis());
        item.fields.put("uploadOssStatus", "1");
        View tab = evidenceTab().requireView();
        Await.until("row", () -> titles(tab).contains("TSA_IMG_share.jpg"));

        tap(row(tab, "TSA_IMG_share.jpg").findViewById(R.id.share_text_view));
        Await.until("share settings", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        View settings = popup();
        tap(settings.findViewById(R.id.pop_evidence_share_rl_people));
        tap(settings.findViewById(R.id.pop_evidence_share_rl_1people));
        tap(settings.findViewById(R.id.pop_evidence_share_rl_peopleback));
        tap(settings.findViewById(R.id.pop_evidence_share_btn));
        Await.until("share made", () -> shareOf(item) != null);
        Shares.Share share = shareOf(item);
        assertEquals(1, share.viewLimit);
        assertEquals(6, share.accessCode.length());

        Await.until("poster", () -> dialog() != null && dialog().findViewById(R.id.dialog_code_tv_people) != null);
        Dialog poster = dialog();
        assertEquals("访问码：" + share.accessCode, text(poster.getWindow().getDecorView(), R.id.dialog_code_tv_code));
        assertEquals("可访问人数：1人", text(poster.getWindow().getDecorView(), R.id.dialog_code_tv_people));
        assertNotNull(((ImageView) poster.findViewById(R.id.dialog_code_image)).getDrawable());
        tap(poster.findViewById(R.id.dialog_code_image_copy));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(share.accessCode, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        String link = TestServer.get().baseUrl() + "rights/m/share/" + share.id + "?accessCode=" + share.accessCode;
        assertEquals("200", get(link)[0]);
        assertEquals("403", get(link)[0]);

        tap(poster.findViewById(R.id.dialog_code_tv_stop_share));
        tap(dialog().findViewById(R.id.confirm_button));
        Await.until("stopped", () -> share.stopped);
        Await.until("told", () -> "分享链接已取消".equals(toast()));
        assertTrue(get(link)[1].contains("分享已停止"));
    }

    @Test
    public void stoppingAShareAlreadyStoppedShowsTheRefusal() throws Exception {
        BackEnd.Evidence item = evidence("1", "TSA_IMG_web.jpg", System.currentTimeMillis());
        item.fields.put("uploadOssStatus", "1");
        View tab = evidenceTab().requireView();
        Await.until("row", () -> titles(tab).contains("TSA_IMG_web.jpg"));
        // shared before, from another device
        tap(row(tab, "TSA_IMG_web.jpg").findViewById(R.id.share_text_view));
        Await.until("share settings", () -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        tap(popup().findViewById(R.id.pop_evidence_share_btn));
        Await.until("share made", () -> shareOf(item) != null);
        Await.until("poster", () -> dialog() != null && dialog().findViewById(R.id.dialog_code_tv_stop_share) != null);
        Dialog poster = dialog();

        shareOf(item).stopped = true; // stopped on the web meanwhile
        tap(poster.findViewById(R.id.dialog_code_tv_stop_share));
        tap(dialog().findViewById(R.id.confirm_button));
        Await.until("refusal", () -> "分享已停止".equals(toast()));
        assertTrue(poster.isShowing());
    }

    @Test
    public void posterShareKeepsValidityViewsCodeAndDownloads() throws Exception {
        BackEnd.Evidence item = evidence("1", "TSA_IMG_poster.jpg", System.currentTimeMillis());
        item.fields.put("uploadOssStatus", "1");
        // the intent the newer details screen sends when the evidence has no standing share
        EvidenceItem shown = new Gson().fromJson("{\"id\":\"" + item.id + "\",\"evidenceName\":\"TSA_IMG_poster.jpg\","
                + "\"evidenceType\":\"1\",\"uploadOssStatus\":1}", EvidenceItem.class);
        Intent intent = new Intent(app, EvidencePosterShareActivity.class).putExtra("evidence", shown)
                .putExtra("limitCount", "10").putExtra("currentCount", "0").putExtra("type", "evidenceDetails");
        Activity poster = Ui.start(EvidencePosterShareActivity.class, intent);

        tap(poster.findViewById(R.id.btn_custom_14));
        tap(poster.findViewById(R.id.btn_custom_code_random));
        tap(poster.findViewById(R.id.btn_custom_5_ci));
        tap(poster.findViewById(R.id.btn_custom_down_ci));
        tap(poster.findViewById(R.id.btn_create_share));
        Await.until("share made", () -> shareOf(item) != null);
        Shares.Share share = shareOf(item);
        assertEquals(5, share.viewLimit);
        assertEquals(5, share.downloadLimit);
        assertEquals("1", share.shareType);
        assertEquals(6, share.accessCode.length());
        long days = (share.expiresAt - System.currentTimeMillis()) / (24L * 60 * 60 * 1000);
        assertEquals(13, days);
        Await.until("closed", poster::isFinishing);
    }

    // --- search ---

    @Test
    public void searchFindsEvidenceByName() throws Exception {
        evidence("1", "TSA_IMG_a.jpg", System.currentTimeMillis() - 2000).searchName = "合同签字";
        evidence("3", "TSA_RECORD_b.wav", System.currentTimeMillis() - 1000);
        evidence("1", "TSA_IMG_c.jpg", System.currentTimeMillis());
        View tab = evidenceTab().requireView();
        Await.until("rows", () -> titles(tab).size() == 3);

        tap(tab.findViewById(R.id.search_text_view));
        Activity search = Ui.follow(main, HeadlessFragmentStackActivity.class);
        idle();
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("合同", true);
        View root = search.getWindow().getDecorView();
        Await.until("found", () -> titles(root).equals(List.of("合同签字")));
        ((SearchView) search.findViewById(R.id.search_view)).setQuery("TSA_RECORD", true);
        Await.until("found by file name", () -> titles(root).equals(List.of("TSA_RECORD_b.wav")));
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
