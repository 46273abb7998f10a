package com.taldavo.tsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import cn.ixsarex.rights.sdk.down.DownService;
import cn.ixsarex.rights.sdk.models.EvidenceItem;
import cn.ixsarex.rights.sdk.upload.UploadFileService;
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity;
import cn.ixsarex.rights.viewer.down.DownUtil;
import cn.ixsarex.rights.viewer.evidence.EvidenceDetailsFragment;
import cn.ixsarex.rights.viewer.evidence.EvidenceUploadAndDownActivity;
import cn.ixsarex.rights.viewer.upload.UploadListFragment;
import cn.ixsarex.service.NetworkService;
import cn.ixsarex.utils.SPUtils;

import standin.server.BackEnd;

/** Evidence to the cloud (OSS through the real SDK) and back: upload, a failed upload restarting, download. */
@RunWith(RobolectricTestRunner.class)
public class EvidenceTransferTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private BackEnd backEnd;
    private BackEnd.Account account;
    private Application app;

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        backEnd = TestServer.get().backEnd;
        account = backEnd.newAccount();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        Ui.logIn(app, backEnd, account);
    }

    /** A photo taken and stamped: the back end's record and the local file, as the evidence list hands it on. */
    private EvidenceItem photo(byte[] bytes) throws Exception {
        BackEnd.Evidence record = backEnd.newEvidence(account);
        record.type = "1";
        record.name = "IMG_" + record.id + ".jpg";
        record.hash = "AB".repeat(32);
        record.token = backEnd.tsa.stamp(new byte[32], "SHA256");
        String json = "{\"id\":\"" + record.id + "\",\"evidenceName\":\"" + record.name + "\",\"searchName\":\"照片"
                + record.id + "\",\"evidenceType\":\"1\",\"rightsProofSize\":\"" + bytes.length + "B\",\"rightsHash\":\""
                + record.hash + "\",\"customerId\":\"" + account.id + "\"}";
        EvidenceItem item = new Gson().fromJson(json, EvidenceItem.class);
        File file = new File(item.getEvidenceFilePath());
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
        return item;
    }

    private static byte[] randomBytes(int size) {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        bytes[0] = 0;
        return bytes;
    }

    private <T extends Fragment> T shown(FragmentActivity activity, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        return type.cast(activity.getSupportFragmentManager().getFragments().get(0));
    }

    /** Runs the service of that type the app started, as Android would. */
    private <S extends android.app.Service> ServiceController<S> runStartedService(Class<S> type) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
            assertNotNull("a " + type.getSimpleName() + " was started", intent);
        } while (!type.getName().equals(intent.getComponent().getClassName()));
        return Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** From the details screen on mobile data: the size warning, 上传 confirmed, the service uploads through OSS. */
    private ServiceController<UploadFileService> uploadFromDetails(EvidenceItem item) {
        HeadlessFragmentStackActivity activity = Ui.start(HeadlessFragmentStackActivity.class,
                new Intent(app, HeadlessFragmentStackActivity.class)
                        .putExtra("cn.ixsarex.rights.ui.HeadlessFragmentStackActivity.FRAGMENT_TYPE", EvidenceDetailsFragment.class)
                        .putExtra("cn.ixsarex.rights.ui.HeadlessFragmentStackActivity.FRAGMENT_ARGS", EvidenceDetailsFragment.makeArgs(item)));
        EvidenceDetailsFragment details = shown(activity, EvidenceDetailsFragment.class);
        Ui.tap(details.requireView().findViewById(R.id.evidence_upload_text_view));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment dialog = details.getChildFragmentManager().findFragmentByTag("TsaAlertDialogFragment");
        assertNotNull("the mobile-data warning shows", dialog);
        assertTrue(((TextView) dialog.requireView().findViewById(R.id.description_text_view)).getText().toString()
                .contains("当前网络为蜂窝网络"));
        Ui.tap(dialog.requireView().findViewById(R.id.confirm_button));
        return runStartedService(UploadFileService.class);
    }

    @Test
    public void uploadsOverMobileDataIntoOssAndDownloadsTheSameBytes() throws Exception {
        byte[] bytes = randomBytes(450 * 1024);
        EvidenceItem item = photo(bytes);
        uploadFromDetails(item);
        String key = "mobile/" + account.id + "/" + item.getEvidenceFileName();
        BackEnd.Evidence record = backEnd.evidence.get(item.getId());
        Await.until("the upload is reported", () -> "1".equals(record.fields.get("uploadOssStatus")));
        assertArrayEquals(bytes, backEnd.objects.get(key));
        assertEquals(key, record.fields.get("ossUrl"));

        // Download the cloud copy after the local file is gone, as the details screen's download does.
        File local = new File(item.getEvidenceFilePath());
        assertTrue(local.delete());
        EvidenceItem listed = new Gson().fromJson(new Gson().toJson(item).replaceFirst("\\{", "{\"applyFileUrl\":\""
                + record.fields.get("applyFileUrl") + "\","), EvidenceItem.class);
        HeadlessFragmentStackActivity transfers = Ui.start(HeadlessFragmentStackActivity.class,
                new Intent(app, HeadlessFragmentStackActivity.class)
                        .putExtra("cn.ixsarex.rights.ui.HeadlessFragmentStackActivity.FRAGMENT_TYPE", EvidenceUploadAndDownActivity.class)
                        .putExtra("cn.ixsarex.rights.ui.HeadlessFragmentStackActivity.FRAGMENT_ARGS", EvidenceUploadAndDownActivity.makeArgs(true)));
        shadowOf(Looper.getMainLooper()).idle();
        TextView downloads = transfers.findViewById(R.id.tab_two);
        assertEquals("下载中", downloads.getText().toString());
        assertTrue("the downloading tab is open", downloads.isSelected());
        DownUtil.startDown(transfers, listed);
        runStartedService(DownService.class);
        Await.until("the file is downloaded", () -> local.isFile() && local.length() == bytes.length);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
    }

    @Test
    public void failedUploadRestartsFromTheUploadList() throws Exception {
        byte[] bytes = randomBytes(100 * 1024);
        EvidenceItem item = photo(bytes);
        backEnd.revoke(account);   // the STS credential is refused: the upload fails
        ServiceController<UploadFileService> uploads = uploadFromDetails(item);
        HeadlessFragmentStackActivity list = Ui.start(HeadlessFragmentStackActivity.class,
                new Intent(app, HeadlessFragmentStackActivity.class)
                        .putExtra("cn.ixsarex.rights.ui.HeadlessFragmentStackActivity.FRAGMENT_TYPE", UploadListFragment.class));
        UploadListFragment fragment = shown(list, UploadListFragment.class);
        Await.until("the row shows the failure", () -> fragment.requireView().findViewById(R.id.upload_speed_text_view) != null
                && "上传失败".equals(((TextView) fragment.requireView().findViewById(R.id.upload_speed_text_view)).getText().toString()));
        String key = "mobile/" + account.id + "/" + item.getEvidenceFileName();
        assertFalse(backEnd.objects.containsKey(key));

        // Logged in again; the network drops for a while; NetworkService restarts the failed upload.
        Ui.logIn(app, backEnd, account);
        ServiceController<NetworkService> network = runStartedService(NetworkService.class);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        Intent restart = shadowOf(app).getNextStartedService();
        assertNotNull("NetworkService restarts the uploads", restart);
        uploads.withIntent(restart).startCommand(0, 2);
        BackEnd.Evidence record = backEnd.evidence.get(item.getId());
        Await.until("the upload is reported", () -> "1".equals(record.fields.get("uploadOssStatus")));
        assertArrayEquals(bytes, backEnd.objects.get(key));
        network.destroy();
    }
}
