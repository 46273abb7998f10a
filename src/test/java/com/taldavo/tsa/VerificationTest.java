package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import cn.ixsarex.activity.TimestampVerificationActivity;
import cn.ixsarex.activity.VerifySuccessActivity;
import cn.ixsarex.rights.sdk.models.EvidenceItem;
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment;
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity;
import cn.ixsarex.rights.viewer.evidence.EvidenceListFragment;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.rights.viewer.verification.VerificationCenterActivity;
import cn.ixsarex.utils.SPUtils;

import com.google.gson.Gson;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import standin.server.BackEnd;
import standin.server.Tsa;

/** Checking evidence against its timestamp: the 证据验证 tile, and the verification centre. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private BackEnd backEnd;
    private BackEnd.Account account;

    @Before
    public void loggedIn() {
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        backEnd = TestServer.get().backEnd;
        account = backEnd.newAccount();
        account.realName = "张三";
        account.idType = "101";
        account.idNumber = "110101199003071234";
        Ui.logIn(app, backEnd, account);
    }

    /** A photo in the app's evidence folder, its record and token on the back end, the token beside it when asked. */
    private BackEnd.Evidence photo(String name, boolean tsaBeside) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "tsa/TSA/picture");
        folder.mkdirs();
        byte[] bytes = ("photo " + name).getBytes(StandardCharsets.UTF_8);
        Files.write(new File(folder, name).toPath(), bytes);
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(bytes);
        BackEnd.Evidence item = backEnd.newEvidence(account);
        item.type = "1";
        item.name = name;
        item.hashAlgorithm = "SHA256";
        item.lat = "39.9";
        item.lng = "116.4";
        item.token = backEnd.tsa.stamp(hash, "SHA256");
        StringBuilder hex = new StringBuilder();
        for (byte b : hash) {
            hex.append(String.format("%02X", b));
        }
        item.hash = hex.toString();
        if (tsaBeside) {
            Files.write(new File(folder, name + ".tsa").toPath(), item.token);
        }
        return item;
    }

    /** The picker started by the caller hands back the item as its list does when the user picks it. */
    private void pick(Activity caller, BackEnd.Evidence item) {
        Intent request = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).getNextStartedActivity();
        assertEquals(HeadlessFragmentStackActivity.class.getName(), request.getComponent().getClassName());
        HeadlessFragmentStackActivity picker = Ui.start(HeadlessFragmentStackActivity.class, request);
        shadowOf(Looper.getMainLooper()).idle();
        EvidenceListFragment list = find(picker.getSupportFragmentManager());
        assertNotNull("the picker shows the evidence list", list);
        EvidenceItem listed = new Gson().fromJson("{\"id\":\"" + item.id + "\",\"evidenceName\":\"" + item.name
                + "\",\"evidenceType\":\"" + item.type + "\",\"rightsHash\":\"" + item.hash + "\",\"applyStatus\":\"1\"}", EvidenceItem.class);
        list.getEvidenceItemViewListener().onDetailsClick(listed);
        assertTrue(picker.isFinishing());
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EvidenceListFragment find(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            EvidenceListFragment found = fragment instanceof EvidenceListFragment
                    ? (EvidenceListFragment) fragment : find(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** All-files access as the system's settings set it for the app. */
    private void allFilesAccess(int mode) {
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(),
                app.getPackageName(), mode);
    }

    private TimestampVerificationActivity fromTile() {
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        Fragment home = ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(0);
        shadowOf(main).clearNextStartedActivities();
        Ui.tap(home.requireView().findViewById(R.id.verification_layout));
        return Ui.follow(main, TimestampVerificationActivity.class);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void assertShowsGoodPhoto(VerifySuccessActivity result, BackEnd.Evidence item) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT);
        format.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        assertEquals(View.VISIBLE, result.findViewById(R.id.ll_success).getVisibility());
        assertEquals(View.GONE, result.findViewById(R.id.re_verfityfail).getVisibility());
        assertEquals(item.name, text(result, R.id.activity_veriftysuccess_tvfilename));
        assertEquals(item.hash, text(result, R.id.activity_veriftysuccess_tvshuzizhiwen));
        assertEquals(format.format(Tsa.time(item.token)), text(result, R.id.activity_veriftysuccess_tvtime));
        assertEquals("张三", text(result, R.id.activity_veriftysuccess_tvname));
        assertEquals("身份证", text(result, R.id.activity_veriftysuccess_tvzhengjiantype));
        assertEquals("110101199003071234", text(result, R.id.activity_veriftysuccess_tvzhengjiannum));
        assertEquals("纬度39.9    经度116.4", text(result, R.id.activity_veriftysuccess_tvaddress));
        assertEquals(View.VISIBLE, result.findViewById(R.id.activity_veriftysuccess_rlimage).getVisibility());
        assertEquals(View.VISIBLE, result.findViewById(R.id.activity_veriftysuccess_image).getVisibility());
    }

    @Test
    public void tileVerifiesAGoodPhotoAgainstItsTimestamp() throws Exception {
        BackEnd.Evidence item = photo("IMG_good.jpg", true);
        TimestampVerificationActivity verify = fromTile();

        Ui.tap(verify.findViewById(R.id.rl_file));
        pick(verify, item);
        assertEquals("IMG_good.jpg.tsa", text(verify, R.id.activity_timestampverifiction_tsa));
        Ui.tap(verify.findViewById(R.id.activity_timestampverifiction_btn));
        Await.until("the result screen", () -> shadowOf(verify).peekNextStartedActivity() != null);

        assertShowsGoodPhoto(Ui.follow(verify, VerifySuccessActivity.class), item);
    }

    @Test
    public void alteredPhotoFailsWithTheBackEndsReason() throws Exception {
        BackEnd.Evidence item = photo("IMG_altered.jpg", true);
        Files.write(new File(Environment.getExternalStorageDirectory(), "tsa/TSA/picture/IMG_altered.jpg").toPath(),
                "altered".getBytes(StandardCharsets.UTF_8));
        TimestampVerificationActivity verify = fromTile();

        Ui.tap(verify.findViewById(R.id.rl_file));
        pick(verify, item);
        Ui.tap(verify.findViewById(R.id.activity_timestampverifiction_btn));
        Await.until("the back end's answer", () -> ShadowToast.getTextOfLatestToast() != null);

        assertEquals("文件与时间戳不匹配，文件可能已被篡改", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(verify).peekNextStartedActivity());
    }

    @Test
    public void centreAsksForStorageDownloadsTheTimestampAndVerifies() throws Exception {
        BackEnd.Evidence item = photo("IMG_centre.jpg", false);
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        shadowOf(main).clearNextStartedActivities();
        VerificationCenterActivity.startActivity(main);
        VerificationCenterActivity centre = Ui.follow(main, VerificationCenterActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = centre.findViewById(R.id.view_pager);
        Fragment page = ((FragmentActivity) centre).getSupportFragmentManager().getFragments().get(0);
        View file = page.requireView().findViewById(R.id.rl_file);
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        ShadowEnvironment.addExternalDir("emulated");

        // first tap: why storage is needed, then the system's request, granted
        Ui.tap(file);
        Dialog why = ShadowDialog.getLatestDialog();
        Ui.tap(why.findViewById(R.id.confirm_button));
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO};
        shadowOf(app).grantPermissions(media);
        centre.onRequestPermissionsResult(100, media, new int[]{PackageManager.PERMISSION_GRANTED,
                PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // second tap: all-files access is off, so the app explains it and opens the system's settings, where it is granted
        Ui.tap(file);
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(centre).getNextStartedActivity().getAction());
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        // third tap: the picker; no .tsa beside the photo, so the app offers to download it
        Ui.tap(file);
        pick(centre, item);
        TsaAlertDialogFragment download = (TsaAlertDialogFragment) page.getChildFragmentManager()
                .findFragmentByTag(TsaAlertDialogFragment.class.getSimpleName());
        Ui.tap(download.requireView().findViewById(R.id.confirm_button));
        Await.until("the .tsa downloaded", () -> "IMG_centre.jpg.tsa".equals(
                ((TextView) page.requireView().findViewById(R.id.activity_timestampverifiction_tsa)).getText().toString()));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "tsa/TSA/picture/IMG_centre.jpg.tsa").exists());

        shadowOf(centre).clearNextStartedActivities();
        Ui.tap(page.requireView().findViewById(R.id.activity_timestampverifiction_btn));
        Await.until("the result screen", () -> shadowOf(centre).peekNextStartedActivity() != null);
        assertShowsGoodPhoto(Ui.follow(centre, VerifySuccessActivity.class), item);

        // the universal page: the verification host's page, at the address the app is pointed at
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = ((FragmentActivity) centre).getSupportFragmentManager().getFragments().get(1)
                .requireView().findViewById(R.id.map);
        assertEquals(System.getProperty("tsa.server") + "?sourceType=954210&access_token="
                + SPUtils.get(app, "access_token", ""), shadowOf(web).getLastLoadedUrl());
        assertFalse(centre.isFinishing());
    }

    /** The verification centre, with storage and all-files access granted and their notice seen. */
    private ActivityController<VerificationCenterActivity> centreWithStorage() {
        SPUtils.put(app, "CUNCHUQUANXIANTANKUANNEWEVIDENCE", true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO);
        allFilesAccess(AppOpsManager.MODE_ALLOWED);
        ShadowEnvironment.addExternalDir("emulated");
        ActivityController<VerificationCenterActivity> centre = Robolectric.buildActivity(VerificationCenterActivity.class,
                new Intent(app, VerificationCenterActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return centre;
    }

    @Test
    public void aSecondPickWithoutItsTimestampKeepsNoneOfTheFirstOnes() throws Exception {
        BackEnd.Evidence first = photo("IMG_first.jpg", true);
        BackEnd.Evidence second = photo("IMG_second.jpg", false);
        VerificationCenterActivity centre = centreWithStorage().get();
        View page = centre.getSupportFragmentManager().getFragments().get(0).requireView();
        TextView tsa = page.findViewById(R.id.activity_timestampverifiction_tsa);

        Ui.tap(page.findViewById(R.id.rl_file));
        pick(centre, first);
        assertEquals("IMG_first.jpg.tsa", tsa.getText().toString());
        Ui.tap(page.findViewById(R.id.rl_file));
        pick(centre, second);
        assertEquals("", tsa.getText().toString());
        assertFalse(page.findViewById(R.id.activity_timestampverifiction_btn).isClickable());
    }

    @Test
    public void leavingTheCentreDuringAVerificationOpensNothing() throws Exception {
        BackEnd.Evidence item = photo("IMG_left.jpg", true);
        ActivityController<VerificationCenterActivity> centre = centreWithStorage();
        View page = centre.get().getSupportFragmentManager().getFragments().get(0).requireView();
        Ui.tap(page.findViewById(R.id.rl_file));
        pick(centre.get(), item);

        Ui.tap(page.findViewById(R.id.activity_timestampverifiction_btn));
        centre.pause().stop().destroy();
        long end = System.currentTimeMillis() + 2000;
        Await.until("two seconds", () -> System.currentTimeMillis() > end);
        assertNull(shadowOf(centre.get()).peekNextStartedActivity());
    }
}
