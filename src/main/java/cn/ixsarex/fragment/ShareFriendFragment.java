/*
 * Shows the invite-friends web page in a WebView and fetches the user's invite link from the
 * server. onCreateView configures the WebView through initdata, then, when the network is up,
 * loads the page and calls getHtml. getHtml's success callback stores part of the returned link
 * under SHAREURL and loads the page again. MyWebViewClient intercepts every in-page navigation: a
 * URL containing "toshare" leads to shareInvitePaper, which sends a logged-out user to login and
 * otherwise posts a "sharefriendhtml" LoginSuccessdEvent. chromeClient drives the progress bar,
 * and onDestroyView tears the WebView down.
 */
package cn.ixsarex.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import rx.Subscription;

public class ShareFriendFragment extends BaseFragment {

    View rootView;
    private ProgressBar myProgressBar;
    String shareUrl;
    private Subscription mInvitePaperSubscription;
    private WebView map;

    //获取邀请链接
    private void getHtml() {
        // The TreeMap keeps the parameters sorted by key. The uuid comes from the "customerId"
        // preference and is "" if that was never saved.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("uuid", SPUtils.get(getActivity(), "customerId", ""));
        RequestPostUrl(getActivity(), UrlConfig.baseROOT, params, "/cus/getInviteLink", new CallBack() {
            @Override
            public void onError(String arg0) {
                ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                // Only code "0001" counts as success. Any other code shows the server message, or
                // a generic network message when the server message is empty.
                if (jsonObject.getString("code").equals("0001")) {
                    shareUrl = jsonObject.getString("model");
                    // Strips the quote characters, then splits on '^', escaped because split takes
                    // a regex, and stores element 1. For example, a model of "\"x^y\"" becomes
                    // x^y, and "y" is saved under SHAREURL.
                    shareUrl = shareUrl.replace("\"", "");
                    String[] split = shareUrl.split("\\^");
                    SPUtils.put(getActivity(), "SHAREURL", split[1]);
                    // Reloads the invite page once SHAREURL has been stored.
                    map.loadUrl(UrlConfig.baseROOT + "/m/inviterActivity.html");
                } else {
                    if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                        ToastUtil.ShowDialog(getActivity(), jsonObject.getString("message"));
                    } else {
                        ToastUtil.ShowDialog(getActivity(), "网络异常,请稍后重试!");
                    }
                }
            }
        });
    }

    private void initdata() {
        map = (WebView) rootView.findViewById(R.id.map);
        myProgressBar = (ProgressBar) rootView.findViewById(R.id.myProgressBar);
        WebSettings settings = map.getSettings();
        // The page needs JavaScript and DOM storage. Wide viewport together with overview mode
        // scales the page to the screen width.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setBuiltInZoomControls(false);//是否启用内置缩放机制。
        settings.setDomStorageEnabled(true);//localStorages的使用
        settings.setSavePassword(false);

        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        MyWebViewClient myWebViewClient = new MyWebViewClient();
        // Removes these named JavaScript interfaces from the WebView before any page script runs
        // against it.
        map.removeJavascriptInterface("searchBoxJavaBridge_");
        map.removeJavascriptInterface("accessibility");
        map.removeJavascriptInterface("accessibilityTraversal");
        map.requestFocusFromTouch();
        map.setWebViewClient(myWebViewClient);
        map.setWebChromeClient(chromeClient);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_cloud, container, false);
        initdata();
        // When offline, neither the page nor the link request is made, and only the dialog
        // appears.
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            map.loadUrl(UrlConfig.baseROOT + "/m/inviterActivity.html");
            getHtml();
        } else {
            ToastUtil.ShowDialog(getActivity(), "当前网络不可用,请联网后重新操作!");
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // The WebView is stopped and destroyed before the view hierarchy goes away.
        if (map != null) {
            map.stopLoading();
            map.destroy();
        }
        super.onDestroyView();
        unInvitePaperSubscription();
    }

    class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the page with the error page bundled in the app's assets.
            map.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.contains("toshare")) {
                shareInvitePaper();
            }
            return true;
        }
    }

    /**
     * 显示 初始化弹窗
     */
    private void showDialog() {
        // Splits on the full-width semicolon and puts each piece on its own line ending in "；".
        // Here the trailing empty piece is dropped by split, so three lines result.
        String content = "1、邀请好友注册成为权利卫士用户；2、你和好友都会得到时间戳红包奖励；3、更多分享,更多奖励；";
        String[] showContent = content.split("；");
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < showContent.length; i++) {
            sb.append(showContent[i] + "；\n");
        }
        final AlertDialog bankDialog = new AlertDialog.Builder(getActivity()).create();
        bankDialog.show();
        Window window = bankDialog.getWindow();
        window.setContentView(R.layout.sharefrienddialog);
        // Cannot be dismissed with back or by an outside tap. Only the confirm button closes it.
        bankDialog.setCancelable(false);
        TextView content_text = (TextView) window.findViewById(R.id.content);
        // The built text already holds real newlines. The replace only converts any literal
        // backslash-n sequences.
        content_text.setText(sb.toString().replace("\\n", "\n"));
        Button confirm = (Button) window.findViewById(R.id.dialog_confirm);
        confirm.setText("确定");
        confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                bankDialog.cancel();
            }
        });

    }

    /**
     * 取消 邀请函订阅
     */
    private void unInvitePaperSubscription() {
        if (mInvitePaperSubscription != null && !mInvitePaperSubscription.isUnsubscribed()) {
            mInvitePaperSubscription.unsubscribe();
        }
    }

    // 分享 邀请函
    public void shareInvitePaper() {
        // A missing "isLogin" preference counts as logged out.
        boolean isLogin = (boolean) SPUtils.get(getActivity(), "isLogin", false);
        if (!isLogin) {
            Intent intent = new Intent(getActivity(), OnceLoginActivity.class);
            startActivity(intent);
            return;
        } else {
            unInvitePaperSubscription();
            EventBus.getDefault().post(new LoginSuccessdEvent("sharefriendhtml"));
        }
    }


    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is set to GONE. A bar that is INVISIBLE stays hidden, while a GONE
            // bar becomes visible again on the next load.
            if (newProgress == 100) {
                myProgressBar.setVisibility(View.GONE);//加载完网页进度条消失
            } else {
                if (View.INVISIBLE != myProgressBar.getVisibility()) {
                    myProgressBar.setVisibility(View.VISIBLE);
                }
                myProgressBar.setProgress(newProgress);//设置进度值
            }
            super.onProgressChanged(view, newProgress);
        }

        //获取网页标题
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };
}
