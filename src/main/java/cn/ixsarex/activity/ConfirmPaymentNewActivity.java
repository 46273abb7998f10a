/*
 * Shows an order passed in through the launching Intent and lets the user pay for it with Alipay
 * or WeChat Pay. initdata fills the labels from the CreateOderBean extra and preselects Alipay,
 * and onClick toggles the two payment choices and the agreement flag, enabling or greying the pay
 * button. A pay tap reaches onMultiClick, which posts the order to /order/submitOrder through
 * PayMethod or WXPayMethod and then passes the server's orderInfo either to the Alipay SDK on a
 * worker thread or to the WeChat API as a PayReq. The Alipay outcome returns through payHandler,
 * which opens PayResultActivity, and the screen finishes itself whenever it is restarted.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import cn.ixsarex.bean.AuthResult;
import cn.ixsarex.bean.CreateOderBean;
import cn.ixsarex.bean.PayResult;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.githang.statusbar.StatusBarCompat;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.taldavo.tsa.R;

import java.util.Map;
import java.util.TreeMap;

public class ConfirmPaymentNewActivity extends BaseActivity implements View.OnClickListener,NoDoubleClick {

    RelativeLayout rl12, titleBackRow/*返回*/ , rll3/*微信支付*/, agreementRow/*服务协议*/;
    TextView orderIdText, countText, typeLabelText, amountText, comboNameText, unitLabelText;//订单号、数量、数量标签、金额、套餐名称、计费单位
    Button payButton;
    ImageView agreeImage;//协议同意
    ImageView alipayCheckImage/*支付宝支付*/, wechatCheckImage;//微信支付
    IWXAPI wxApi;

    /**
     * onClick and initdata keep alipaySelected and wechatSelected opposite to each other. agreed
     * starts true, so the pay button can be enabled without first tapping the agreement row.
     */
    boolean alipaySelected = false, wechatSelected = false,/*微信*/ agreed = true;/*是否同意协议*/
    boolean singleCombo=false;//true 单次服务套餐 false 一般情况
    /**
     * This is null when the Intent has no "data" extra. In that case initdata leaves the pay
     * button unclickable and payClick returns early, so no submit path runs without an order.
     */
    CreateOderBean orderBean;
    /**
     * The submit callbacks set this before it is read. For Alipay it is the string handed
     * unchanged to payV2; for WeChat it is parsed as a JSON object of request fields.
     */
    String orderInfo;
    /**
     * This is read from SPUtils under "customerId" and defaults to an empty string when nothing is
     * stored. It is sent as "uuid" in both submit requests.
     */
    String customerId;


    /**
     * Submits the order with paymentMethod "alipay" and, on success, starts payTaskRunnable on a
     * new thread, because PayTask.payV2 blocks until the payment UI returns. Every branch makes
     * the pay button clickable again, since onMultiClick disabled it before calling here.
     */
    private void PayMethod() {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("uuid", customerId);
        map.put("orderId", orderBean.getOrderId());
        map.put("userTypeId", "101");
        map.put("payTypeId", orderBean.getPayTypeId());
        map.put("count", orderBean.getCount());
        map.put("paymentMethod", "alipay");
        map.put("days", orderBean.getDays());
        // The error path and the failure path both close the wait dialog opened by onMultiClick.
        // The failure path shows the server's "message" text.
        RequestPostUrl(ConfirmPaymentNewActivity.this, UrlConfig.baseROOT, map, "/order/submitOrder", new CallBack() {
            @Override
            public void onError(String s) {
                payButton.setClickable(true);
                dismissWaitDialog();
                ToastUtil.ShowDialog(ConfirmPaymentNewActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getString("success").equals("true")) {
                    dismissWaitDialog();
                    JSON.parseObject(jsonObject.getString("model"));
                    orderInfo=jsonObject.getString("orderInfo");
                    Thread payThread = new Thread(payTaskRunnable);
                    payThread.start();
                    payButton.setClickable(true);

                } else {
                    payButton.setClickable(true);
                    dismissWaitDialog();
                    ToastUtil.ShowDialog(ConfirmPaymentNewActivity.this, jsonObject.getString("message"));
                }
            }
        });
    }
    /**
     * Runs on the worker thread started by PayMethod. payV2 with true lets the SDK show its own
     * loading view. The result map is posted with what = 1 so that payHandler reads it on the
     * thread that owns the handler rather than on this one.
     */
    Runnable payTaskRunnable = new Runnable() {
        @Override
        public void run() {
            PayTask payTask = new PayTask(ConfirmPaymentNewActivity.this);

            Map<String, String> result = payTask.payV2(orderInfo, true);
            Map map = result;
            Message msg = new Message();
            msg.what = 1;
            msg.obj = map;
            payHandler.sendMessage(msg);
        }
    };
    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the thread that
     * creates the activity. Its code therefore runs on the UI thread and may start activities and
     * touch views.
     */
    Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1:
                    Map result = (Map) msg.obj;
                    PayResult payResult = new PayResult(result);
                    String resultInfo = payResult.getResultStatus();
                    Log.e("支付宝返回数据", resultInfo);
                    dismissWaitDialog();
                    Intent intent;
                    String amount;
                    // Only status "9000" forwards the paid mode and amount. Any other status, such
                    // as a cancel, sends PayResultActivity an empty counttype and an empty amount
                    // with the same orderId.
                    if (TextUtils.equals(resultInfo, "9000")) {
                         intent= new Intent(ConfirmPaymentNewActivity.this,PayResultActivity.class);
                        intent.putExtra("counttype", orderBean.getPaidMode());
                        amount = orderBean.getAmount();

                    }else{
                        intent = new Intent(ConfirmPaymentNewActivity.this,PayResultActivity.class);
                        intent.putExtra("counttype", "");
                        amount = "";
                    }
                    intent.putExtra("amount", amount);
                    intent.putExtra("orderId", orderBean.getOrderId());
                    startActivity(intent);
                    // 不中断，继续执行授权结果处理
                case 2:
                    dismissWaitDialog();
                    // The same result map from msg.obj is read again, this time as an AuthResult.
                    AuthResult authResult = new AuthResult((Map) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // resultStatus 为“9000”且result_code 为“200”时视为授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        ToastUtil.ShowDialog(ConfirmPaymentNewActivity.this, "授权成功" + String.format("authCode:%s", 1));
                        return;
                    } else {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Sends the same request as PayMethod but with paymentMethod "wxPay". The orderInfo in the
     * reply is parsed as JSON, and its appid, partnerid, prepayid, package, noncestr, timestamp
     * and sign fill a PayReq that sendReq hands to the WeChat app. No payment result is handled in
     * this class.
     */
    private void WXPayMethod() {
        TreeMap<String, Object> map = new TreeMap<>();
        map.put("uuid", customerId);
        map.put("orderId", orderBean.getOrderId());
        map.put("userTypeId", "101");
        map.put("payTypeId", orderBean.getPayTypeId());
        map.put("count", orderBean.getCount());
        map.put("paymentMethod", "wxPay");
        map.put("days", orderBean.getDays());
        RequestPostUrl(ConfirmPaymentNewActivity.this, UrlConfig.baseROOT, map, "/order/submitOrder", new CallBack() {
            @Override
            public void onError(String s) {
                payButton.setClickable(true);
                dismissWaitDialog();
                ToastUtil.ShowDialog(ConfirmPaymentNewActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String result) {
                JSONObject jsonObject = JSON.parseObject(result);
                if (jsonObject.getString("success").equals("true")) {
                    dismissWaitDialog();
                    orderInfo = jsonObject.getString("orderInfo");
                    JSONObject object = JSON.parseObject(orderInfo);

                    PayReq req = new PayReq();
                    req.appId = object.getString("appid");
                    req.partnerId = object.getString("partnerid");
                    req.prepayId = object.getString("prepayid");
                    req.packageValue = object.getString("package");
                    req.nonceStr = object.getString("noncestr");
                    req.timeStamp = object.getString("timestamp");
                    req.sign = object.getString("sign");
                    // extData is paidMode, amount and orderId joined by colons. For example, mode
                    // "2", amount "30.00" and order "A1" give "2:30.00:A1".
                    req.extData =  orderBean.getPaidMode() + ":" + orderBean.getAmount() + ":" + orderBean.getOrderId();//区分三种支付类型
                    wxApi.sendReq(req);
                    payButton.setClickable(true);

                } else {
                    payButton.setClickable(true);
                    dismissWaitDialog();
                    ToastUtil.ShowDialog(ConfirmPaymentNewActivity.this, jsonObject.getString("message"));
                }
            }
        });
    }


    /**
     * Binds the views and registers their listeners. The pay button goes through
     * NoDoubleClickListener to onMultiClick, while the rows and check images go to onClick. The
     * button stays unclickable unless the Intent carries an order bean.
     */
    private void initdata() {
        setTitleLeftimg(R.mipmap.back);
        setTitlename("订单确认");
        orderIdText = (TextView) findViewById(R.id.orderId);
        countText = (TextView) findViewById(R.id.count);
        typeLabelText = (TextView) findViewById(R.id.tv_text);
        amountText = (TextView) findViewById(R.id.amount);
        comboNameText = (TextView) findViewById(R.id.taocanname);
        unitLabelText = (TextView) findViewById(R.id.hargingmcode);

        alipayCheckImage = (ImageView) findViewById(R.id.activity_confirmpayment_imgzhifouse);
        wechatCheckImage = (ImageView) findViewById(R.id.activity_confirmpayment_imgweifouse);
        agreeImage = (ImageView) findViewById(R.id.checkbox);
        rl12 = (RelativeLayout) findViewById(R.id.rl12);//支付宝支付
        rll3 = (RelativeLayout) findViewById(R.id.rll3);//微信支付
        agreementRow = (RelativeLayout) findViewById(R.id.agreement);//服务协议
        titleBackRow = (RelativeLayout) findViewById(R.id.rl_back);
        payButton = (Button) findViewById(R.id.activity_confirmpayment_btn);

        payButton.setOnClickListener(new NoDoubleClickListener(this));
        payButton.setClickable(false);//暂时设置为不可点击

        // Creates the IWXAPI that WXPayMethod later uses to send the PayReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        customerId = (String) SPUtils.get(ConfirmPaymentNewActivity.this, "customerId", "");
        wechatCheckImage.setOnClickListener(this);//微信
        alipayCheckImage.setOnClickListener(this);//支付宝
        rl12.setOnClickListener(this);//支付宝
        rll3.setOnClickListener(this);//微信
        agreementRow.setOnClickListener(this);//协议
        titleBackRow.setOnClickListener(this);//返回

        orderBean = (CreateOderBean) getIntent().getSerializableExtra("data");
        // When the "Single" extra is true, the combo name always shows the fixed single-package
        // text instead of the bean's combo name.
        singleCombo=getIntent().getBooleanExtra("Single",false);
        if (orderBean != null) {
            orderIdText.setText(orderBean.getOrderId());
            if (!TextUtils.isEmpty(orderBean.getAmount())) {
                amountText.setText("¥ " + orderBean.getAmount());
            }
            if (singleCombo){//如果是单次套餐
                comboNameText.setText("单个套餐");
            }else {
                if (!TextUtils.isEmpty(orderBean.getComboName())) {
                    comboNameText.setText(orderBean.getComboName());
                }
            }

            // The paid mode picks the label set. "1" shows a count, "2" shows days, and "3" shows
            // both; for example, count 5 and days 30 give "5次/30天". Any other value leaves the
            // layout's default labels.
            if (!TextUtils.isEmpty(orderBean.getPaidMode())) {

                if (orderBean.getPaidMode().equals("1")) {
                    unitLabelText.setText("个数");
                    if (!TextUtils.isEmpty(orderBean.getCount())) {
                        countText.setText(orderBean.getCount() + "个");
                    }
                    typeLabelText.setText("服务个数");
                } else if (orderBean.getPaidMode().equals("2")) {
                    unitLabelText.setText("天数");
                    typeLabelText.setText("有效期");
                    if (!TextUtils.isEmpty(orderBean.getDays())) {
                        countText.setText(orderBean.getDays() + "天");
                    }
                } else if (orderBean.getPaidMode().equals("3")) {
                    unitLabelText.setText("次数+天数");
                    typeLabelText.setText("有效期");
                    if (!TextUtils.isEmpty(orderBean.getDays())&& !TextUtils.isEmpty(orderBean.getCount())) {
                        countText.setText(orderBean.getCount() + "次"+"/"+orderBean.getDays()+"天");
                    }
                }

            }

            //默认支持支付宝
            alipaySelected = true;
            wechatSelected = false;
            alipayCheckImage.setBackgroundResource(R.mipmap.fouse);
            wechatCheckImage.setBackgroundResource(R.mipmap.unfouse);

            payButton.setClickable(true);
            payButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));


        }

    }

    /**
     * Restores the enabled look. It does nothing when no order bean was received, so the button
     * stays disabled for a missing order.
     */
    private void payClick() {
        if (orderBean == null) {
            return;
        }
        payButton.setClickable(true);
        payButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    /**
     * Greys the button and makes it unclickable. onClick calls this whenever it reaches its end
     * without returning.
     */
    private void payNoClick() {
        payButton.setClickable(false);
        payButton.setBackgroundColor(getResources().getColor(R.color.btn_blue_normal));
    }

    /**
     * Each row and its check image share one branch. Tapping the selected method switches to the
     * other, and tapping the unselected one selects it. When agreed is true, the branch enables
     * the button and returns; otherwise it breaks to payNoClick. For example, with the agreement
     * unticked, tapping WeChat selects it but the button stays greyed.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rll3:
            case R.id.activity_confirmpayment_imgweifouse:
                if (wechatSelected) {
                    wechatSelected = false;
                    alipaySelected = true;
                    wechatCheckImage.setBackgroundResource(R.mipmap.unfouse);
                    if (alipaySelected) {
                        alipayCheckImage.setBackgroundResource(R.mipmap.fouse);
                        if (agreed) {
                            payClick();
                            return;
                        }
                    }
                } else {
                    wechatSelected = true;
                    alipaySelected = false;
                    wechatCheckImage.setBackgroundResource(R.mipmap.fouse);
                    alipayCheckImage.setBackgroundResource(R.mipmap.unfouse);
                    if (agreed) {
                        payClick();
                        return;
                    }
                }
                break;
            case R.id.rl12:
            case R.id.activity_confirmpayment_imgzhifouse:
                if (alipaySelected) {
                    alipaySelected = false;
                    wechatSelected = true;
                    alipayCheckImage.setBackgroundResource(R.mipmap.unfouse);
                    if (wechatSelected) {
                        wechatCheckImage.setBackgroundResource(R.mipmap.fouse);
                        if (agreed) {
                            payClick();
                            return;
                        }
                    }
                } else {
                    alipaySelected = true;
                    wechatSelected = false;
                    alipayCheckImage.setBackgroundResource(R.mipmap.fouse);
                    wechatCheckImage.setBackgroundResource(R.mipmap.unfouse);
                    if (agreed) {
                        payClick();
                        return;
                    }
                }
                break;

            // Unticking the agreement breaks to payNoClick. Ticking it enables the button
            // whichever payment method is selected.
            case R.id.agreement:
                if (agreed) {
                    agreed = false;
                    agreeImage.setBackgroundResource(R.mipmap.register_gray);
                }else {
                    agreed = true;
                    agreeImage.setBackgroundResource(R.mipmap.register_blue);
                    payClick();
                    return;
                }
                break;
            // Returns directly so that payNoClick is skipped.
            case R.id.rl_back:
                finish();
                return;
            default:
                return;
        }
        //未同意协议时支付按钮置为不可点击状态
        payNoClick();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_two_confirmpayment);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();

    }

    /**
     * Makes the button unclickable first, so taps made while the request runs are ignored. Every
     * failure branch and every submit callback makes it clickable again.
     */
    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.activity_confirmpayment_btn:
                payButton.setClickable(false);
                if (NetWorkUtil.isNetworkConnected(ConfirmPaymentNewActivity.this)) {
                    showWaitDialog(this, "网络请求中");

                    // If WeChat is selected but the client is missing, the code falls through to
                    // the Alipay check. alipaySelected is false in that state, so nothing is
                    // submitted.
                    if (wechatSelected) {
                        // ShareSDK is used here only to check whether a WeChat client is
                        // installed.
                        final Platform plat = ShareSDK.getPlatform(Wechat.NAME);
                        if (plat.isClientValid()) {
                            WXPayMethod();
                            return;
                        } else {
                            dismissWaitDialog();
                            ToastUtil.makeShortText(ConfirmPaymentNewActivity.this, "您没有安装微信客户端!");
                            payButton.setClickable(true);//支付按钮设置为可以点击
                        }
                    }
                    //支付宝支付
                    if (alipaySelected) {
                        PayMethod();
                    }

                } else {
                    payButton.setClickable(true);
                    ToastUtil.ShowDialog(ConfirmPaymentNewActivity.this, "当前网络不可用,请联网后重新操作!");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Finishes whenever the user comes back to this screen, for example from PayResultActivity or
     * the WeChat app. The same order is then not shown again for another payment.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        finish();
    }

}
