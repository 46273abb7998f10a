/*
 * Shows a server page in a WebView with JavaScript and DOM storage on, a progress bar that follows
 * loading, and a bundled error page on failure. initListeners wires everything from onCreateView,
 * after rootView is inflated. Pages reach Java only through the "android" bridge, whose one method
 * opens the usage-instructions screen.
 */
package cn.ixsarex.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.http.UrlConfig;

import com.taldavo.tsa.R;

public class CloudFragment extends BaseFragment {

    View rootView;
    private WebView webView;
    private ProgressBar myProgressBar;

    /**
     * Must run after rootView is set, since every view is looked up from it.
     */
    private void initListeners() {
        webView = rootView.findViewById(R.id.map);
        myProgressBar = rootView.findViewById(R.id.myProgressBar);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        //不显示缩放控件
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSavePassword(false);


        // 移除搜索框
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        // 移除系统的映射
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");

        // Pages call this as android.jumphtml(...). The activity captured here is the one attached
        // when the view was created.
        webView.addJavascriptInterface(new JavaScriptinterface(getActivity()), "android");

        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(webChromeClient);
        // Only this initial load is allowed; later link navigations are blocked by
        // MyWebViewClient.
        webView.loadUrl(UrlConfig.baseROOT + "/m/evidence-android.html");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud, container, false);
        initListeners();
        return rootView;
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override

        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning true for every URL, with no loading done here, cancels each link
            // navigation, so taps stay on the current page. loadUrl calls are not affected.
            return true;

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Loads the bundled error page into the same WebView, replacing the failed page.
            webView.loadUrl("file:///android_asset/error.html");
        }
    }
    /**
     * Example: progress 40 shows the bar at 40; progress 100 sets it GONE. A later load shows it
     * again, because only INVISIBLE is left untouched.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //更新进度条控件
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

        //获取接收到的Title
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };






    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    public class JavaScriptinterface {

        Context context;

        public JavaScriptinterface(Context c) {
            context = c;
        }

        //进入使用说明页面
        @JavascriptInterface
        public void jumphtml(String url) {
            Intent intent = new Intent(getActivity(), MyWebViewActivity.class);
            intent.putExtra("name", "使用说明");
            intent.putExtra("url", UrlConfig.baseROOT + "/m/use-android.html");
            // Uses the fragment's startActivity, so the fragment must still be attached when the
            // page calls in.
            startActivity(intent);
        }
    }
}
