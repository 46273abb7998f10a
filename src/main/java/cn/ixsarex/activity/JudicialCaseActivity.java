/*
 * Shows judicial case data by city: it fetches the city list from the server, then fetches cases
 * for the selected city, showing a web map page for the nationwide default or a native list for
 * any other city. Picking a city in the dropdown window sets the header text, and the text watcher
 * on that header triggers the refetch. selectedCity, selectedPosition, cityList and caseList are
 * shared fields read by the request callbacks, the popup and the list click handler. onCreate must
 * bind the views in initData before the web view and listeners are set up.
 */
package cn.ixsarex.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.adapter.JudicialCaseListAdapter;
import cn.ixsarex.bean.CityModel;
import cn.ixsarex.bean.JudicialCaseListBean;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.JudicalCaseWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 司法案例
 */
public class JudicialCaseActivity extends BaseActivity implements NoDoubleClick {

    //顶部弹框视图
    RelativeLayout cityLayout;
    //顶部弹框文字
    TextView cityTextView;
    //存储城市
    List<CityModel> cityList = new ArrayList<>();
    /**
     * Created in initData with this activity as its target, so clicks on the city header reach
     * onMultiClick.
     */
    NoDoubleClickListener cityClickListener;
    //选择的城市(默认‘全国范围内’)
    String selectedCity = "全国范围内";
    /**
     * Index into cityList of the current choice, updated together with selectedCity and handed to
     * each new popup through setpostion.
     */
    int selectedPosition = 0;
    //裁判文书网
    TextView wenshuLinkView;

    //获取城市列表网络请求
    private void getCitys() {
        // Both callbacks dismiss this dialog, and onSuccess does so before parsing, so a reply of
        // either kind closes it.
        showWaitDialog(JudicialCaseActivity.this, "数据加载中");
        // Every request sends the same app and device parameters. lat and lng are read from
        // preferences and default to "0.0" when none is saved. The tag groups the request under
        // this activity in OkGo.
        OkGo.<String>get(UrlConfig.baseROOT + "/case/cities")//
                .tag(this)//
                .params("versionCode", Tools.getVersionCode(this))
                .params("lat", (String) SPUtils.get(this, "lat", "0.0"))
                .params("lng", (String) SPUtils.get(this, "lng", "0.0"))
                .params("timestamp", FileUtils.getTime())
                .params("systemType", Tools.systemType)
                .params("deviceModel", Tools.phoneModel())
                .params("deviceId", Tools.getIMEI(this))
                .execute(new
                        StringCallback() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                Log.e("返回正确结果", response.body());
                                dismissWaitDialog();
                                JSONObject json = JSON.parseObject(response.body());
                                // The server signals success with code "0001". Any other code
                                // shows the server's own message as a long toast and leaves
                                // cityList unchanged.
                                if (json.getString("code").equals("0001")) {
                                    // Replaces the list wholesale, so a popup opened before this
                                    // reply was built from the empty initial list. It then chains
                                    // straight into the case request for the current selectedCity.
                                    cityList = JSON.parseArray(json.getString("model"), CityModel.class);
                                    getCityslistMethod();
                                } else {
                                    ToastUtil.makeLongText(JudicialCaseActivity.this, json.getString("message"));
                                }
                            }

                            @Override
                            public void onError(Response<String> response) {
                                // Failure only closes the dialog. No message is shown and no case
                                // request follows, so both result views stay hidden.
                                super.onError(response);
                                dismissWaitDialog();
                            }
                        });
    }

    /**
     * Latest cases from /case/city_case, replaced on each successful reply. The list click handler
     * indexes into it by position.
     */
    List<JudicialCaseListBean> caseList = new ArrayList<>();

    //主页面的列表listview
    ListView caseListView;
    ProgressBar progressBar;
    FrameLayout webContainer;
    //加载地图
    WebView mapWebView;

    //网络请求-》选择城市/请求全国数据
    private void getCityslist() {
        showWaitDialog(JudicialCaseActivity.this, "数据加载中");
        // Sends selectedCity as read when the request starts, so the reply matches the choice at
        // that moment.
        OkGo.<String>get(UrlConfig.baseROOT + "/case/city_case")
                .tag(this)
                .params("city", selectedCity)
                .params("versionCode", Tools.getVersionCode(this))
                .params("lat", (String) SPUtils.get(this, "lat", "0.0"))
                .params("lng", (String) SPUtils.get(this, "lng", "0.0"))
                .params("timestamp", FileUtils.getTime())
                .params("systemType", Tools.systemType)
                .params("deviceModel", Tools.phoneModel())
                .params("deviceId", Tools.getIMEI(this))
                .execute(new
                                 StringCallback() {
                                     @Override
                                     public void onSuccess(Response<String> response) {
                                         Log.e("返回正确结果", response.body());
                                         dismissWaitDialog();
                                         JSONObject json = JSON.parseObject(response.body());
                                         if (json.getString("code").equals("0001")) {
                                             caseList = JSONObject.parseArray(json.getString("model"), JudicialCaseListBean.class);
                                             // The nationwide default literal switches to the web
                                             // map page, and any other city shows the native list.
                                             // caseList is stored in both cases, but only the list
                                             // branch uses it here.
                                             if (selectedCity.equals("全国范围内")) {
                                                 webContainer.setVisibility(View.VISIBLE);
                                                 caseListView.setVisibility(View.GONE);
                                                 // The callback runs on the main thread after
                                                 // onCreate has finished initWebview, so JavaScript
                                                 // and the custom clients are already in place for
                                                 // this load.
                                                 mapWebView.loadUrl(UrlConfig.baseROOT + "/m/cases.html");
                                             } else {
                                                 webContainer.setVisibility(View.GONE);
                                                 caseListView.setVisibility(View.VISIBLE);
                                                 // A new adapter is built for each reply rather than
                                                 // updating the old one; choosing a second city
                                                 // rebinds the list to that city's cases.
                                                 JudicialCaseListAdapter adapter = new JudicialCaseListAdapter(JudicialCaseActivity.this, caseList);
                                                 caseListView.setAdapter(adapter);
                                             }
                                         } else {

                                             // Unlike getCitys, a code other than "0001" shows a
                                             // fixed network message in a dialog instead of the
                                             // server's message.
                                             ToastUtil.ShowDialog(JudicialCaseActivity.this, "网络异常,请稍后重试!");
                                         }
                                     }

                                     @Override
                                     public void onError(Response<String> response) {
                                         super.onError(response);
                                         dismissWaitDialog();
                                     }
                                 });
    }

    //刷新最近一次的选择结果(按照选择城市逻辑 直接出结果)
    private void getCityslistMethod() {
        // Every case request passes this connectivity check. When offline, nothing is sent and the
        // current view stays as it was.
        if (NetWorkUtil.isNetworkConnected(this)) {
            getCityslist();
        } else {
            ToastUtil.ShowDialog(this, "当前网络不可用,请联网后重新操作!");
        }
    }

    private void initData() {
        // Stores true under this key each time the screen is created; nothing in this class reads
        // it back.
        SPUtils.put(JudicialCaseActivity.this, "FRISTJUDICIALPRECEDENT", true);
        cityClickListener = new NoDoubleClickListener(this);
        cityLayout = (RelativeLayout) findViewById(R.id.rl_city);
        cityTextView = (TextView) findViewById(R.id.tv_jucasepop);
        mapWebView = (WebView) findViewById(R.id.map);
        progressBar = (ProgressBar) findViewById(R.id.myProgressBar);
        webContainer = (FrameLayout) findViewById(R.id.rl_web);
        caseListView = (ListView) findViewById(R.id.activity_judicial_listview);
        wenshuLinkView = (TextView) findViewById(R.id.tv_jucasepopHTML);
        cityLayout.setOnClickListener(cityClickListener);//选择城市弹框监听

        // The city list is requested before the views are hidden and the watcher is attached. This
        // order works because the reply arrives asynchronously, after initData returns.
        if (NetWorkUtil.isNetworkConnected(this)) {
            getCitys();
        } else {
            ToastUtil.ShowDialog(this, "当前网络不可用,请联网后重新操作!");
        }

        // Both result views start hidden until the first case reply chooses one.
        webContainer.setVisibility(View.GONE);
        caseListView.setVisibility(View.GONE);
        // The watcher links the popup to the network: setting the header text in onItemClick fires
        // afterTextChanged, which refetches cases. watcher is set by a field initialiser, so it is
        // not null here.
        cityTextView.addTextChangedListener(watcher);
    }

    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            //选择城市
            case R.id.rl_city:
                // A new window is built on each click from the current cityList, so it reflects
                // the latest server list.
                final JudicalCaseWindow window = new JudicalCaseWindow(JudicialCaseActivity.this, cityList);
                window.setpostion(selectedPosition);
                //弹窗选择不同城市
                window.setItemSelectListener(new JudicalCaseWindow.MItemSelectListener() {
                    @Override
                    public void onItemClick(int position) {
                        //更新记录
                        selectedCity = cityList.get(position).getCity();
                        // selectedCity is assigned before this setText because the text change
                        // fires the watcher, and getCityslist reads selectedCity at once.
                        cityTextView.setText(selectedCity);
                        window.setpostion(position);
                        selectedPosition = position;
                    }
                });
                Tools.showAsDropDown(window, v, 0, -5);
                break;

        }
    }

    /**
     * Only afterTextChanged acts; the other two callbacks are required by the interface and left
     * empty.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            //当前选择类型动态刷新状态 1.全国范围内 2.其他
            getCityslistMethod();
        }
    };

    private void initWebview() {
        WebSettings webSetting = mapWebView.getSettings();
        //设置web视图可用JS的使用
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        //不使用内置缩放控件
        webSetting.setBuiltInZoomControls(false);
        webSetting.setDomStorageEnabled(true);
        webSetting.setSavePassword(false);
        // Removes these three named JavaScript interfaces from the web view, while JavaScript
        // stays enabled for the map page.
        mapWebView.removeJavascriptInterface("searchBoxJavaBridge_");
        mapWebView.removeJavascriptInterface("accessibility");
        mapWebView.removeJavascriptInterface("accessibilityTraversal");
        //设置web视图客户端
        mapWebView.setWebViewClient(new MyWebViewClient());
        //自定义Chrome类
        mapWebView.setWebChromeClient(chromeClient);
    }

    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is set to GONE. For other values it is made visible unless it is
            // INVISIBLE. For example, 40 shows the bar at 40, and a later load after GONE shows it
            // again.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (View.INVISIBLE != progressBar.getVisibility()) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    //创建web客户端
    class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the page with the bundled error.html. Pages loaded by
            // calling loadUrl do not pass through shouldOverrideUrlLoading, so this one is shown.
            mapWebView.loadUrl("file:///android_asset/error.html");
        }

        //重写拦截所有重定向
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true tells the WebView the host handled the navigation. Since nothing else
            // is done, link clicks and redirects inside the page load nothing, and only URLs
            // passed to loadUrl are shown.
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            // The user chooses: "continue" calls proceed on the handler, "cancel" or dismissing the
            // dialog calls cancel.
            AlertDialog.Builder builder = new AlertDialog.Builder(JudicialCaseActivity.this);
            builder.setMessage(R.string.notification_error_ssl_cert_invalid);
            builder.setPositiveButton("continue", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    handler.proceed();
                }
            });
            builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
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
    }

    private void initlisteners() {
        //点击跳转
        caseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(JudicialCaseActivity.this, MyWebViewActivity.class);
                // The position indexes caseList directly, which lines up because the adapter was
                // built from that same list.
                intent.putExtra("name", caseList.get(position).getCourt());
                intent.putExtra("url", caseList.get(position).getUrl());
                startActivity(intent);
            }
        });
        //点击浏览器中跳转至裁判文书网
        wenshuLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Hands the address to any app that handles VIEW intents for it, outside this
                // activity's own web view.
                intent.setAction("android.intent.action.VIEW");
                intent.setData(Uri.parse("https://wenshu.court.gov.cn/website/wenshu/181217BMTKHNT2W0/index.html?s21=%E6%97%B6%E9%97%B4%E6%88%B3"));
                startActivity(intent);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, whose findViewById calls depend on it;
        // initWebview and initlisteners then use the views found there.
        setContentView(R.layout.activity_judicialcase);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initData();
        initWebview();
        initlisteners();
    }

}
