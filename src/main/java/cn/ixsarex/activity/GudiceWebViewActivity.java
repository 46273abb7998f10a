/*
 * Shows a web page full screen, with the address taken from the "url" intent extra, and routes two
 * marker URLs back into the app. JavaScript and DOM storage are enabled, pull-to-refresh reloads
 * the page, and a progress bar follows loading. A load error replaces the page with a bundled
 * error page. The back key walks the WebView history, stepping over that error page and the page
 * that failed.
 */
package cn.ixsarex.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.taldavo.tsa.R;

import rx.Subscription;

public class GudiceWebViewActivity extends BaseActivity {
    private Subscription mInvitePaperSubscription;
    private WebView map;
    private SwipeRefreshLayout mRefreshLayout;
    private ProgressBar myProgressBar;

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        map = (WebView) findViewById(R.id.map);
        mRefreshLayout=findViewById(R.id.mRefreshLayout);
        myProgressBar=findViewById(R.id.myProgressBar);
        // These settings must be applied before loadUrl below so that the first load uses them.
        WebSettings settings = map.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(false);
        settings.setDomStorageEnabled(true);
        // 禁用密码保存
        settings.setSavePassword(false);
        // 画面自适应
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Detaches any JavaScript interfaces registered under these three names before the page
        // loads, so page scripts cannot call them.
        map.removeJavascriptInterface("searchBoxJavaBridge_");
        map.removeJavascriptInterface("accessibility");
        map.removeJavascriptInterface("accessibilityTraversal");
        map.setWebViewClient(new MyWebViewClient());
        map.setWebChromeClient(chromeClient);
        String url = getIntent().getStringExtra("url");
        map.loadUrl(url);
        // Pull-to-refresh reloads the current page, and onPageFinished stops the refresh spinner.
        mRefreshLayout.setOnRefreshListener(() -> map.reload());
    }
    WebChromeClient chromeClient=new WebChromeClient(){
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden with GONE. The INVISIBLE check below does not match GONE,
            // so a later reload shows the bar again: a reload reporting 10 makes it VISIBLE with
            // progress 10.
            if(newProgress == 100){
                myProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            }
            else{
                if(View.INVISIBLE != myProgressBar.getVisibility()){
                    myProgressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                myProgressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView, which follows.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_gudice_webview);
        getWindow().getDecorView().setBackgroundColor(ContextCompat.getColor(this, R.color.black));
        initView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInvitePaperSubscription != null && !mInvitePaperSubscription.isUnsubscribed()) {
            mInvitePaperSubscription.unsubscribe();
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && map.canGoBack()) {
            // The error page sits on top of the failed page, so step over both.
            if ("file:///android_asset/error.html".equals(map.getUrl())) {
                // If the history is too short to step back two entries, the key goes to the
                // activity's default handling.
                if (!map.canGoBackOrForward(-2)) {
                    return super.onKeyDown(keyCode, event);
                }
                map.goBackOrForward(-2);
                return true;
            }
            map.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            // Turns JavaScript on again after every finished page and clears the pull-to-refresh
            // spinner, whether or not the load came from a refresh.
            view.getSettings().setJavaScriptEnabled(true);
            super.onPageFinished(view, url);
            mRefreshLayout.setRefreshing(false);
        }
        // 加载出错时显示本地错误页
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Loading the asset page puts it in the history above the failed page, and onKeyDown's
            // two-step back depends on that order.
            map.loadUrl("file:///android_asset/error.html");
        }
        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);
        }
        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return super.shouldInterceptRequest(view, request);
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("引导页数据", url);
            // The jumpverify marker opens real-name authentication and then falls through to
            // finish this screen, while the backhome marker only finishes it. Both return true, so
            // the WebView never loads those addresses, and any other URL gets the default
            // handling.
            if (url.contains("http://www.jumpverify/")) {

                startActivity(new Intent(GudiceWebViewActivity.this, RealnameAuthenticationActivity.class));
            }
            else {
                if (url.contains("http://backhome/")){
                    finish();
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

            GudiceWebViewActivity.this.finish();
            return true;
        }

    }
}
