/*
 * Wallet screen showing the remaining time-stamp balance, a red dot for new recharge records and
 * links to recharge, history, invoice, consumption and support pages. The red-dot state lives in
 * the "RechargeRecord" preference. getMessage sets it, ClearMessage and the details screen clear
 * it, and getRed copies it into the view on creation and every resume. On creation, initdata binds
 * views and reads the customer id before fetching, because both requests send it as "uuid". A
 * "redpoint" EventBus message triggers the same balance and unread-count fetch. Clicks go through
 * NoDoubleClickListener to onMultiClick.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

public class AccountActivity extends BaseActivity implements NoDoubleClick {
    TextView balanceText;
    RelativeLayout serviceLayout, backLayout, rechargeRecordLayout, rechargeLayout, invoiceLayout,
            rl4Layout, consumptionLayout;
    /**
     * Read from preferences in initdata, defaulting to an empty string, and sent as "uuid" by all
     * three requests.
     */
    String customerId;
    TextView titleText;
    ImageView serviceIcon, hongbaoImage, redDotImage;
    /**
     * Loaded from a preference that defaults to true, so the envelope shakes until the user taps
     * it once.
     */
    boolean hongbaoAnimating = true;
    /**
     * In-memory copy of the "RechargeRecord" preference, refreshed only by initdata and getRed.
     */
    boolean hasRechargeRecord = false;
    NoDoubleClickListener clickListener;

    /**
     * Marks messages read, then opens the recharge history whatever the outcome. Only a "0001"
     * reply also clears the red-dot preference.
     */
    private void ClearMessage() {
        TreeMap<String, Object> objectTreeMap = new TreeMap<>();
        objectTreeMap.put("uuid", Tools.Deletespace(customerId));
        RequestPostUrl(this, UrlConfig.baseROOT, objectTreeMap, "/order/readMessage", new BaseActivity.CallBack() {
            @Override
            public void onError(String msg) {
                Intent accountdetails = new Intent(AccountActivity.this, AccountdetailsActivity.class);
                startActivity(accountdetails);
            }

            @Override
            public void onSuccess(String re) {
                JSONObject jsonObject = JSON.parseObject(re);
                String code = jsonObject.getString("code");
                if (code.equals("0001")) {
                    Intent accountdetails = new Intent(AccountActivity.this, AccountdetailsActivity.class);
                    startActivity(accountdetails);
                    SPUtils.put(AccountActivity.this, "RechargeRecord", false);
                } else {
                    Intent accountdetails = new Intent(AccountActivity.this, AccountdetailsActivity.class);
                    startActivity(accountdetails);
                }
            }
        });
    }

    /**
     * Reads the preference each time, so a tap in onMultiClick that stored false stops the
     * animation on later visits.
     */
    private void StartRedEmplosAnimation() {
        hongbaoAnimating = (boolean) SPUtils.get(this, "ISTRUEACCOUNTREDEVENLOES", true);
        if (hongbaoAnimating) {
            // Moves the image 15 pixels left and back; with REVERSE and infinite repeats, each 100
            // ms leg alternates direction, giving a continuous shake.
            TranslateAnimation animation = new TranslateAnimation(0, -15, 0, 0);//实例化平移动画
            animation.setInterpolator(new OvershootInterpolator());
            animation.setDuration(100);//设置动画持续时间
            animation.setRepeatCount(-1);//设置无限重复
            animation.setRepeatMode(TranslateAnimation.REVERSE);
            hongbaoImage.startAnimation(animation);//imageView执行
        }
    }

    /**
     * The wait dialog is dismissed on both error and success, before any text or toast is shown.
     */
    private void getAccountbalance() {
        showWaitDialog(this, "数据加载中");
        TreeMap<String, Object> objectTreeMap = new TreeMap<>();
        objectTreeMap.put("uuid", customerId);
        RequestPostUrl(this, UrlConfig.baseROOT, objectTreeMap, "/order/account", new BaseActivity.CallBack() {

            @Override
            public void onError(String msg) {
                dismissWaitDialog();
                ToastUtil.makeShortText(AccountActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                dismissWaitDialog();
                String code = jsonObject.getString("code");
                if (code.equals("0001")) {
                    String model = jsonObject.getString("model");
                    if (!TextUtils.isEmpty(model)) {
                        JSONObject jsonObject2 = JSON.parseObject(model);
                        // Priority runs balance, then day, then zero. For example, balance "0"
                        // with day "30" fails the first test and shows the "date" field plus the
                        // expiry suffix. The "day" field only picks the branch; it is never
                        // displayed.
                        if (!TextUtils.isEmpty(jsonObject2.getString("balance")) && !jsonObject2.getString("balance").equals("0")) {
                            balanceText.setText(jsonObject2.getString("balance") + "次时间戳认证次数");
                        } else if (!TextUtils.isEmpty(jsonObject2.getString("day")) && !jsonObject2.getString("day").equals("0")) {
                            balanceText.setText(jsonObject2.getString("date") + "到期");
                        } else {
                            balanceText.setText("0次时间戳认证次数");
                        }
                    } else {
                        balanceText.setText("0次时间戳认证次数");
                    }
                } else if (!TextUtils.isEmpty(jsonObject.getString("message"))) {
                    ToastUtil.makeShortText(AccountActivity.this, jsonObject.getString("message"));
                } else {
                    ToastUtil.makeShortText(AccountActivity.this, "网络异常,请稍后重试!");
                }
            }

        });
    }

    /**
     * GET request carrying device details and the stored access token as a bearer header; the tag
     * lets OkGo requests be grouped by this activity.
     */
    private void getMessage() {
        OkGo.<String>get(UrlConfig.baseROOT + "/order/getUnreadCount")
                .tag(this)
                .params("uuid", customerId)
                .params("versionCode", Tools.getVersionCode(this))
                .params("lat", (String) SPUtils.get(this, "lat", "0.0"))
                .params("lng", (String) SPUtils.get(this, "lng", "0.0"))
                .params("timestamp", FileUtils.getTime())
                .params("systemType", Tools.systemType)
                .params("deviceModel", Tools.phoneModel())
                .params("deviceId", Tools.getIMEI(this))
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", "")).execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
            }

            @Override
            public void onSuccess(Response<String> response) {

                Log.e("返回正确结果", response.body());

                JSONObject jsonObject2 = JSON.parseObject(response.body());
                String code = jsonObject2.getString("code");
                // A "0001" reply shows the dot and persists the flag, but only when no record was
                // already flagged. The field is not updated here, so it changes on the next
                // getRed.
                if (code.equals("0001")) {
                    if (!hasRechargeRecord) {
                        redDotImage.setVisibility(View.VISIBLE);
                        SPUtils.put(AccountActivity.this, "RechargeRecord", true);
                    }
                } else if (code.equals("freeze001")) {
                    ToastUtil.makeShortText(AccountActivity.this, "该帐号已被冻结,请联系客服！");
                    exitmethod(AccountActivity.this);
                } else if (code.equals("401")) {
                    loginOutMethod(AccountActivity.this);
                }
            }
        });
    }

    /**
     * Nothing is fetched when logged out or offline, so the balance text keeps its layout default.
     */
    private void getMethod() {
        if ((boolean) SPUtils.get(this, "isLogin", false)) {
            if (NetWorkUtil.isNetworkConnected(this)) {
                getAccountbalance();
                getMessage();
            }
        }

    }

    /**
     * Runs on every resume, so returning from the details screen, which clears the preference,
     * hides the dot.
     */
    private void getRed() {
        hasRechargeRecord = (boolean) SPUtils.get(this, "RechargeRecord", false);
        if (hasRechargeRecord) {
            redDotImage.setVisibility(View.VISIBLE);
        } else {
            redDotImage.setVisibility(View.GONE);
        }

    }

    private void initdata() {
        rechargeLayout = findViewById(R.id.rl1);
        rechargeRecordLayout = findViewById(R.id.rl2);
        invoiceLayout = findViewById(R.id.rl3);
        rl4Layout = findViewById(R.id.rl4);
        consumptionLayout = findViewById(R.id.rl5);
        serviceLayout = findViewById(R.id.ll_layout_return);
        backLayout = findViewById(R.id.ll_back);
        balanceText = findViewById(R.id.tv_num);
        titleText = findViewById(R.id.title_tv);
        serviceIcon = findViewById(R.id.title_right_image);
        hongbaoImage = findViewById(R.id.image_hongbao);
        redDotImage = findViewById(R.id.image_red);
        clickListener = new NoDoubleClickListener(this);
        rechargeRecordLayout.setOnClickListener(clickListener);
        rechargeLayout.setOnClickListener(clickListener);
        invoiceLayout.setOnClickListener(clickListener);
        serviceLayout.setOnClickListener(clickListener);
        hongbaoImage.setOnClickListener(clickListener);
        consumptionLayout.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        titleText.setText("我的钱包");
        backLayout.setVisibility(View.VISIBLE);
        // Hidden first, and getRed then decides visibility from the stored flag.
        redDotImage.setVisibility(View.GONE);
        // Must be read before getMethod below, since both requests send this id.
        customerId = (String) SPUtils.get(this, "customerId", "");
        hasRechargeRecord = (boolean) SPUtils.get(this, "RechargeRecord", false);
        serviceIcon.setBackgroundResource(R.mipmap.kefu);
        setTitleLeftimg(R.mipmap.back);
        StartRedEmplosAnimation();
        getRed();
        getMethod();
        if ((boolean) SPUtils.get(this, "isLogin", false)) {
            if (hasRechargeRecord) {
                redDotImage.setVisibility(View.VISIBLE);
            } else {
                redDotImage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        // Registration is needed for onEvent to receive messages and is undone in onDestroy.
        EventBus.getDefault().register(this);
        initdata();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * This EventBus version finds the handler by its name onEvent. Only the "redpoint" message
     * refetches; empty or other messages are ignored.
     */
    public void onEvent(LoginSuccessdEvent event) {
        //根据消息内容分发处理
        String msg = event.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("redpoint")) {
                getMethod();
            }
        }
    }

    @Override
    public void onMultiClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.image_hongbao:
                // Stops the shake now and stores false so later visits skip it. The field itself
                // stays true for this instance.
                if (hongbaoAnimating) {
                    hongbaoImage.clearAnimation();
                    SPUtils.put(AccountActivity.this, "ISTRUEACCOUNTREDEVENLOES", false);
                }
                intent = new Intent(this, InvitingFriendsActivity.class);
                startActivity(intent);
                break;
            case R.id.rl1:
                startActivity(new Intent(this, InvestMoneyActivity.class));
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet_recharge");
                break;
            case R.id.rl2:
                // Reads the preference fresh, because getMessage may have set it after the field
                // was loaded.
                if ((boolean) SPUtils.get(this, "RechargeRecord", false)) {
                    ClearMessage();
                } else {
                    Intent accountdetails = new Intent(this, AccountdetailsActivity.class);
                    startActivity(accountdetails);
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet_rechargeRecord");
                break;
            case R.id.rl3:
                intent = new Intent(this, MyWebViewActivity.class);
                intent.putExtra("name", "开发票");
                intent.putExtra("url", UrlConfig.baseROOT + "/m/invoice.html");
                intent.putExtra("iskefu", true);
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet_invoice");
                break;
            case R.id.rl5:
                startActivity(new Intent(this, RecordsConsumptionActivity.class));
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet_consumptionRecord");
                break;
            case R.id.ll_layout_return:
                // When Tools.isQQInstall returns true, a VIEW intent opens the support link
                // outside the app; otherwise a different link loads in MyWebViewActivity.
                if (Tools.isQQInstall(this)) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse("http://q.url.cn/CDHfdS?_type=wpa&qidian=true")));
                } else {
                    intent = new Intent(this, MyWebViewActivity.class);
                    intent.putExtra("url", "http://q.url.cn/ABpHgl?_type=wpa&qidian=true");
                    startActivity(intent);
                }
                break;
            case R.id.ll_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-syncs the red dot with the preference after returning from other screens.
        getRed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing here stops a pending request's dialog from remaining after the screen is
        // hidden.
        dismissWaitDialog();
    }
}
