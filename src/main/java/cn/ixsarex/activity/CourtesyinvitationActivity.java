/*
 * Shows an invitation page in the WebView `map`, loading it with the user's invite code when one
 * can be fetched. onCreate first configures the WebView, then either posts to
 * `customer/getInviterCode` or loads the bare share URL when there is no connection. A response
 * with code "0001" supplies the code, which is appended to the share URL and kept in `inviteCode`.
 * Links tapped in the page never navigate the WebView: "toshare" links start invite-paper
 * generation and all others go to DeepLinkHelper. The running generation's subscription is
 * replaced on each share and released in onDestroy.
 */
package cn.ixsarex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.sdk.utils.DeepLinkHelper;
import cn.ixsarex.rights.sdk.utils.DeepLinkListener;
import cn.ixsarex.utils.InvitePaperUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.taldavo.tsa.R;

import org.jetbrains.annotations.NotNull;

import rx.Subscription;

public class CourtesyinvitationActivity extends BaseActivity{
    private WebView map;
    private ProgressBar myProgressBar;
    /**
     * Assigned only by a successful getCode response, so it stays null if the page is shared
     * before that response arrives or after a failed request.
     */
    String inviteCode;
    /**
     * Holds the invite-paper generation that is currently running, if any; shareInvitePaper
     * replaces it and onDestroy releases it.
     */
    private Subscription mInvitePaperSubscription;
    /**
     * Must run after setContentView, because it looks up the views; it also installs both clients
     * before any loadUrl call in onCreate.
     */
    private void initdata() {
        map=(WebView) findViewById(R.id.map);
        myProgressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        WebSettings settings = map.getSettings();
// / 如果访问的页面中要与Javascript交互，则webview必须设置支持Javascript
        settings.setJavaScriptEnabled(true);
// 设置客户端编码类型
        settings.setDefaultTextEncodingName("utf-8");
// / settings 的各种属性的设置
// 设置WebView是否应该使用其内置的缩放机制
        settings.setBuiltInZoomControls(false);
// / 启用网页本地存储
        settings.setDomStorageEnabled(true);
// / 是否建议保存密码
        settings.setSavePassword(false);
        settings.setUseWideViewPort(true);//设置图片超屏

        settings.setLoadWithOverviewMode(true);

        // With JavaScript enabled, any JavaScript interface registered on the WebView is callable
        // from page script; these three names are removed so nothing is reachable under them.
        map.removeJavascriptInterface("searchBoxJavaBridge_");
        map.removeJavascriptInterface("accessibility");
        map.removeJavascriptInterface("accessibilityTraversal");
        map.requestFocusFromTouch();
        map.setWebViewClient(new MyWebViewClient());
        map.setWebChromeClient(chromeClient);
        setTitlename("邀请有礼");
        setTitleLeftimg(R.mipmap.back);
    }
    WebChromeClient chromeClient = new WebChromeClient() {

        public void onProgressChanged(WebView view, int progress) {
            // At 100 the bar is set to GONE. A later load below 100 shows it again, because GONE
            // is not INVISIBLE; only an INVISIBLE bar stays hidden. For example, 40 shows the bar
            // at 40, and 100 hides it.
            if (progress == 100) {
                myProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (View.INVISIBLE != myProgressBar.getVisibility()) {//开始加载网页时显示进度条
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                //设置进度值
                myProgressBar.setProgress(progress);

            }
            super .onProgressChanged(view, progress);
        }
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };
    /**
     * An inner, non-static class, so it can reach `map` and start activities through the enclosing
     * activity.
     */
    class MyWebViewClient extends WebViewClient{

        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The bundled error page is loaded into `map` in place of whatever failed.
            map.loadUrl("file:///android_asset/error.html");
        }
        @Override
        public void onReceivedSslError(WebView view,
                                       final SslErrorHandler handler, SslError error) {
            // The page load waits until the user answers: "continue" calls proceed(), "cancel" or
            // dismissing the dialog calls cancel() on the handler.
            final AlertDialog.Builder builder = new AlertDialog.Builder(
                    CourtesyinvitationActivity.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });
            builder.setNegativeButton("cancel",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    handler.cancel();
                }
            });
            final AlertDialog dialog = builder.create();
            dialog.show();
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("数据跳转",url);
            if(url.contains("toshare")){
                shareInvitePaper();
            }else {
                DeepLinkHelper deepLinkHelper = new DeepLinkHelper(CourtesyinvitationActivity.this, new DeepLinkListener() {
                    @Override
                    public void launchActivityWithIntent(@NotNull Intent intent) {
                        CourtesyinvitationActivity.this.startActivity(intent);
                    }
                });

                deepLinkHelper.handleUrl(Uri.parse(url));
            }

            return true;
        }
        }

    private void getCode() {
        // The request is tagged with this activity, so OkGo can cancel it by that tag. The bearer
        // token comes from the stored `access_token` preference.
        PostRequest<String> post = OkGo.<String>post(RestManager.sharedInstance().rightsBaseUrl() + "customer/getInviterCode").tag(this);
        post.headers("Authorization","bearer "+ SPUtils.get(this,"access_token",""));
        post.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                JSONObject jsonObject = JSON.parseObject(response.body());
                // Only code "0001" counts as success, and `model` then holds the invite code. For
                // example, a model of "AB12" loads ShareBaseUrl() + "AB12" and sets inviteCode to
                // "AB12".
                if (jsonObject.getString("code").equals("0001")) {
                    map.loadUrl(RestManager.sharedInstance().ShareBaseUrl()+jsonObject.getString("model"));
                    inviteCode = jsonObject.getString("model");
                }else {
                    // On any other code the bare share URL is shown and inviteCode keeps its
                    // previous value.
                    map.loadUrl(""+RestManager.sharedInstance().ShareBaseUrl());
                }
            }

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                // On a transport failure the page falls back to the bare share URL and the user
                // sees a network-error dialog.
                map.loadUrl(""+RestManager.sharedInstance().ShareBaseUrl());
                ToastUtil.ShowDialog(CourtesyinvitationActivity.this,"网络异常,请稍后重试!");
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courtesy_invitation);
        initdata();
        // The connectivity check decides between requesting the invite code and showing the plain
        // share page together with a no-network dialog.
        if (NetWorkUtil.isNetworkConnected(this)) {
            getCode();
        } else {
            map.loadUrl(""+RestManager.sharedInstance().ShareBaseUrl());
            ToastUtil.ShowDialog(CourtesyinvitationActivity.this,"当前网络不可用,请联网后重新操作!");
        }
    }
    private void unInvitePaperSubscription() {
        // Does nothing when no generation was started or when it has already ended, so it can be
        // called on every share and on destroy.
        if (mInvitePaperSubscription != null && !mInvitePaperSubscription.isUnsubscribed()) {
            mInvitePaperSubscription.unsubscribe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any generation started by shareInvitePaper so it does not keep running after the
        // activity is gone.
        unInvitePaperSubscription();
    }
    public void shareInvitePaper() {
        // A false `isLogin` flag sends the user to OnceLoginActivity and skips sharing. Otherwise
        // the previous generation is cancelled first, so at most one runs at a time.
        boolean isLogin = (boolean) SPUtils.get( this, "isLogin", false);
        if (!isLogin){
            Intent intent = new Intent(this, OnceLoginActivity.class);
            startActivity(intent);
            return;
        }
        unInvitePaperSubscription();
        mInvitePaperSubscription = InvitePaperUtils.generateInvitePaper(this,inviteCode);
    }
}
