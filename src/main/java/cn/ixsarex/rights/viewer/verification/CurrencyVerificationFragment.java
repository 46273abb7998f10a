/*
 * Shows a web verification page inside a WebView and bridges the page's file-upload requests to
 * the system file picker. onCreateView inflates the layout and calls initListeners. That method
 * configures the WebView, attaches both clients and loads the verification URL with the stored
 * access token. When the page asks for a file, the chrome client saves the pending WebView
 * callback in uploadFile or uploadFiles and starts a picker for REQUEST_FILE_PICKER.
 * onActivityResult then answers the saved callback once with the picked URI, or with null on
 * cancel, and clears the field.
 */
package cn.ixsarex.rights.viewer.verification;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;

import cn.ixsarex.fragment.BaseFragment;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.SPUtils;

import com.taldavo.tsa.R;

public class CurrencyVerificationFragment extends BaseFragment {

    View rootView;
    /**
     * Set in initListeners from the inflated layout; the clients and onDestroyView all work on
     * this same WebView.
     */
    private WebView map;
    /**
     * 打开文件选择器
     */
    public static final int REQUEST_FILE_PICKER = 17;
    /**
     * Same values as Activity.RESULT_OK (-1) and Activity.RESULT_CANCELED (0), so onActivityResult
     * can switch on the result code with them directly.
     */
    public static final int RESULT_OK = -1;
    public static final int RESULT_CANCELED = 0;
    private ProgressBar myProgressBar;
    /**
     * Pending upload callbacks from the page: the single-Uri one comes from openFileChooser and
     * the array one from onShowFileChooser. Each waits here until onActivityResult answers it.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFiles;


    /**
     * Must run after rootView is set in onCreateView, because every view lookup goes through it.
     */
    private void initListeners() {
        map = (WebView) rootView.findViewById(R.id.map);
        myProgressBar = (ProgressBar) rootView.findViewById(R.id.myProgressBar);
        WebSettings settings = map.getSettings();
        settings.setJavaScriptEnabled(true); // 支持js
        // 设置字符编码
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(false);// 设置是否支持缩放
        settings.setDomStorageEnabled(true);
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Takes these interface names off the page's JavaScript scope, so the page sees none of
        // them under these names.
        map.removeJavascriptInterface("searchBoxJavaBridge_");
        map.removeJavascriptInterface("accessibility");
        map.removeJavascriptInterface("accessibilityTraversal");
        // 支持插件
        map.getSettings().setPluginState(WebSettings.PluginState.ON);
        map.getSettings().setUseWideViewPort(true);// 设置此属性，可任意比例缩放
        map.getSettings().setAllowFileAccess(true);// 设置可以访问文件
        map.getSettings().setSupportZoom(true);// 设置可以支持缩放
        map.getSettings().setLoadWithOverviewMode(true);// 设置此属性，使WebView支持缩放
        // Every load goes to the network and skips the cache, so the page always reflects the
        // current server state and token.
        map.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        map.setWebViewClient(new MyWebViewClient());
        map.setWebChromeClient(webChromeClient);

        // The saved access_token preference is appended as a query parameter; if none is saved,
        // the SPUtils default of an empty string makes the parameter empty.
        map.loadUrl(RestManager.sharedInstance().VerifyBaseUrl() + "?sourceType=954210&access_token=" + SPUtils.get(getActivity(), "access_token", ""));
    }

    /**
     * Drives the progress bar and receives file-chooser requests from the page.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //如果加载到100，隐藏进度条，否则显示进度并更新数值
            if (newProgress == 100) {
                myProgressBar.setVisibility(View.GONE);
            } else {
                // A bar that is INVISIBLE stays hidden and only its value changes. One that is
                // GONE, for example after an earlier load reached 100, is shown again: a new page
                // at 30 makes it VISIBLE with progress 30.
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

        // Returning true means this fragment takes over the request, so uploadFiles must later get
        // exactly one onReceiveValue call from onActivityResult.
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams
                fileChooserParams) {
            //调用打开文件操作
            uploadFiles = callback;
            openFileChooseProcess();
            return true;
        }

        // Has no @Override. It keeps a single-Uri callback that onActivityResult answers
        // separately from the array form.
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadFile = uploadMsg;
            openFileChooseProcess();
        }

    };

    /**
     * Offers any openable content of any MIME type through a chooser; the result comes back to
     * onActivityResult under request code 17.
     */
    private void openFileChooseProcess() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        startActivityForResult(Intent.createChooser(i, "选择文件"), REQUEST_FILE_PICKER);
    }

    /**
     * Answers whichever upload callback is pending, then clears it so that the same callback is
     * never answered twice.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The switch is on the result code; the request code is checked only in the OK branch.
        switch (resultCode) {

            case RESULT_OK://操作结果正确
                // we are handling all file chooser related communication here
                if (requestCode != REQUEST_FILE_PICKER) {
                    return;
                }
                // On success the single-Uri callback gets intent.getData(), or null when no intent
                // came back.
                if (uploadFile != null) {
                    // This is the result URI we will send back to the browser
                    Uri result = null;
                    if (intent != null && resultCode == RESULT_OK) {
                        result = intent.getData();
                    }
                    // Send the result back to the browser
                    // calling onReceiveValue(null) here will cancel the file picker process
                    uploadFile.onReceiveValue(result);
                    // null the object as the documentation says we need to do that
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    // so we have to convert the data intent into URI array too
                    Uri dataUri = null;
                    if (intent != null && resultCode == RESULT_OK) {
                        dataUri = intent.getData();
                    }
                    // The array form always gets a one-element array. If the intent was null, that
                    // element is null and not the array itself.
                    Uri[] dataUris = new Uri[1];
                    dataUris[0] = dataUri;
                    uploadFiles.onReceiveValue(dataUris);
                }
                break;
            // On cancel, both pending callbacks get null, which ends the page's chooser without a
            // file.
            case RESULT_CANCELED://操作取消
                if (uploadFile != null) {
                    uploadFile.onReceiveValue(null);
                    uploadFile = null;
                }
                if (uploadFiles != null) {
                    uploadFiles.onReceiveValue(null);
                }
                break;
            // Any other result code returns before the final line, so uploadFiles keeps its
            // callback.
            default:
                return;
        }
        // Reached after both OK and cancel, so the array callback is cleared after it has been
        // answered either way.
        uploadFiles = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching, then initListeners sets up and starts loading the WebView
        // before the view is returned.
        rootView = inflater.inflate(R.layout.fragment_currency, container, false);
        initListeners();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView is destroyed together with the fragment's view; a later onCreateView builds
        // a new one through initListeners.
        if (map != null) {
            map.destroy();
        }
    }

    class MyWebViewClient extends WebViewClient {

        /**
         * Loads every link in this same WebView and returns true, so navigation never leaves the
         * fragment.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            map.loadUrl(url);

            return true;

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        /**
         * After the default handling, any load error replaces the page with the bundled asset
         * error.html.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            map.loadUrl("file:///android_asset/error.html");

        }
    }
}
