package com.taldavo.tsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import cn.ixsarex.rights.sdk.upload.UploadFileService;
import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity;
import cn.ixsarex.rights.viewer.evidence.EvidenceDetailsNewFragment;
import cn.ixsarex.rights.viewer.evidence.EvidencePosterShareActivity;
import cn.ixsarex.rights.viewer.recycle.RecycleBinMainActivity;
import cn.ixsarex.utils.SPUtils;

import standin.server.BackEnd;
import standin.server.Shares;

/** The newer evidence details, opened as the fragment host builds it from makeArgs(id), against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceDetailsNewTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private Application app;
    private BackEnd backEnd;
    private BackEnd.Account account;
    private ActivityController<HeadlessFragmentStackActivity> host;

    @Before
    public void loggedIn() {
        app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        backEnd = TestServer.get().backEnd;
        account = backEnd.newAccount();
        account.phone = "13800000008";
        Ui.logIn(app, backEnd, account);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO);
    }

    // --- steps ---

    /** A photo taken and stamped: the back end's record (SHA-256 of the bytes) and the file where the app keeps it. */
    private BackEnd.Evidence photo(String name, byte[] bytes) throws Exception {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(bytes);
        BackEnd.Evidence item = backEnd.newEvidence(account);
        item.type = "1";
        item.name = name;
        item.size = bytes.length;
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02X", b));
        }
        item.hash = hex.toString();
        item.hashAlgorithm = "SHA256";
        item.token = backEnd.tsa.stamp(hash, "SHA256");
        File file = file(item);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return item;
    }

    private static File file(BackEnd.Evidence item) {
        return new File(TsaUtils.getTsaFolderName() + "/picture/" + item.name);
    }

    /** Opens the details as the app does: HeadlessFragmentStackActivity.startInstance with makeArgs(id). */
    private Fragment details(BackEnd.Evidence item) {
        HeadlessFragmentStackActivity.Companion.startInstance(app, EvidenceDetailsNewFragment.class,
                EvidenceDetailsNewFragment.makeArgs(item.id), Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent intent = shadowOf(app).getNextStartedActivity();
        host = Robolectric.buildActivity(HeadlessFragmentStackActivity.class, intent).setup();
        idle();
        Fragment fragment = host.get().getSupportFragmentManager().getFragments().get(0);
        Await.until("details from the back end", () -> item.name.equals(text(fragment, R.id.tv_evidence_name)));
        return fragment;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(View view) {
        Ui.tap(view);
        idle();
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.requireView().findViewById(id)).getText().toString();
    }

    /** The dialog fragment the details screen shows under that tag. */
    private static Fragment dialog(Fragment details, String tag) {
        Fragment dialog = details.getChildFragmentManager().findFragmentByTag(tag);
        assertNotNull(tag + " shows", dialog);
        return dialog;
    }

    /** The next started upload service's intent, or null when none was started. */
    private Intent startedUpload() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (intent != null && !UploadFileService.class.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    // --- details, name and note ---

    @Test
    public void showsTheRecordAndKeepsTheNameAndTheNote() throws Exception {
        BackEnd.Evidence item = photo("TSA_IMG_door.jpg", "door".getBytes(StandardCharsets.UTF_8));
        item.remark = "现场";
        Fragment details = details(item);

        assertEquals(app.getString(R.string.picture_evidence), text(details, R.id.tv_evidence_type));
        assertEquals("13800000008", text(details, R.id.tv_evidence_account_name));
        assertEquals("现场", text(details, R.id.note_text_view));
        assertEquals(app.getString(R.string.upload_evidence), text(details, R.id.tv_upload));

        tap(details.requireView().findViewById(R.id.edit_remark_image_button));
        Fragment note = dialog(details, "UpdateNoteDialogFragment");
        ((EditText) note.requireView().findViewById(R.id.note_edit_view)).setText("拍摄于门口");
        tap(note.requireView().findViewById(R.id.confirm_button));
        Await.until("note kept", () -> "拍摄于门口".equals(item.remark));
        Await.until("note shown", () -> "拍摄于门口".equals(text(details, R.id.note_text_view)));

        tap(details.requireView().findViewById(R.id.edit_note_image_button));
        Fragment name = dialog(details, "UpdateNoteDialogFragment");
        ((EditText) name.requireView().findViewById(R.id.note_edit_view)).setText("大门");
        tap(name.requireView().findViewById(R.id.confirm_button));
        Await.until("name kept", () -> "大门".equals(item.searchName));
        Await.until("name shown", () -> "大门".equals(text(details, R.id.tv_custom_name)));
    }

    // --- hash check before upload ---

    @Test
    public void aChangedFileIsRefusedAndTheIntactOneUploads() throws Exception {
        byte[] bytes = "the photo as taken".getBytes(StandardCharsets.UTF_8);
        BackEnd.Evidence item = photo("TSA_IMG_check.jpg", bytes);
        Files.write(file(item).toPath(), "the photo changed".getBytes(StandardCharsets.UTF_8));
        Fragment details = details(item);

        tap(details.requireView().findViewById(R.id.rl_upload));
        Await.until("refused", () -> app.getString(R.string.evidence_upload__check_hint).equals(toast()));
        assertNull(startedUpload());

        Files.write(file(item).toPath(), bytes);
        tap(details.requireView().findViewById(R.id.rl_upload));
        Await.until("the mobile-data warning", () ->
                details.getChildFragmentManager().findFragmentByTag("TsaAlertDialogFragment") != null);
        tap(dialog(details, "TsaAlertDialogFragment").requireView().findViewById(R.id.confirm_button));
        assertEquals(app.getString(R.string.uploading), text(details, R.id.tv_upload));
        Intent upload = startedUpload();
        assertNotNull(upload);
        Robolectric.buildService(UploadFileService.class, upload).create().startCommand(0, 1);
        Await.until("the upload is reported", () -> "1".equals(item.fields.get("uploadOssStatus")));
        assertArrayEquals(bytes, backEnd.objects.get("mobile/" + account.id + "/" + item.name));
    }

    // --- delete local, recycle bin ---

    @Test
    public void deletesTheLocalCopyAndTheHintOpensTheRecycleBin() throws Exception {
        BackEnd.Evidence item = photo("TSA_IMG_local.jpg", "local".getBytes(StandardCharsets.UTF_8));
        item.fields.put("uploadOssStatus", "1");
        File file = file(item);
        Fragment details = details(item);

        View delete = details.requireView().findViewById(R.id.delete_button);
        assertEquals(View.VISIBLE, delete.getVisibility());
        tap(delete);
        tap(dialog(details, "TsaAlertDialogFragment").requireView().findViewById(R.id.confirm_button));
        assertFalse(file.exists());
        assertEquals(app.getString(R.string.delete_success), toast());
        assertEquals(0, item.deletedAt);

        TextView hint = details.requireView().findViewById(R.id.tv14);
        ClickableSpan[] links = ((Spanned) hint.getText()).getSpans(0, hint.getText().length(), ClickableSpan.class);
        assertTrue(links.length > 0);
        links[0].onClick(hint);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(RecycleBinMainActivity.class.getName(), next.getComponent().getClassName());
    }

    // --- share ---

    @Test
    public void aNewShareShowsThePosterDialogWithItsCodeAndLink() throws Exception {
        BackEnd.Evidence item = photo("TSA_IMG_shared.jpg", "shared".getBytes(StandardCharsets.UTF_8));
        item.fields.put("uploadOssStatus", "1");
        account.fields.put("appStatus", "1"); // verified: sharing is open to it
        Fragment details = details(item);

        tap(details.requireView().findViewById(R.id.rl_share));
        Await.until("share settings", () -> shadowOf(host.get()).peekNextStartedActivity() != null);
        Activity settings = Ui.follow(host.get(), EvidencePosterShareActivity.class);
        tap(settings.findViewById(R.id.btn_custom_code_random));
        tap(settings.findViewById(R.id.btn_create_share));
        Await.until("closed", settings::isFinishing);
        Shares.Share share = backEnd.shares.values().stream().filter(s -> s.evidence == item).findFirst().get();
        host.pause().resume(); // the details are in front again
        idle();

        Dialog poster = ShadowDialog.getLatestDialog();
        assertEquals("访问码：" + share.accessCode, ((TextView) poster.findViewById(R.id.dialog_code_tv_code)).getText().toString());
        tap(poster.findViewById(R.id.dialog_code_tv_url));
        String copied = ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0)
                .getText().toString();
        assertTrue(copied, copied.contains(TestServer.get().baseUrl() + "rights/m/share/" + share.id));
        assertTrue(copied, copied.endsWith("访问码：" + share.accessCode));
    }
}
