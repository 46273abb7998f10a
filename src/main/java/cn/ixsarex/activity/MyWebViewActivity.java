/*
 * Shows a web page in an embedded WebView, with the URL and the optional title passed in through
 * the intent. A page titled "兑换码" gets the stored access token added as a query parameter. A
 * progress bar follows loading, and pull-to-refresh reloads the page; the refresh indicator stops
 * when the page finishes. Load errors replace the page with a local error page, and the back key
 * steps over that page and the failed one together. When "iskefu" is set, a right-hand button
 * marks two invoice flags in SPUtils and opens ApplyInvoiceActivity.
 */
package cn.ixsarex.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.ixsarex.rights.viewer.lnvoice.ApplyInvoiceActivity;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

import rx.Subscription;

public class MyWebViewActivity extends BaseActivity implements NoDoubleClick {

    private WebView map;

    private SwipeRefreshLayout mRefreshLayout;

    private ProgressBar myProgressBar;

    private Subscription mInvitePaperSubscription;

    /**
     * isKefu both shows the right-hand button and is checked again in onMultiClick.
     */
    boolean isKefu,isShare;

    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is GONE. On the next load GONE is not INVISIBLE, so the bar shows
            // again; only a bar already set INVISIBLE stays hidden while progress updates.
            if (newProgress == 100) {
                // 网页加载完成
                myProgressBar.setVisibility(View.GONE);
            } else {
                // 加载中
                if (View.INVISIBLE != myProgressBar.getVisibility()) {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initView() {
        map = (WebView) findViewById(R.id.map);

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh);

        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);

        WebSettings webSettings = map.getSettings();
        // WebView中JavaScript的使用
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);
        webSettings.setUseWideViewPort(true); //将图片调整到适合webview的大小
        webSettings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小

        map.removeJavascriptInterface("searchBoxJavaBridge_");
        map.removeJavascriptInterface("accessibility");
        map.removeJavascriptInterface("accessibilityTraversal");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0以上开启混合模式加载
            map.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        map.getSettings().setPluginState(WebSettings.PluginState.ON);
        map.getSettings().setUseWideViewPort(true);
        map.getSettings().setAllowFileAccess(true);
        map.getSettings().setSupportZoom(true);
        map.getSettings().setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE fetches every load, including pull-to-refresh reloads, from the network.
        map.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        map.setWebViewClient(new MyWebViewClient());
        map.setWebChromeClient(chromeClient);

        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        isKefu =getIntent().getBooleanExtra("iskefu",false);
        isShare =getIntent().getBooleanExtra("isshare",false);
        if (isKefu) {
            findViewById(R.id.tv_right).setVisibility(View.VISIBLE);
            // The click listener is attached only in the isKefu case, so tv_right does nothing
            // otherwise.
            findViewById(R.id.tv_right).setOnClickListener(new NoDoubleClickListener(this));
        }
        if(!TextUtils.isEmpty(name)){
            setTitlename(name);
        }
        setTitleLeftimg(R.mipmap.back);

        if ("兑换码".equals(name)) {
            String token = (String) SPUtils.get(this,"access_token","");
            // For a url "X" and a stored token "abc" this loads "X?token=abc"; with no stored
            // token it loads "X?token=".
            url = url+"?token="+token;
        }

        map.loadUrl(url);

        // The spinner started by the pull is cleared in MyWebViewClient.onPageFinished.
        mRefreshLayout.setOnRefreshListener(() -> map.reload());

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initView();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mInvitePaperSubscription != null && !mInvitePaperSubscription.isUnsubscribed())
            mInvitePaperSubscription.unsubscribe();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && map.canGoBack()) {
            // The error page sits on top of the failed page, so step over both.
            if ("file:///android_asset/error.html".equals(map.getUrl())) {
                // The error page and the failed page take two history entries. When there is no
                // third entry to step back to, the key falls through to default handling, which
                // leaves the screen.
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
            super.onPageFinished(view, url);
            mRefreshLayout.setRefreshing(false);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Loading the local page adds the history entry that onKeyDown steps over.
            map.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // Defers to the default WebViewClient behaviour, which cancels the load on an SSL
            // error.
            super.onReceivedSslError(view, handler, error);
        }

        @TargetApi(value = Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The page's view can't be used again: it is removed and destroyed, and the screen closed.
            ((ViewGroup) view.getParent()).removeView(view);
            view.destroy();
            finish();
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("webview", url);
            // Every link is loaded in this same WebView, and returning true stops the system from
            // also handling it.
            map.loadUrl(url);
            return true;
        }
    }

    @Override
    public void onMultiClick(View v) {
        // Only tv_right is handled. The flags are set before ApplyInvoiceActivity starts so they
        // are in SPUtils when it opens.
        switch (v.getId()) {
            case R.id.tv_right:
                if(isKefu){
                    SPUtils.put(MyWebViewActivity.this, "applyInvoiceType", true);
                    SPUtils.put(MyWebViewActivity.this, getResources().getString(R.string.back_invoice), false);
                    ApplyInvoiceActivity.startActivity(MyWebViewActivity.this);
                }
                break;


        }
    }
}
