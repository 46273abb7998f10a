package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.TextureView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.activity.NewCameraActivity;
import cn.ixsarex.activity.PreviewPictureActivity;
import cn.ixsarex.activity.PreviewWebEvidenceActivity;
import cn.ixsarex.activity.VideoRecordingActivity;
import cn.ixsarex.activity.WebEvidencelistActivity;
import cn.ixsarex.activity.WebForensicsActivity;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.SPUtils;

import standin.server.BackEnd;

/** The older capture screens of this version, each started with the intent its caller sends. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShotCamera.class, PageWebView.class})
public class OlderCaptureTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackEnd backEnd = TestServer.get().backEnd;

    @Before
    public void permissions() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The intent a calling screen sends. */
    private static Intent sent(java.util.function.Consumer<Activity> caller) {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        caller.accept(from);
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void cameraPhotoIsTimestamped() throws Exception {
        BackEnd.Account account = backEnd.newAccount();
        account.fields.put("balance", "1");
        Ui.logIn(app, backEnd, account);
        // the location as the location manager leaves it after a fix
        SPUtils.put(app, "lat", "31.2304");
        SPUtils.put(app, "lng", "121.4737");
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(200, 80, 40));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ShotCamera.jpeg = jpeg.toByteArray();

        NewCameraActivity camera = Ui.start(NewCameraActivity.class, sent(NewCameraActivity::startInstance));
        TextureView preview = camera.findViewById(R.id.mTextureView);
        // the preview surface is ready (Robolectric has no GPU surface; its camera ignores the one given)
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(null, 320, 480);
        Ui.tap(camera.findViewById(R.id.takepicture));
        assertEquals("5s", ((TextView) camera.findViewById(R.id.activity_camera_btn)).getText().toString());
        Ui.tap(camera.findViewById(R.id.activity_camera_commit));
        Await.until("the timestamp is applied", camera::isFinishing);

        List<BackEnd.Evidence> evidence = backEnd.evidenceOf(account, false);
        assertEquals(1, evidence.size());
        BackEnd.Evidence item = evidence.get(0);
        assertEquals("1", item.type);
        assertEquals("31.2304", item.lat);
        assertEquals("0", account.fields.get("balance"));
        File photo = new File(Conts.TSA_ROOT_New_personal_PATH + File.separator + "TSA" + SPUtils.get(app, "randNo", "")
                + Conts.TSA_PERSONAL_PICTURE_Suffix, item.name);
        assertNull(backEnd.tsa.check(item.token, Files.readAllBytes(photo.toPath())));
    }

    @Test
    public void videoRecordingRefusesToStartWithLittleStorageLeft() {
        // 100 MB free of 1 GB
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 25600, 25600);
        VideoRecordingActivity video = Ui.start(VideoRecordingActivity.class, sent(from -> VideoRecordingActivity.startInstance(from, 3)));
        assertEquals("105 MB", ((TextView) video.findViewById(R.id.activity_video_tvtstorage)).getText().toString());
        Ui.tap(video.findViewById(R.id.activity_video_ivbutton));
        assertEquals("手机内存空间不足，请释放内存空间后继续使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webEvidenceListOpensItsPreviewAndSnapshot() {
        WebEvidencelistActivity list = Ui.start(WebEvidencelistActivity.class, new Intent(app, WebEvidencelistActivity.class));
        assertEquals("网页取证列表", ((TextView) list.findViewById(R.id.title_name)).getText().toString());
        Ui.tap(list.findViewById(R.id.actiivty_webevidencelist_ending));
        shadowOf(Looper.getMainLooper()).idle();
        ListView ended = currentList(list);
        ended.getChildAt(0).findViewById(R.id.item_webevidencelist_rlxiangqing).performClick();

        PreviewWebEvidenceActivity preview = Ui.follow(list, PreviewWebEvidenceActivity.class);
        assertEquals("网页证据", ((TextView) preview.findViewById(R.id.activity_previewwebevidence_title)).getText().toString());
        Ui.tap(preview.findViewById(R.id.rl3));
        Ui.follow(preview, PreviewPictureActivity.class);

        // stamped evidence whose certificate is not on this phone offers its download
        Ui.tap(list.findViewById(R.id.actiivty_webevidencelist_addtsa));
        shadowOf(Looper.getMainLooper()).idle();
        TextView action = currentList(list).getChildAt(0).findViewById(R.id.tv_webevidencelisttypename);
        assertEquals("下载证书", action.getText().toString());
    }

    private static ListView currentList(WebEvidencelistActivity list) {
        androidx.viewpager.widget.ViewPager pager = list.findViewById(R.id.myviewpager);
        androidx.fragment.app.Fragment page = ((androidx.fragment.app.FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        return page.requireView().findViewById(R.id.list_view);
    }

    @Test
    public void webForensicsShowsThePageAndTheSampleCertificate() {
        String url = TestServer.get().baseUrl() + "page/forensics.html";
        Intent intent = new Intent(app, WebForensicsActivity.class).putExtra("url", url).putExtra("name", "网页取证");
        WebForensicsActivity page = Ui.start(WebForensicsActivity.class, intent);
        assertEquals("网页取证", ((TextView) page.findViewById(R.id.title_name)).getText().toString());
        assertEquals(url, shadowOf((android.webkit.WebView) page.findViewById(R.id.map)).getLastLoadedUrl());

        Ui.tap(page.findViewById(R.id.head_ll_right));
        Intent sample = shadowOf(page).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), sample.getComponent().getClassName());
        assertTrue(sample.getStringExtra("url").startsWith(TestServer.get().baseUrl()));
    }
}
