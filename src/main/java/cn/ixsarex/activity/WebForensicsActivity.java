/*
 * Shows the page named by the "url" extra in a WebView with JavaScript on, a progress bar fed by
 * the chrome client, and a title button that opens a sample certificate page in MyWebViewActivity.
 * Pages can call jumphtml on the "android" bridge to open http or https links in an external app;
 * other schemes are ignored. The WebViewClient stops tapped links from loading inside the WebView
 * and replaces the page with a bundled error page when a load fails.
 */
package cn.ixsarex.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

public class WebForensicsActivity extends BaseActivity {
    private WebView map;
    private ProgressBar myProgressBar;
    
    /**
     * Runs after setContentView, since it looks up views in that layout.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        map = (WebView) findViewById(R.id.map);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        //声明WebSettings子类
        WebSettings webSettings = map.getSettings();

        //如果访问的页面中要与Javascript交互，则webView必须设置支持Javascript
        webSettings.setJavaScriptEnabled(true);

        //设置默认编码
        webSettings.setDefaultTextEncodingName("utf-8");

        //不使用内置的缩放机制
        webSettings.setBuiltInZoomControls(false);
        //开启dom支持
        webSettings.setDomStorageEnabled(true);
        //关闭自动保存密码
        webSettings.setSavePassword(false);

        //移除系统默认注入的接口
        map.removeJavascriptInterface("searchBoxJavaBridge_");
        map.removeJavascriptInterface("accessibility");
        map.removeJavascriptInterface("accessibilityTraversal");

        //注册供js调用的接口
        map.addJavascriptInterface(new JavaScriptinterface(this), "android");

        // Both clients must be set before loadUrl so the first load is handled by them.
        map.setWebViewClient(new MyWebViewClient());
        map.setWebChromeClient(chromeClient);

        //调用loadUrl方法为WebView加入链接
        String url = getIntent().getStringExtra("url");
        String name = getIntent().getStringExtra("name");
        // Without a "name" extra, the title bar keeps its default text.
        if (!TextUtils.isEmpty(name)) {
            setTitlename(name);
        }
        setTitleLeftimg(R.mipmap.back);
        map.loadUrl(url);

        // The certificate example opens in a separate activity, built from UrlConfig.baseROOT plus
        // a fixed path.
        setTitleright("证书示例",new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(WebForensicsActivity.this, MyWebViewActivity.class);
                intent.putExtra("name","网页取证证书示例");
                intent.putExtra("url",UrlConfig.baseROOT+ "/m/certificate.html");
                startActivity(intent);
            }
        }));
    }

    /**
     * A field initializer, so it exists before onCreate calls initView.
     */
    WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden with GONE. Below 100 it is shown again unless it was set
            // INVISIBLE, so after the first load, a new load at 40 makes it visible again and sets
            // 40.
            if (newProgress== 100) {
                myProgressBar.setVisibility(View.GONE);
            } else {
                if (View.INVISIBLE != myProgressBar.getVisibility()) {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The page title is not used, so the title bar keeps the extra's name.
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * 与js交互时用到的方法，在js里直接调用的
     */
    public class JavaScriptinterface {
        Context context;

        public JavaScriptinterface(Context context) {
            this.context = context;
        }
        /**
         * 跳转网页
         *
         * @param url
         */
        @JavascriptInterface
        public void jumphtml(String url) {
            // Only http and https pass. For example, "tel:123" returns here, and a string with no
            // scheme has a null scheme and also returns.
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            // CATEGORY_BROWSABLE limits the receivers to activities that accept links opened from
            // a browser.
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setData(uri);
            startActivity(intent);
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the app handled the link. Nothing loads it here, so
            // tapped links leave the page as it is, and jumphtml is the way out to other pages.
            return true;
        }
        //但凡加载错误都返回错误页面
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the page with the bundled error page.
            map.loadUrl("file:///android_asset/error.html");
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up its views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);//参数根据实际情况设置
        initView();
    }
}
