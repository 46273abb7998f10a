package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import cn.ixsarex.activity.ScreenRecordActivity;
import cn.ixsarex.activity.WebViewPreviewActivity;
import cn.ixsarex.activity.WebViewScreenshotActivity;
import cn.ixsarex.activity.WebViewUrlActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;

import standin.server.BackEnd;
import standin.server.ProfileAndSettings;

/** 网页取证 from the acquire tab: the page from a server on this machine, its long screenshot, its timestamp. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageWebView.class)
public class WebCaptureTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private static void awaitStart(Activity from) {
        Await.until("the next screen starts", () -> shadowOf(from).peekNextStartedActivity() != null);
    }

    @After
    public void withdrawRelease() {
        ProfileAndSettings.withdrawRelease();
    }

    @Test
    public void webPageIsCapturedAndTimestampedWithItsAddress() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        BackEnd backEnd = TestServer.get().backEnd;
        BackEnd.Account account = backEnd.newAccount();
        account.fields.put("appStatus", "1");
        account.fields.put("balance", "3");
        Ui.logIn(app, backEnd, account);
        // the tiles go on only on a "0001" answer of forceUpdate, which carries a release: an optional one is out
        ProfileAndSettings.publishRelease(Integer.parseInt(Tools.getVersionCode(app)) + 1, false, "新版本", "可选更新", "");
        PageWebView.rendering = Bitmap.createBitmap(320, 1200, Bitmap.Config.ARGB_8888);
        PageWebView.rendering.eraseColor(Color.rgb(30, 120, 200));

        Main2Activity main = Robolectric.buildActivity(Main2Activity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = main.findViewById(R.id.view_pager);
        Ui.tap(((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(0).requireView().findViewById(R.id.web_layout));
        awaitStart(main);
        WebViewUrlActivity enter = Ui.follow(main, WebViewUrlActivity.class);

        // an address as a user types it (the app takes host names with a top-level domain, or an IP address)
        String url = TestServer.get().baseUrl().replace("localhost", "127.0.0.1") + "page/evidence.html";
        ((EditText) enter.findViewById(R.id.et_url)).setText(url);
        Ui.tap(enter.findViewById(R.id.btn_open_url));
        Intent pageIntent = shadowOf(enter).peekNextStartedActivityForResult().intent;
        WebViewScreenshotActivity page = Ui.follow(enter, WebViewScreenshotActivity.class);
        assertEquals(url, ((TextView) page.findViewById(R.id.tv_url)).getText().toString());

        Ui.tap(page.findViewById(R.id.btn_take_evidence));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        awaitStart(page);
        Intent previewIntent = shadowOf(page).peekNextStartedActivityForResult().intent;
        WebViewPreviewActivity preview = Ui.follow(page, WebViewPreviewActivity.class);
        assertEquals("预览", ((TextView) preview.findViewById(R.id.title_name)).getText().toString());

        preview.findViewById(R.id.entryLayout).performClick();
        Await.until("the timestamp is applied", preview::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
        // the stamped page closes, and with it the address screen, back to the main screen
        shadowOf(page).receiveResult(previewIntent, Activity.RESULT_OK, shadowOf(preview).getResultIntent());
        shadowOf(enter).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
        assertTrue(page.isFinishing());
        assertTrue("the address screen closes once the page is stamped", enter.isFinishing());

        List<BackEnd.Evidence> evidence = backEnd.evidenceOf(account, false);
        assertEquals(1, evidence.size());
        BackEnd.Evidence item = evidence.get(0);
        assertEquals("4", item.type);
        assertEquals(url, item.url);
        assertEquals("2", account.fields.get("balance"));
        File dir = new File(Conts.TSA_ROOT_New_personal_PATH + File.separator + "TSA"
                + SPUtils.get(app, "randNo", "") + Conts.TSA_PERSONAL_WEB_SUFFIX);
        File shot = new File(dir, item.name);
        assertTrue("the screenshot stays as the evidence file", shot.exists());
        // the image holds the environment details above the page the run rendered
        assertTrue(BitmapFactory.decodeFile(shot.getPath()).getHeight() > 1200);
        assertNull(backEnd.tsa.check(item.token, Files.readAllBytes(shot.toPath())));
        Await.until("the certificate files are downloaded next to it", () -> new File(dir, item.name + ".tsa").exists());
    }
    @Test
    public void onWifiTheEnvironmentCheckStopsTheCapture() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WebViewUrlActivity enter = Ui.start(WebViewUrlActivity.class, new Intent(app, WebViewUrlActivity.class));
        ((EditText) enter.findViewById(R.id.et_url)).setText(TestServer.get().baseUrl().replace("localhost", "127.0.0.1") + "page/wifi.html");
        Ui.tap(enter.findViewById(R.id.btn_open_url));
        WebViewScreenshotActivity page = Ui.follow(enter, WebViewScreenshotActivity.class);

        // the environment is checked once a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("检测到已连接WiFi网络，请使用移动数据网络录制", ShadowToast.getTextOfLatestToast());
        Fragment check = page.getSupportFragmentManager().findFragmentByTag(ScreenRecordActivity.class.getName());
        // the found condition is listed, the others are not
        assertEquals(View.VISIBLE, check.requireView().findViewById(R.id.tv_error_network_environment).getVisibility());
        assertEquals(View.GONE, check.requireView().findViewById(R.id.tv_error_vpn).getVisibility());
        check.requireView().findViewById(R.id.confirm_button).performClick();
        assertTrue(page.isFinishing());
    }
}
