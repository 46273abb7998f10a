/*
 * Settings screen that shows the app version, opens help and agreement pages in a web view, checks
 * for an update, and logs the user in or out. onCreate sets the layout and calls initdata, which
 * sends most taps through one NoDoubleClickListener into onMultiClick. Each onResume posts a
 * version check whose reply decides whether the update row is clickable, and stores the model JSON
 * in updateInfo for UpdateUtils. Logout needs a confirm dialog, a network connection and an HTTP
 * 200 reply before the saved login flags, the token and the upload service are cleared.
 */
package cn.ixsarex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.http.UpdateUtils;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.sdk.upload.UploadFileService;
import cn.ixsarex.rights.sdk.utils.SharedPrefs;
import cn.ixsarex.rights.sdk.utils.UmengManager;
import cn.ixsarex.utils.AndroidUtils;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.StringTools;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

public class SettingActivity extends BaseActivity implements NoDoubleClick{
    TextView updateStatusText, versionText, loginText;
    RelativeLayout updateLayout, functionLayout, helpLayout,exitLayout,versionIntroLayout,headerLayout;
    /**
     * Model JSON from the last update check that found a newer version. It stays null until then
     * and is passed to UpdateUtils.checkVsion when the update row is tapped.
     */
    String updateInfo=null;
    /**
     * Shared by all seven clickable rows and links. It is built with this activity as its
     * NoDoubleClick callback, so onMultiClick has to tell the views apart by id.
     */
    NoDoubleClickListener clickListener;
    ImageView logoImage;
    TextView registrationAgreementText,privacyAgreementText,titleText;
    int logoClickCount=0;
    /**
     * Looks up the views, sets the title and version text, picks the login or logout label from
     * the saved isLogin flag, and attaches the listeners. It must run after setContentView,
     * because every findViewById here depends on the activity_about layout.
     */
    private void initdata() {
        versionText = (TextView) findViewById(R.id.code);
        updateStatusText = (TextView) findViewById(R.id.activity_about_inspectcode);
        updateLayout = (RelativeLayout) findViewById(R.id.rl_version_introduction);
        versionIntroLayout = (RelativeLayout) findViewById(R.id.rl_banben_introduction);
        functionLayout = (RelativeLayout) findViewById(R.id.rl_functional_introduction);
        helpLayout = (RelativeLayout) findViewById(R.id.rl_help_instructions);
        registrationAgreementText= (TextView) findViewById(R.id.acivity_about_userregistaion);
        privacyAgreementText= (TextView) findViewById(R.id.acivity_about_Privacyprotocol);
        logoImage = (ImageView) findViewById(R.id.logo_image);
        exitLayout = (RelativeLayout) findViewById(R.id.activity_setting_exit);
        headerLayout = (RelativeLayout) findViewById(R.id.header_relayout);
        headerLayout.setVisibility(View.VISIBLE);
        setTitleLeftimg(R.mipmap.back);
        titleText = (TextView) findViewById(R.id.title_text);
        loginText = (TextView) findViewById(R.id.tv_login);
        titleText.setText("系统设置");
        // The version-name lookup can throw; the catch keeps the screen alive and leaves the label
        // with its layout text.
        try {
            versionText.setText("版本号"+StringTools.getVersionName(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // SPUtils.get returns an Object, so the false default keeps the Boolean cast valid when no
        // flag has ever been saved.
        if (((Boolean) (SPUtils.get(SettingActivity.this,"isLogin",false)))) {
            loginText.setText("退出登录");
        }else {
            loginText.setText("请点击登录");
        }
        clickListener = new NoDoubleClickListener(this);
        updateLayout.setOnClickListener(clickListener);
        functionLayout.setOnClickListener(clickListener);
        helpLayout.setOnClickListener(clickListener);
        versionIntroLayout.setOnClickListener(clickListener);
        exitLayout.setOnClickListener(clickListener);
        registrationAgreementText.setOnClickListener(clickListener);
        privacyAgreementText.setOnClickListener(clickListener);
        logoImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoClickCount++;
            }
        });
    }

    /**
     * 退出登录
     */
    private void loginOut() {
        // Posts to api/logout with the saved access_token as a bearer header. The caller shows the
        // wait dialog before this runs, so every branch below has to dismiss it.
        OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/logout").tag(SettingActivity.this)
                .headers("Authorization", "bearer" + " " + SPUtils.get(SettingActivity.this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        dismissWaitDialog();
                        ToastUtil.ShowDialog(SettingActivity.this, "退出失败");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Only HTTP 200 counts as a logout. Any other code that reaches onSuccess
                        // is reported as a failure, and the local login state is left as it was.
                        if (response.code()==200){
                            dismissWaitDialog();
                            UmengManager.INSTANCE.deleteAlias();
                            Intent intent=new Intent(SettingActivity.this,OnceLoginActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                            // Resets the saved flags and empties the token after the login screen
                            // is started but before finish, so isLogin reads false the next time
                            // this screen opens.
                            SPUtils.put(SettingActivity.this, "isLogin", false);
                            SPUtils.put(SettingActivity.this, "Unmandatoryupdates", ("2"));
                            SPUtils.put(SettingActivity.this,"ISTRUEACCOUNTREDEVENLOES", true);
                            SPUtils.put(SettingActivity.this,"FISRSTPHONETYPE", false);
                            SPUtils.put(SettingActivity.this,"FRISTEEVIDENCE", false);
                            SPUtils.put(SettingActivity.this, "access_token", "");
                            //清除用户信息
                            SharedPrefs.getSharedInstance().clearUser();
                            //关闭上传服务
                            stopService(new Intent(SettingActivity.this, UploadFileService.class));
                            // Both logout paths pass "my" here; the logged-out branch in
                            // onMultiClick uses the same value.
                            Tools.changestartintent(SettingActivity.this,"my");
                            finish();
                        }else {
                            dismissWaitDialog();
                            ToastUtil.ShowDialog(SettingActivity.this, "退出失败");
                        }

                    }

                });
    }

    /********* 检测更新状态********/
    private void UpdateMethod() {
        // Sends the version code, the saved lat and lng (each defaulting to "0.0"), a timestamp,
        // the system type, the device model and the device id to forceUpdate.
        OkGo.<String>post(UrlConfig.baseROOT + "/forceUpdate").tag(SettingActivity.this)
                .params("versionCode", Tools.getVersionCode(this), new boolean[0])
                .params("lat", (String) SPUtils.get(this, "lat", "0.0"), new boolean[0])
                .params("lng", (String) SPUtils.get(this, "lng", "0.0"), new boolean[0])
                .params("timestamp", FileUtils.getTime(), new boolean[0])
                .params("systemType", Tools.systemType, new boolean[0])
                .params("deviceModel", Tools.phoneModel(), new boolean[0])
                .params("deviceId", Tools.getIMEI(SettingActivity.this), new boolean[0])

                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // A failed request is shown the same way as being up to date: the row is
                        // greyed out and made unclickable.
                        updateStatusText.setText("已是最新版本");
                        updateStatusText.setTextColor(Color.parseColor("#c1c1c1"));
                        updateLayout.setClickable(false);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", response.body());
                        JSONObject jsonObject = JSON.parseObject(response.body());
                        // Only code "0001" carries a usable model; every other code falls through
                        // to the up-to-date branch.
                        if (jsonObject.getString("code").equals("0001")) {
                            JSONObject jsonObject2 = JSON.parseObject(jsonObject.getString("model"));
                            // Integer.decode compares the versions as numbers, so a server "12"
                            // beats a local "9", which a plain string comparison would not do. An
                            // empty server version skips the comparison and shows up to date.
                            if (!TextUtils.isEmpty(jsonObject2.getString("version")) && Integer.decode(jsonObject2.getString("version")) > Integer.decode(Tools.getVersionCode(SettingActivity.this))) {
                                //有新版本
                                updateStatusText.setTextColor(Color.parseColor("#3490ff"));
                                updateLayout.setClickable(true);
                                updateStatusText.setText("新版本更新");
                                // Keeps the whole model string, not just the version, so
                                // UpdateUtils receives everything the server returned.
                                updateInfo = jsonObject.getString("model");

                            } else {
                                updateStatusText.setText("已是最新版本");
                                updateStatusText.setTextColor(Color.parseColor("#c1c1c1"));
                          updateLayout.setClickable(false);
                            }
                        } else {
                            updateStatusText.setText("已是最新版本");
                            updateStatusText.setTextColor(Color.parseColor("#c1c1c1"));
                          updateLayout.setClickable(false);
                        }
                    }

                });
    }

    /**
     * The layout has to be set before initdata so that its view lookups find the activity_about
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();

    }

    /**
     * Dispatches by view id for every view registered with clickListener. The logo is not among
     * them; it has its own counter listener.
     */
    @Override
    public void onMultiClick(View v) {
        Intent intent;
        switch (v.getId()){
            case  R.id.rl_version_introduction:
                // Checks the connection again at tap time, because the network may have dropped
                // since the check in onResume.
                if (NetWorkUtil.isNetworkConnected(SettingActivity.this)) {
                    //判断升级状态
                    UpdateUtils.checkVsion(this,updateInfo);
                }else {
                    ToastUtil.ShowDialog(this,"当前网络不可用,请联网后重新操作!");
                }
                break;
            case   R.id.rl_functional_introduction:
                // Each info row opens MyWebViewActivity with a title in "name" and a page under
                // UrlConfig.baseROOT in "url", then records an analytics event named for that row.
                intent = new Intent(SettingActivity.this, MyWebViewActivity.class);
                intent.putExtra("name", "功能介绍");
                intent.putExtra("url", UrlConfig.baseROOT+"/m/function.html");
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_setting_function");
                break;
            case   R.id.rl_help_instructions:
                intent = new Intent(SettingActivity.this, MyWebViewActivity.class);
                intent.putExtra("name", "使用说明");
                intent.putExtra("url", UrlConfig.baseROOT + "/m/use-android.html");
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_setting_instructions");
                break;
            case   R.id.rl_banben_introduction:
                intent = new Intent(SettingActivity.this, MyWebViewActivity.class);
                intent.putExtra("name", "版本介绍");
                intent.putExtra("url", UrlConfig.baseROOT+"/m/edition-android.html");
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_setting_version");
                break;
            // The two agreement links load pages from the newCenterBaseUrl host instead, and they
            // record no event.
            case   R.id.acivity_about_userregistaion:
                intent = new Intent(SettingActivity.this, MyWebViewActivity.class);
                intent.putExtra("name", "用户注册与使用协议");
                intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() +"agreement/registration");
                startActivity(intent);
                break;
            case   R.id.acivity_about_Privacyprotocol:
                intent = new Intent(SettingActivity.this, MyWebViewActivity.class);
                intent.putExtra("name", "隐私保护协议");
                intent.putExtra("url", RestManager.sharedInstance().newCenterBaseUrl() +"agreement/privacy");
                startActivity(intent);
                break;
            case R.id.activity_setting_exit:
                // Logged-in users get a confirm dialog before logout. Everyone else is sent
                // straight to the login screen, and isLogin is written as false again.
                if (((Boolean) (SPUtils.get(SettingActivity.this, "isLogin", false)))) {
                    AndroidUtils.buildDialog(this, R.layout.dialog_newconfirm, "提示", "您确定要退出权利卫士吗？", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The wait dialog is shown only when the request will really be sent,
                            // because only loginOut's callbacks dismiss it.
                            if (NetWorkUtil.isNetworkConnected(SettingActivity.this)) {
                                SettingActivity.this.showWaitDialog(SettingActivity.this, "网络请求中");
                                loginOut();

                            } else {
                                ToastUtil.ShowDialog(SettingActivity.this, "退出失败");
                            }
                        }
                    }).show();

                } else {
                    Tools.changestartintent(this,"my");
                    startActivity(new Intent(SettingActivity.this, OnceLoginActivity.class));
                    SPUtils.put(SettingActivity.this, "isLogin", false);
                }
                break;

        }
    }

    /**
     * Runs the update check on every return to the screen, not only on creation, so the row
     * follows the latest server reply. Without a connection, the row keeps its current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (NetWorkUtil.isNetworkConnected(SettingActivity.this)) {
            UpdateMethod();
        }else {
            ToastUtil.ShowDialog(this,"当前网络不可用,请联网后重新操作!");
        }

    }
}
