/*
 * Shows the result of an order payment. initdata binds the views, reads customerId and the stored
 * remaining-times text, and then either queries the server for the order or, when offline, goes
 * straight to the failure layout. The query posts the intent's orderId with paymentMethod alipay.
 * A reply with code 0001 and a non-empty model fills the count or validity rows chosen by the
 * counttype extra, shows the amount extra and sets RechargeRecord. Each reply reaching onSuccess
 * is also reported as an analytics event. Every button and the back key reset REMAININGTIMES to
 * "0" before leaving.
 */
package cn.ixsarex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.bean.PayResultBean;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class PayResultActivity extends BaseActivity implements NoDoubleClick {

    LinearLayout failedLayout, resultLayout, daysLayout;
    TextView countView, daysView, amountView, payResultNumView, labelView;
    RelativeLayout countLayout, amountLayout, backLayout;
    Button continueButton, sureButton, cancelButton, confirmButton;
    /**
     * Read once in initdata from SPUtils key customerId, and used only as an analytics attribute.
     */
    String customerId;
    /**
     * Text for the failure layout's count view. It is read from REMAININGTIMES with default "0",
     * and every exit path writes "0" back to that key.
     */
    String remainingTimes;
    List<PayResultBean> payResults = new ArrayList<>();
    NoDoubleClickListener clickListener;

    /**
     * 支付结果
     */
    private void getpayresult() {
        // The wait dialog opens here and is dismissed first in both callbacks, so each outcome of
        // the request closes it.
        showWaitDialog(this,"数据加载中");
        // The TreeMap keeps parameters sorted by key. The order id is taken from the launching
        // intent.
        TreeMap<String, Object> param = new TreeMap<>();
        param.put("orderId", getIntent().getStringExtra("orderId"));
        param.put("paymentMethod", "alipay");
        // RequestPostUrl and CallBack are inherited, since they are not declared in this class.
        RequestPostUrl(PayResultActivity.this, UrlConfig.baseROOT, param, "/order/checkAlipay", new CallBack() {
            @Override
            public void onError(String str) {
                dismissWaitDialog();
                ToastUtil.ShowDialog(PayResultActivity.this, "网络异常,请稍后重试!");
                failedLayout.setVisibility(View.VISIBLE);
                payResultNumView.setText(remainingTimes);
                resultLayout.setVisibility(View.GONE);
                amountLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String str) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(str);
                // Success needs code 0001 and a non-empty model, which is itself a JSON string and
                // is parsed a second time. Example: model {"balance":5,"days":30} with counttype 3
                // shows 5个 and 30天 and relabels the days row 有效期.
                if (object.getString("code").equals("0001")) {
                    if (!TextUtils.isEmpty(object.getString("model"))) {
                        JSONObject object_1 = JSON.parseObject(object.getString("model"));
                        String count = object_1.getString("balance");
                        // counttype decides which rows are visible: 1 shows only the count, 2 only
                        // the days, 3 both. Any other value leaves both rows as laid out but still
                        // shows the result and amount.
                        if (getIntent().getStringExtra("counttype").equals("1")) {
                            daysLayout.setVisibility(View.GONE);
                            countLayout.setVisibility(View.VISIBLE);
                            countView.setText(count + "个");
                        } else if (getIntent().getStringExtra("counttype").equals("2")) {
                            daysLayout.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.GONE);
                            daysView.setText(object_1.getString("days") + "天");
                        } else if (getIntent().getStringExtra("counttype").equals("3")) {
                            daysLayout.setVisibility(View.VISIBLE);
                            countLayout.setVisibility(View.VISIBLE);
                            labelView.setText("有效期");
                            daysView.setText(object_1.getString("days") + "天");
                            countView.setText(count + "个");
                        }
                        failedLayout.setVisibility(View.GONE);
                        resultLayout.setVisibility(View.VISIBLE);
                        amountLayout.setVisibility(View.VISIBLE);
                        // The amount comes from the intent extra, not from the server reply.
                        amountView.setText("¥" + getIntent().getStringExtra("amount"));
                        // Written as true only on this success branch, and nothing in this class
                        // clears it.
                        SPUtils.put(PayResultActivity.this, "RechargeRecord", true);
                    } else {
                        // Code 0001 with an empty model is shown the same way as a failure.
                        failedLayout.setVisibility(View.VISIBLE);
                        resultLayout.setVisibility(View.GONE);
                        payResultNumView.setText(remainingTimes);
                        amountLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Any code other than 0001 shows the same failure view as a network error,
                    // together with the stored remaining times.
                    failedLayout.setVisibility(View.VISIBLE);
                    payResultNumView.setText(remainingTimes);
                    resultLayout.setVisibility(View.GONE);
                    amountLayout.setVisibility(View.GONE);
                }
                // Analytics run after both branches. comboName takes countView's current text,
                // which is filled only on success with counttype 1 or 3; otherwise it is whatever
                // the view already held. A missing code would throw at the earlier equals call
                // before this point.
                Map eventMap = new HashMap<>();
                eventMap.put("success", object.getString("code").equals("0001") ? "true" : "false");
                eventMap.put("paymentMethod", "alipay");
                eventMap.put("comboName", countView.getText());
                eventMap.put("customerId", customerId);
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_wallet_recharge_information",eventMap);
            }
        });
    }

    private void initdata() {
        setTitleLeftimg(R.mipmap.back);
        setTitlename("交易详情");
        countView = findViewById(R.id.count);
        countLayout = findViewById(R.id.rl_count);
        amountView = findViewById(R.id.amount);
        daysView = findViewById(R.id.tv_amount);
        payResultNumView = findViewById(R.id.pay_result_num);
        continueButton = findViewById(R.id.btn_contue);
        sureButton = findViewById(R.id.btn_sure);
        cancelButton = findViewById(R.id.btn_cancel);
        confirmButton = findViewById(R.id.btn_conture);
        failedLayout = findViewById(R.id.layout_failed);
        resultLayout = findViewById(R.id.ll2);
        daysLayout = findViewById(R.id.rl_days);
        labelView = findViewById(R.id.pay_result_tv);
        amountLayout = findViewById(R.id.ll1);
        backLayout = findViewById(R.id.title_back_layout);
        clickListener = new NoDoubleClickListener(this);
        continueButton.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        customerId = (String) SPUtils.get(PayResultActivity.this, "customerId", "");
        remainingTimes = (String) SPUtils.get(this, "REMAININGTIMES", "0");
        // Without a connection no request is sent and the failure view is shown directly, with no
        // analytics event.
        if (NetWorkUtil.isNetworkConnected(PayResultActivity.this)) {
            getpayresult();
        } else {
            ToastUtil.ShowDialog(PayResultActivity.this, "当前网络不可用,请联网后重新操作!");
            failedLayout.setVisibility(View.VISIBLE);
            payResultNumView.setText(remainingTimes);
            resultLayout.setVisibility(View.GONE);
            amountLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_result);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The back key is consumed and does the same as the cancel button and the title back
            // area: it sets BACKPAYFAILE, resets REMAININGTIMES and opens the main screen.
            SPUtils.put(this,"BACKPAYFAILE",true);
            SPUtils.put(this, "REMAININGTIMES","0");
            Main2Activity.startActivity(this);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMultiClick(View view) {
        switch (view.getId()) {
            // Both continue ids set BACKRECHGER and finish this activity rather than opening the
            // main screen.
            case R.id.btn_contue:
            case R.id.btn_conture:
                SPUtils.put(this,"REMAININGTIMES","0");
                SPUtils.put(this, "BACKRECHGER", true);
                this.finish();
                break;
            case R.id.btn_sure:
                SPUtils.put(this,"REMAININGTIMES","0");
                // Posts gotohome on the default EventBus to any subscribers, then opens the main
                // screen. No SPUtils flag is set on this path.
                EventBus.getDefault().post(new LoginSuccessdEvent("gotohome"));
                Main2Activity.startActivity(this);
                break;
            case R.id.btn_cancel:
            case R.id.title_back_layout:
                SPUtils.put(this,"BACKPAYFAILE",true);
                SPUtils.put(this,"REMAININGTIMES","0");
                Main2Activity.startActivity(this);
                break;
        }
    }
}
