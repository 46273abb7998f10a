/*
 * Shows a web page from the "url" intent extra and turns it into an evidence image. While the page
 * is open, a main-thread handler checks once a second for Wi-Fi, a proxy, a VPN or developer
 * options; on the first hit it stops checking and shows a dialog whose button closes the screen.
 * The capture button draws the whole scroll height into a bitmap, a worker thread writes it as an
 * intermediate JPEG, and the UI thread then renders a header of device and network details. A
 * second worker combines header and page into one timestamped JPEG, deletes both intermediate
 * files and opens the preview, whose OK result ends this screen with OK.
 */
package cn.ixsarex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.SimpleUtils;
import cn.ixsarex.utils.StringTools;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.EnvironmentalDetectionDialogFragment;
import cn.ixsarex.view.MyWebView;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 网页截图
 */
public class WebViewScreenshotActivity extends BaseActivity implements NoDoubleClick {
    private MyWebView mWebView;
    private ProgressBar myProgressBar;
    /**
     * Capture directory; set on a worker thread in getWebViewScreenShot and read later by
     * saveTitleBitmap's worker and the preview call.
     */
    String mFilePath;
    /**
     * Holds the intermediate name TSA_WEB.jpg until saveTitleBitmap's worker replaces it with the
     * timestamped final name.
     */
    String mFileName;
    /**
     * Upper bound on capture bitmap height in pixels; declared long so width times MAX_HEIGHT is
     * computed in long arithmetic and cannot overflow int.
     */
    private static final long MAX_HEIGHT = 46340;   //最长长度
    private static final int REQUEST_CODE_PREVIEW = 1013;//预览

    /**
     * Starts as the "url" extra and is replaced on each http or https navigation; stored through
     * SPUtils and passed to the preview.
     */
    String currentUrl;
    TextView urlTextView;
    /**
     * These flags are rewritten on each timer tick; isProxy is only checked while on Wi-Fi and is
     * forced false otherwise.
     */
    boolean isWifi;// 是不是wifi上网
    boolean isProxy;//是不是代理
    boolean isVpn;  // 是否开启了VPN
    boolean isDeveloperOptionsEnabled;  //是否开启了开发者模式
    private static final int NETWORK_ENVIRONMENT = 1;
    RelativeLayout closeLayout, refreshLayout;
    NoDoubleClickListener clickListener;
    Button takeEvidenceButton;
    /**
     * Runs mTimerCallback on the main looper; created in onCreate before initView posts the first
     * check to it.
     */
    Handler timerHandler;
    EnvironmentalDetectionDialogFragment detectionDialog;

    /**
     * Each tick refreshes the four flags. If none is set it re-posts itself one second later; if
     * any is set it shows a toast and dialog per set flag and posts nothing, so checking stops for
     * the rest of the screen's life.
     */
    private Handler.Callback mTimerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == NETWORK_ENVIRONMENT) {
                if (NetWorkUtil.isWifi(getApplicationContext())) {
                    isWifi = true;
                    isProxy = Tools.isProxy();
                } else {
                    isWifi = false;
                    isProxy = false;
                }
                isVpn = Tools.checkVPN();

                isDeveloperOptionsEnabled=Tools.isEnableAdb();

                // With several flags set, dialogs are shown in the order VPN, Wi-Fi, proxy,
                // developer, and detectionDialog ends up holding the last. Example: Wi-Fi with a
                // proxy calls showDialogMethod(2) and then showDialogMethod(3).
                if (isProxy || isWifi || isVpn||isDeveloperOptionsEnabled) {
                    if (isVpn) {
                        ToastUtil.makeLongText(getApplicationContext(), getResources().getString(R.string.network_environment_tip_vpn));
                        showDialogMethod(1);
                        timerHandler.removeMessages(NETWORK_ENVIRONMENT);
                    }
                    if (isWifi) {
                        ToastUtil.makeLongText(getApplicationContext(), getResources().getString(R.string.network_environment_tip_one));
                        showDialogMethod(2);
                        timerHandler.removeMessages(NETWORK_ENVIRONMENT);
                    }
                    if (isProxy) {
                        ToastUtil.makeLongText(getApplicationContext(), getResources().getString(R.string.network_environment_tip_agent));
                        showDialogMethod(3);
                        timerHandler.removeMessages(NETWORK_ENVIRONMENT);
                    }
                    if (isDeveloperOptionsEnabled) {
                        ToastUtil.makeLongText(getApplicationContext(), getResources().getString(R.string.network_environment_tip_developer_options));
                        showDialogMethod(4);
                        timerHandler.removeMessages(NETWORK_ENVIRONMENT);
                    }
                } else {
                    timerHandler.sendEmptyMessageDelayed(NETWORK_ENVIRONMENT, 1000);
                }
            }
            // Returning false lets the Handler's own handleMessage run after this callback as
            // well.
            return false;
        }
    };

    /**
     * Gives TSA_WEB_ plus a 14-digit yyyyMMddHHmmss stamp plus .jpg, so two captures within the
     * same second get the same name.
     */
    final String getRecordingFileName() {
        return "TSA_WEB_" + StringTools.getDateString("yyyyMMddHHmmss") + ".jpg";
    }

    /**
     * Joins the root constant, "TSA", the stored "randNo" value (the "" default when absent) and
     * the web suffix; the directory is not created here.
     */
    private String getRecordingFilePath() {
        Object randNo= SPUtils.get(WebViewScreenshotActivity.this, "randNo", "");
        String dirPath = Conts.TSA_ROOT_New_personal_PATH+File.separator+"TSA"+randNo+Conts.TSA_PERSONAL_WEB_SUFFIX;
        return dirPath;
    }

    /**
     * 保存网页截图
     *
     * @param bitmap
     */
    private void getWebViewScreenShot(Bitmap bitmap) {
        // Runs on a worker thread. It writes the bitmap as TSA_WEB.jpg in the capture directory
        // and records currentUrl under "URL" plus that name. On the UI thread it then hides the
        // wait dialog and either starts saveTitleBitmap or shows a failure toast. The bitmap is
        // recycled here, so the caller must not reuse it.
        BufferedOutputStream bos = null;
        try {
            mFilePath = getRecordingFilePath();
            mFileName = "TSA_WEB.jpg";
            File dirFile = new File(mFilePath);
            if (!dirFile.exists()) {
                // The mkdirs result is not checked; if the directory cannot be made,
                // FileOutputStream below throws and the catch reports failure.
                dirFile.mkdirs();
            }
            String path = dirFile + File.separator + mFileName;
            FileOutputStream fos = new FileOutputStream(path);
            bos = new BufferedOutputStream(fos);
            // JPEG quality stays 100 unless the bitmap exceeds 20 MiB. Above that it is
            // 2,097,152,000 divided by the byte count, an int division that fits in int. Example:
            // 540 x 46340 x 4 = 100,094,400 bytes gives quality 20.
            long option = 100;
            boolean result;
            Log.i("bitmap.getWidth", bitmap.getWidth() + "");
            Log.i("bitmap.getHeight", bitmap.getHeight() + "");
            Log.i("bitmap.getByteCount", bitmap.getByteCount() + "");
            // Scales bitmaps taller than MAX_HEIGHT down and keeps the aspect ratio: 2000 x 92680
            // becomes 1000 x 46340. Bitmaps from onMultiClick are already capped, so they take the
            // else branch.
            if (bitmap.getHeight() > MAX_HEIGHT) {
                Bitmap targetBmp = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * MAX_HEIGHT / bitmap.getHeight()), (int) MAX_HEIGHT, true);
                if (targetBmp.getByteCount() > 1024 * 1024 * 20) {
                    option = (1024 * 1024 * 2000) / targetBmp.getByteCount();
                }
                result = targetBmp.compress(Bitmap.CompressFormat.JPEG, (int) option, bos);
                targetBmp.recycle();
            } else {
                if (bitmap.getByteCount() > 1024 * 1024 * 20) {
                    option = (1024 * 1024 * 2000) / bitmap.getByteCount();
                }
                result = bitmap.compress(Bitmap.CompressFormat.JPEG, (int) option, bos);
            }
            Log.i("option", option + "");
            bitmap.recycle();
            bos.close();

            // mFileName is still TSA_WEB.jpg here, so the key is "URLTSA_WEB.jpg" for every
            // capture.
            SPUtils.put(WebViewScreenshotActivity.this, "URL" + mFileName, currentUrl);
            // Copied into an effectively final local so the lambda can capture it.
            boolean finalResult = result;
            // saveTitleBitmap inflates views, so it is started on the UI thread.
            runOnUiThread(() -> {
                dismissWaitDialog();
                if (finalResult) {
                    //生成了网页截图，拼接网络环境检测截图
                    saveTitleBitmap();
                } else {
                    ToastUtil.makeShortText(WebViewScreenshotActivity.this, "生成截图失败");
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(() -> {
                dismissWaitDialog();
                ToastUtil.makeShortText(WebViewScreenshotActivity.this, "生成截图失败");
            });
        } finally {
            // Runs on the success and exception paths alike, so the bitmap is released even when
            // compress never ran.
            bitmap.recycle();
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Binds views and click handlers, configures the web view, loads currentUrl and posts the
     * first environment check one second later, so timerHandler must already exist. The method
     * requires Lollipop.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void initView() {
        mWebView = findViewById(R.id.mWebView);
        myProgressBar = findViewById(R.id.myProgressBar);
        urlTextView = findViewById(R.id.tv_url);
        closeLayout= findViewById(R.id.layout_close);
        refreshLayout= findViewById(R.id.layout_refresh);
        takeEvidenceButton= findViewById(R.id.btn_take_evidence);
        clickListener= new NoDoubleClickListener(this);
        closeLayout.setOnClickListener(clickListener);
        refreshLayout.setOnClickListener(clickListener);
        takeEvidenceButton.setOnClickListener(clickListener);
        currentUrl = getIntent().getStringExtra("url");

        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        mWebView.setDrawingCacheEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, final String failingUrl) {
                // After a load error reported through this older callback, the bundled error.html
                // is shown. currentUrl and the address text keep the failing URL, so refresh
                // retries it.
                super.onReceivedError(view, errorCode, description, failingUrl);
                mWebView.loadUrl("file:///android_asset/error.html");
            }

            // 重写WebViewClient的onReceivedSslError方法
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();// 证书无效时取消加载
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This always returns true, so the web view never navigates by itself. http and
                // https links are loaded here and recorded in currentUrl and the address text.
                // Empty URLs and other schemes are dropped.
                String url = request.getUrl().toString();
                if (TextUtils.isEmpty(url))
                    return true;
                if ((url.startsWith("http://") || url.startsWith("https://"))) {
                    mWebView.loadUrl(url);
                    currentUrl = url;
                    urlTextView.setText(url);
                }
                return true;
            }


        });
        mWebView.loadUrl(currentUrl);
        urlTextView.setText(currentUrl);
        // Starts the once-per-second environment polling.
        timerHandler.sendEmptyMessageDelayed(NETWORK_ENVIRONMENT, 1000);

    }

    /**
     * Called on the UI thread after the page JPEG is written. It fills item_webview_title with
     * phone model, MAC, IPv4, location, URL and OS version, lays it out at screen size and saves
     * it through saveBitmapToSdCard. A worker then reads the header from the fixed path
     * 1000ttt/title.jpg on external storage and combines it with the page image.
     */
    private void saveTitleBitmap() {
        //生成网络环境检测图片
        View titleView = getLayoutInflater().inflate(R.layout.item_webview_title, null);
        LinearLayout titleLinearLayout = titleView.findViewById(R.id.item_webview_title_layout);
        TextView networkTextView = titleView.findViewById(R.id.item_webview_title_network);
        TextView phoneTextView = titleView.findViewById(R.id.item_webview_title_phone);
        TextView macTextView = titleView.findViewById(R.id.item_webview_title_mac);
        TextView ipTextView = titleView.findViewById(R.id.item_webview_title_ip_address);
        TextView lngTextView = titleView.findViewById(R.id.item_webview_title_lng_lat);
        TextView urlTextView = titleView.findViewById(R.id.item_webview_title_url);
        TextView osVersionTextView = titleView.findViewById(R.id.item_webview_title_os_version);

        phoneTextView.setText(Tools.phoneModel());
        macTextView.setText(NetWorkUtil.getMac());
        ipTextView.setText(NetWorkUtil.getLocalIpv4Address());
        osVersionTextView.setText("Android " + android.os.Build.VERSION.RELEASE);
        // Copies the activity's address text, not the local view of the same name declared above.
        urlTextView.setText(this.urlTextView.getText().toString());
        // Shown as "lat,lng" from stored values; either part is empty when not stored.
        lngTextView.setText(SPUtils.get(this, "lat", "") + "," + SPUtils.get(this, "lng", ""));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // The inflated view is never attached to a window, so it must be measured and laid out
        // explicitly before it can be drawn to a bitmap.
        SimpleUtils.layoutView(titleView, dm.widthPixels, dm.heightPixels);
        // Evaluated on the UI thread; the worker below only reads the result.
        final boolean saveBitmapToSdCard = SimpleUtils.saveBitmapToSdCard(WebViewScreenshotActivity.this, SimpleUtils.loadBitmapFromView(titleLinearLayout), "title");
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (saveBitmapToSdCard) {
                    String titlePath = Environment.getExternalStorageDirectory() + "/1000ttt/title.jpg";
                    // Still the intermediate TSA_WEB.jpg, because mFileName is replaced only a few
                    // lines below.
                    String bitmapPath = mFilePath + File.separator + mFileName;
                    File file1 = new File(titlePath);
                    File file2 = new File(bitmapPath);
                    try {
                        Bitmap b1;
                        Bitmap b2;
                        try (FileInputStream in1 = new FileInputStream(file1);
                             FileInputStream in2 = new FileInputStream(file2)) {
                            b1 = BitmapFactory.decodeStream(in1);
                            b2 = BitmapFactory.decodeStream(in2);
                        }
                        Bitmap newBitmap = SimpleUtils.newBitmap(b1, b2);
                        // From here mFileName names the combined file, while bitmapPath keeps the
                        // intermediate path for deletion.
                        mFileName = getRecordingFileName();
                        File fileNew = new File(mFilePath + File.separator + mFileName);
                        if (!fileNew.exists()) {
                            fileNew.createNewFile();
                        }
                        boolean result = SimpleUtils.save(newBitmap, fileNew, Bitmap.CompressFormat.JPEG, true);
                        WebViewScreenshotActivity.this.runOnUiThread(() -> {
                            dismissWaitDialog();
                            if (result) {
                                Tools.scanFileAsync(WebViewScreenshotActivity.this,
                                        mFilePath + mFileName);
                                WebViewPreviewActivity.newForResultInstance(WebViewScreenshotActivity.this,
                                        mFilePath, mFileName,
                                        currentUrl,
                                        REQUEST_CODE_PREVIEW);
                                // The intermediate files are deleted only on success; on failure
                                // both stay on disk.
                                Tools.deleteFile(titlePath);
                                Tools.deleteFile(bitmapPath);
                            } else {
                                ToastUtil.makeShortText(WebViewScreenshotActivity.this, "生成截图失败");
                            }
                        });
                        Log.e("图片保存", result + "");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("图片保存", e.toString());
                        WebViewScreenshotActivity.this.runOnUiThread(() -> {
                            dismissWaitDialog();
                            ToastUtil.makeShortText(WebViewScreenshotActivity.this, "生成截图失败");
                        });
                    }
                } else {
                    WebViewScreenshotActivity.this.runOnUiThread(() -> {
                        dismissWaitDialog();
                        ToastUtil.makeShortText(WebViewScreenshotActivity.this, "生成网络环境检测图片失败");
                    });
                }
            }
        }).start();
    }

    // 环境检测
    private void showDialogMethod(int type) {
        // Types 1 to 4 match VPN, Wi-Fi, proxy and developer options from mTimerCallback. Each
        // builds a dialog with the same title string and a different single true boolean in
        // makeArgs, and its right button closes this screen. Any other type only dismisses a
        // visible dialog.
        if (detectionDialog != null && detectionDialog.isVisible()) {
            detectionDialog.dismiss();
        }
        if (type == 1) {
            detectionDialog = EnvironmentalDetectionDialogFragment.newInstance(EnvironmentalDetectionDialogFragment.makeArgs(getResources().getString(R.string.network_environment_change), false, false, false, false, false, true, false, "null"));
            // commitAllowingStateLoss does not throw if state was already saved, which can happen
            // because the timer keeps firing until onDestroy.
            getSupportFragmentManager().beginTransaction().add(detectionDialog, ScreenRecordActivity.class.getName()).commitAllowingStateLoss();
            detectionDialog.setOnClickListener(new EnvironmentalDetectionDialogFragment.OnButtonClickListener() {
                @Override
                public void OnRightCilck() {
                    finish();
                }
            });
        } else if (type == 2) {
            detectionDialog = EnvironmentalDetectionDialogFragment.newInstance(EnvironmentalDetectionDialogFragment.makeArgs(getResources().getString(R.string.network_environment_change), false, false, true, false, false, false, false, "null"));
            getSupportFragmentManager().beginTransaction().add(detectionDialog, ScreenRecordActivity.class.getName()).commitAllowingStateLoss();
            detectionDialog.setOnClickListener(new EnvironmentalDetectionDialogFragment.OnButtonClickListener() {
                @Override
                public void OnRightCilck() {
                    finish();
                }
            });
        } else if (type == 3) {
            detectionDialog = EnvironmentalDetectionDialogFragment.newInstance(EnvironmentalDetectionDialogFragment.makeArgs(getResources().getString(R.string.network_environment_change), false, false, false, false, false, false, true, "null"));
            getSupportFragmentManager().beginTransaction().add(detectionDialog, ScreenRecordActivity.class.getName()).commitAllowingStateLoss();
            detectionDialog.setOnClickListener(new EnvironmentalDetectionDialogFragment.OnButtonClickListener() {
                @Override
                public void OnRightCilck() {
                    finish();
                }
            });
        }else if (type == 4) {
            detectionDialog = EnvironmentalDetectionDialogFragment.newInstance(EnvironmentalDetectionDialogFragment.makeArgs(getResources().getString(R.string.network_environment_change), false, false, false, false, true, false, false, "null"));
            getSupportFragmentManager().beginTransaction().add(detectionDialog, ScreenRecordActivity.class.getName()).commitAllowingStateLoss();
            detectionDialog.setOnClickListener(new EnvironmentalDetectionDialogFragment.OnButtonClickListener() {
                @Override
                public void OnRightCilck() {
                    finish();
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the preview closes this screen and passes OK on; any other result
        // returns here, so another capture can be taken.
        if (requestCode == REQUEST_CODE_PREVIEW && resultCode == RESULT_OK) {
            //预览返回成功，结束本页
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView inflates the web view; without it, draw() renders only
        // the visible part and not the whole document that the capture needs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            WebView.enableSlowWholeDocumentDraw();
        }
        // Created before initView, which posts the first check to this handler.
        timerHandler = new Handler(getMainLooper(), mTimerCallback);
        setContentView(R.layout.activity_web_view_screenshot);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary), true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            initView();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a pending check, so the callback cannot toast or add a dialog after destroy.
        timerHandler.removeMessages(NETWORK_ENVIRONMENT);
    }

    @Override
    public void onMultiClick(View v) {
        // Sent to analytics after each handled click; unknown view ids return early and send
        // nothing.
        String eventId = "";
        switch (v.getId()) {
            case R.id.btn_take_evidence:
                showWaitDialog(WebViewScreenshotActivity.this, "正在取证...");
                // This is only a warning. The capture still goes ahead and is scaled down.
                if (mWebView.computeVerticalScrollRange() >= MAX_HEIGHT) {
                    ToastUtil.makeLongText(WebViewScreenshotActivity.this, R.string.webview_too_long_hint);
                }
                // Drawing runs on the UI thread 500 ms after the wait dialog appears; only the
                // file work moves to a new thread.
                mWebView.postDelayed(() -> {
                    // The bitmap covers the full scroll height, drawn scaled down to at most
                    // MAX_HEIGHT, at 4 bytes per pixel, so 1080 x 10000 already takes 43,200,000 bytes.
                    int pageWidth = mWebView.getMeasuredWidth();
                    int pageHeight = mWebView.computeVerticalScrollRange();
                    int bmpHeight = pageHeight > MAX_HEIGHT ? (int) MAX_HEIGHT : pageHeight;
                    // Width shrinks by the same factor as height. Example: a page 1080 wide and
                    // 92680 tall gives a 540 x 46340 bitmap, and the canvas scale below is 0.5 on
                    // both axes.
                    int bmpWidth = pageHeight > MAX_HEIGHT ? (int) (pageWidth * MAX_HEIGHT / pageHeight) : pageWidth;
                    Bitmap bitmap = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    canvas.scale((float) bmpWidth / pageWidth, (float) bmpHeight / pageHeight);
                    mWebView.draw(canvas);
                    new Thread(() -> getWebViewScreenShot(bitmap)).start();
                }, 500);
                eventId = "home_web_capture";
                break;
            case R.id.layout_refresh:
                // Reloads the address text, which keeps the last http or https URL even while
                // error.html is showing.
                mWebView.loadUrl(urlTextView.getText().toString());
                eventId = "home_web_refresh";
                break;
            case R.id.layout_close:
                // finish only schedules closing, so the analytics event below is still sent.
                finish();
                eventId = "home_web_close";
                break;
            default:
                return;
        }
        MobclickAgent.onEvent(MyApplication.getContext(), eventId);

    }

}
