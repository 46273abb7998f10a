/*
 * Shows a web page in one WebView, taking the address and title from intent extras, and adds
 * pull-to-refresh, a progress bar and special handling for payment and non-web links. initView
 * configures the WebView, loads the page and fetches the WeChat platform object. MyWebViewClient
 * then decides for each navigation whether to hand the link to another app or load it in place. It
 * also keeps the last Referer header seen, so WeChat Pay pages can be reloaded with it. Load
 * failures swap in a bundled error page, which onKeyDown steps over when going back.
 */
package cn.ixsarex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.ixsarex.rights.viewer.lnvoice.ApplyInvoiceActivity;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

import java.util.HashMap;
import java.util.Map;

public class BannerWebViewActivity extends BaseActivity implements NoDoubleClick {
    private WebView map;
    /**
     * Last Referer header value seen by shouldInterceptRequest, which overwrites it on each match;
     * it stays null until such a request appears and is attached to wx.tenpay.com loads.
     */
    String referer;
    /**
     * Assigned at the end of initView; shouldOverrideUrlLoading asks it whether the WeChat client
     * is installed, so link handling depends on initView having run first.
     */
    Platform wechatPlatform;

    private ProgressBar myProgressBar;
    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Both default to false when the iskefu or isshare extra is absent; isKefu decides whether the
     * title-bar button in onMultiClick does anything.
     */
    boolean isKefu, isShare;
    /**
     * check if AliPay installed
     */
    public static boolean checkAliPayInstalled(Context context) {
        // Resolves a VIEW intent for the alipays scheme against the package manager; a null
        // component means no installed app can open such links.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        map = (WebView) findViewById(R.id.map);
        mRefreshLayout = findViewById(R.id.refresh);
        myProgressBar = findViewById(R.id.myProgressBar);
        WebSettings webSettings = map.getSettings();
        //设置与Js交互的权限
        webSettings.setJavaScriptEnabled(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);//不保存密码
        webSettings.setUseWideViewPort(true);//适配手机屏幕
        webSettings.setLoadWithOverviewMode(true);
        // Removes any JavaScript interfaces registered under these three names before the first
        // page loads.
        map.removeJavascriptInterface("searchBoxJavaBridge_");
        map.removeJavascriptInterface("accessibility");
        map.removeJavascriptInterface("accessibilityTraversal");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            map.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        map.getSettings().setPluginState(WebSettings.PluginState.ON);
        map.getSettings().setUseWideViewPort(true);//调整图片至适合webview的大小
        map.getSettings().setAllowFileAccess(true);
        map.getSettings().setSupportZoom(true);
        map.getSettings().setLoadWithOverviewMode(true);
        // Every load bypasses the cache, so both reloads from pull-to-refresh and a fresh open
        // fetch the page from the network.
        map.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // The clients are attached before loadUrl so that the very first navigation already goes
        // through MyWebViewClient and the progress callback.
        map.setWebViewClient(new MyWebViewClient());
        map.setWebChromeClient(chromeClient);
        Intent intent = getIntent();

        String url = intent.getStringExtra("url");
        String name = intent.getStringExtra("name");
        isKefu = intent.getBooleanExtra("iskefu", false);
        isShare = getIntent().getBooleanExtra("isshare", false);

        if (!TextUtils.isEmpty(name)) {
            setTitlename(name);
        }
        Log.e("加载地址", url);

        setTitleLeftimg(R.mipmap.back);
        // When the title extra equals the redemption-code label, the stored access_token is
        // appended as a token query parameter; the ? is added unconditionally, so the url is
        // expected to carry no query of its own.
        if ("兑换码".equals(name)) {
            url = url + "?token=" + SPUtils.get(this, "access_token", "");
            map.loadUrl(url);
        } else {
            map.loadUrl(url);

        }
        //下拉刷新页面
        mRefreshLayout.setOnRefreshListener(() -> {
            map.reload();
        });
        wechatPlatform = ShareSDK.getPlatform(Wechat.NAME);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Ends the pull-to-refresh spinner whenever any page finishes, the bundled error page
            // included.
            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page with the bundled error page, which then sits in history
            // directly above the failed URL.
            map.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public void onReceivedSslError(WebView view, final android.webkit.SslErrorHandler handler, android.net.http.SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(BannerWebViewActivity.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    handler.cancel();
                }
            });
            // Dismissing the dialog without pressing a button also cancels, so the handler always
            // gets an answer.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            // Only observes requests: it logs each URL and its headers, keeps any Referer, then
            // returns the default response so loading is unchanged; the local map hides the
            // WebView field of the same name here.
            String url = request.getUrl().toString();
            Map<String, String> map = request.getRequestHeaders();
            Log.e("测试URI", url);
            for (Map.Entry<String, String> entry : map.entrySet()) {
                Log.d("测试header", entry.getKey() + "  " + entry.getValue());
            }
            // The lookup matches the key spelled exactly Referer; a later match replaces an
            // earlier value.
            if (map.containsKey("Referer")) {
                referer = map.get("Referer");
            }
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every path returns true, so the WebView never follows a link by itself; each branch
            // opens another app, shows a message, or loads the URL explicitly.
            Log.e("网页加载数据", url);
            // Alipay links go to the Alipay app when one resolves the scheme; otherwise the link
            // is swallowed and the page stays where it is.
            if (url.contains("alipays://platformapi")) {
                boolean aLiPayInstalled = checkAliPayInstalled(BannerWebViewActivity.this);
                if (aLiPayInstalled) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    if (url.contains("alipays://platformapi")) {
                        return true;
                    }
                }
            } else {
                // WeChat Pay pages load in place with the captured Referer sent as a referer
                // header, and only when the WeChat client is valid; otherwise a toast says WeChat
                // is not installed.
                if (url.contains("wx.tenpay.com")) {
                    if (wechatPlatform.isClientValid() == true) {
                        try {
                            Map<String, String> extraHeaders = new HashMap<>();
                            if (!TextUtils.isEmpty(referer)) {
                                extraHeaders.put("referer", referer);
                            }
                            view.loadUrl(url, extraHeaders);
                            return true;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return true;
                        }
                    } else {
                        ToastUtil.makeShortText(BannerWebViewActivity.this, "您没有安装微信客户端!");
                        return true;
                    }
                } else if (url.startsWith("http:") || url.startsWith("https:")) {
                    if (url.contains("wx.tenpay.com") && wechatPlatform.isClientValid() == false) {
                        ToastUtil.makeShortText(BannerWebViewActivity.this, "您没有安装微信客户端!");
                        return true;
                    }
                    map.loadUrl(url);
                    return true;
                } else if (url.contains("wx.tenpay.com") && wechatPlatform.isClientValid() == false) {
                    ToastUtil.makeShortText(BannerWebViewActivity.this, "您没有安装微信客户端!");
                    return true;
                } else {
                    // Any other scheme goes to whichever app handles it; if none does,
                    // ActivityNotFoundException is caught and the link is dropped.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                    return true;
                }
            }
            map.loadUrl(url);
            return true;
        }
    }

    // 显示页面加载进度
    WebChromeClient chromeClient = new WebChromeClient() {
        /**
         * 页面加载进度变化时的回调。
         * @param view		当前的WebView。
         * @param newProgress	目前 负荷的进展（0至100）
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden with GONE; below 100 it is shown unless it is INVISIBLE,
            // and its value follows newProgress. For example, after one page ends with GONE, the
            // next load reports 10, and since GONE is not INVISIBLE the bar reappears at 10.
            if (newProgress == 100) {
                myProgressBar.setVisibility(View.GONE);
            } else {
                if (View.INVISIBLE != myProgressBar.getVisibility()) {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        /**
         * 从上下文获得WebView的页面标题。
         * @param view			 订阅者WebView的名称
         * @param title	 当前WebView的标题
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Colours the status bar in the app's blue with dark status icons.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        // Runs after setContentView because initView looks up the WebView, refresh layout and
        // progress bar in that layout.
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    // 监听键盘点击事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 改写返回键事件: 网页可后退时返回上一页面
        if ((keyCode == KeyEvent.KEYCODE_BACK) && map.canGoBack()) {
            // The error page sits on top of the failed page, so step over both.
            if ("file:///android_asset/error.html".equals(map.getUrl())) {
                // If fewer than two entries lie behind the error page, the key falls through to
                // the activity's default back handling.
                if (!map.canGoBackOrForward(-2)) {
                    return super.onKeyDown(keyCode, event);
                }
                map.goBackOrForward(-2);
                return true;
            }
            map.goBack();
            return true;
        }
        // Back with no web history, and every other key, get the activity's default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMultiClick(View v) {
        // Only the right title-bar button is handled, and only when the iskefu extra was true; it
        // stores applyInvoiceType as true and the back_invoice flag as false through SPUtils
        // before opening ApplyInvoiceActivity.
        switch (v.getId()) {
            case R.id.main_title_right_tv:
                if (isKefu) {
                    SPUtils.put(this, "applyInvoiceType", true);

                    SPUtils.put(BannerWebViewActivity.this, getResources().getString(R.string.back_invoice), false);
                    ApplyInvoiceActivity.startActivity(this);
                }
                break;
        }
    }
}
