/*
 * Loads a slider captcha page for the scene named in the "type" extra into a JavaScript-enabled
 * web view, then hands the page's result back to the caller. The page calls getSlideData through
 * the testInterface bridge, which puts the data into the slider_verification extra and finishes
 * with RESULT_OK. The progress bar follows chromeClient's progress reports, and a load error swaps
 * in a bundled error page.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.ixsarex.rights.sdk.rest.RestManager;

import com.taldavo.tsa.R;

public class SliderVerificationWebView extends BaseActivity {
    WebView webView;
    private ProgressBar myProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_verfication);
        webView = (WebView) findViewById(R.id.activity_slider_verfication_webview);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        WebSettings webSettings = webView.getSettings();
        //设置支持JavaScript脚本
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        // Turns off password saving and removes three built-in bridge names, so testInterface is
        // the only interface this code adds to the page.
        webSettings.setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(chromeClient);
        // The page's script must call this exact name; renaming it breaks the result path back to
        // the caller.
        webView.addJavascriptInterface(new testJsInterface(), "testInterface");
        String type = getIntent().getStringExtra("type");
        // A missing type extra is appended as the text "null".
        webView.loadUrl(RestManager.sharedInstance().newCenterBaseUrl()+"app/slide?scene="+type);

        setTitleLeftimg(R.mipmap.back);
        setTitlename("滑动验证码");
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //总进度100
            if (newProgress == 100) {
                myProgressBar.setVisibility(View.GONE);
            } else {
                // The bar is made VISIBLE only when it is not INVISIBLE. A bar set to GONE after
                // an earlier 100 therefore comes back on a new load, while an INVISIBLE bar stays
                // hidden.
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


    class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops every link the page opens from loading, so the web view stays
            // on the slider page.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view,
                                       SslErrorHandler handler, SslError error) {
            // On any certificate error the load is dropped rather than allowed to proceed.
            handler.cancel(); // 证书无效时不加载页面
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the page with error.html from the app's assets.
            webView.loadUrl("file:///android_asset/error.html");
        }


    }

    public class testJsInterface {
        @JavascriptInterface
        public void getSlideData(String data) {
            // Reuses the launching intent as the result, so the caller gets back its own extras
            // plus slider_verification.
            Intent intent = getIntent();
            intent.putExtra("slider_verification", data);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
