/*
 * Runs a recharge screen: it fetches new-user, activity and standard package lists from the
 * server, shows each section only when its list has entries, and lets one package be checked
 * across all three. Each adapter's click callback checks its entry, unchecks the rest and copies
 * pay type, days, combo id and summed count into shared fields that the price and count texts
 * mirror. The apply button posts those fields to the create-order endpoint and opens
 * ConfirmPaymentNewActivity; a popup offers a custom-count order instead. An activity end time can
 * drive a Handler countdown that reloads the lists when it reaches zero.
 */
package cn.ixsarex.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.adapter.InvestActivityAdapter;
import cn.ixsarex.adapter.InvestNewUserAdapter;
import cn.ixsarex.adapter.InvestStandardAdapter;
import cn.ixsarex.bean.CreateOderBean;
import cn.ixsarex.bean.RechargeBean;
import cn.ixsarex.bean.Setmeal;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.MyGridView;
import cn.ixsarex.view.ShowBuyOtherPop;
import cn.ixsarex.view.ShowNewUserNoticePop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * @Description:充值页面
 */
public class InvestMoneyActivity extends BaseActivity implements View.OnClickListener{

    /**
     * priceText holds the chosen price with a one-character "¥" prefix while hasSelection is true;
     * the apply button strips that first character to get the amount it sends.
     */
    TextView priceText, countText, dayText, dialogText;
    Button applyButton,otherBuyButton;
    //判断用户是否选择充值线
    boolean hasSelection = false;
    ImageView hintImage;
    MyGridView mRechart, mNewUser, mStandard;
    InvestActivityAdapter rechartAdapter;
    InvestNewUserAdapter newUserAdapter;
    InvestStandardAdapter standardAdapter;
    RelativeLayout newUserLayout, activityLayout, standardLayout;
    /**
     * Order parameters for createOrder, filled by the package click callbacks (payTypeId "2") or
     * by the popup path (payTypeId "1", empty comboId, days "0"), and cleared to empty strings in
     * onResume.
     */
    String payTypeId, customerId, comboId, days, count;
    /**
     * Each list is replaced wholesale by initdata on a successful load; the checked flag on each
     * Setmeal is the string "true" or "false", not a boolean.
     */
    List<Setmeal> mNewUserList = new ArrayList<>();
    List<Setmeal> mRechartList = new ArrayList<>();
    List<Setmeal> mStandardList = new ArrayList<>();
    // 倒计时
    int time;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so the
     * countdown runnable can update dayText directly.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Ticks once per second. When time reaches zero, the package data is reloaded instead
            // of rescheduling. setActivityTime starts it only while time is left.
            time--;
            if (time <= 0) {
                initdata();
                handler.removeCallbacks(runnable);
            } else {
                dayText.setText(Tools.change(time));
                handler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Handles a tap on an activity package; the three listeners share one pattern, so at most one
     * package across all lists is checked at a time.
     */
    private InvestActivityAdapter.MyActivityClickListener mListener = new InvestActivityAdapter.MyActivityClickListener() {

        @Override
        public void myOnClick(int position, View v) {

            // Walks the whole list rather than just the tapped row so the previously checked entry
            // is unchecked in the same pass.
            for (int i = 0; i < mRechartList.size(); i++) {

                if (i==position){
                    mRechartList.get(i).setChecked("true");

                    // Package orders use pay type "2"; the popup path in initListeners uses "1",
                    // which GreatPayMethod turns into the Single extra.
                    payTypeId = "2";
                    days = mRechartList.get(position).getDays();
                    comboId = mRechartList.get(position).getComboId();
                    // The order count is the package count plus its bonus, for example count "100"
                    // with bonus "20" gives "120".
                    count= addCount(mRechartList.get(position).getCount(),mRechartList.get(position).getBonus());
                    priceText.setText("¥" + mRechartList.get(position).getAmount());
                    setCountText(count);
                    hasSelection = true;
                }else{
                    mRechartList.get(i).setChecked("false");
                }
            }
            rechartAdapter.notifyDataSetChanged();
            // An adapter is created only when its list was non-empty at load time, so this size
            // check also keeps notifyDataSetChanged off a null adapter.
            if (mNewUserList.size()>0){
                for (int i = 0; i < mNewUserList.size(); i++) {
                    mNewUserList.get(i).setChecked("false");
                }
                newUserAdapter.notifyDataSetChanged();
            }
            if (mStandardList.size()>0){
                for (int i = 0; i < mStandardList.size(); i++) {
                    mStandardList.get(i).setChecked("false");
                }
                standardAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Same selection logic as mListener, applied to the new-user list, then clearing the activity
     * and standard lists.
     */
    private InvestNewUserAdapter.MyNewUserClickListener mUserListener = new InvestNewUserAdapter.MyNewUserClickListener() {

        @Override
        public void myOnClick(int position, View v) {

            for (int i = 0; i < mNewUserList.size(); i++) {

                if (i==position){
                    mNewUserList.get(i).setChecked("true");
                    payTypeId = "2";
                    days = mNewUserList.get(position).getDays();
                    comboId = mNewUserList.get(position).getComboId();
                    count= addCount(mNewUserList.get(position).getCount(),mNewUserList.get(position).getBonus());
                    priceText.setText("¥" + mNewUserList.get(position).getAmount());
                    setCountText(count);
                    hasSelection = true;
                }else{
                    mNewUserList.get(i).setChecked("false");
                }
            }
            newUserAdapter.notifyDataSetChanged();
            if (mRechartList.size()>0){
                for (int i = 0; i < mRechartList.size(); i++) {
                    mRechartList.get(i).setChecked("false");
                }
                rechartAdapter.notifyDataSetChanged();
            }
            if (mStandardList.size()>0){
                for (int i = 0; i < mStandardList.size(); i++) {
                    mStandardList.get(i).setChecked("false");
                }
                standardAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Same selection logic for the standard list, clearing the activity and new-user lists
     * afterwards.
     */
    private InvestStandardAdapter.MyStandardClickListener mStandardListener = new InvestStandardAdapter.MyStandardClickListener() {

        @Override
        public void myOnClick(int position, View v) {

            for (int i = 0; i < mStandardList.size(); i++) {

                if (i==position){
                    mStandardList.get(i).setChecked("true");
                    payTypeId = "2";
                    days = mStandardList.get(position).getDays();
                    comboId = mStandardList.get(position).getComboId();
                    count= addCount(mStandardList.get(position).getCount(),mStandardList.get(position).getBonus());
                    priceText.setText("¥" + mStandardList.get(position).getAmount());
                    setCountText(count);
                    hasSelection = true;
                }else{
                    mStandardList.get(i).setChecked("false");
                }
            }
            standardAdapter.notifyDataSetChanged();
            if (mRechartList.size()>0){
                for (int i = 0; i < mRechartList.size(); i++) {
                    mRechartList.get(i).setChecked("false");
                }
                rechartAdapter.notifyDataSetChanged();
            }
            if (mNewUserList.size()>0){
                for (int i = 0; i < mNewUserList.size(); i++) {
                    mNewUserList.get(i).setChecked("false");
                }
                newUserAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Adds the two decimal strings exactly with BigDecimal, keeping scale: "1.5" plus "0.50" gives
     * "2.00". A non-numeric string throws NumberFormatException and a null throws
     * NullPointerException, either of which propagates out of the calling click callback.
     */
    public String addCount(String oldCount,String bounsCount){
        BigDecimal bigDecimalOldCount = new BigDecimal(oldCount);
        BigDecimal bigDecimalBounsCount = new BigDecimal(bounsCount);
        BigDecimal add = bigDecimalOldCount.add(bigDecimalBounsCount);
        return add.toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invest_money);

        initview();

        // initview must run first because initListeners and the load callbacks write to the views
        // it looks up.
        initdata();

        initListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the pending tick stops the countdown from calling initdata or writing dayText
        // after the activity is gone.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        //刷新界面============================>
        if ((Boolean)SPUtils.get(InvestMoneyActivity.this, "BACKRECHGER", false)){

            // The flag is cleared before reloading so only the first resume after it is set
            // refreshes the page and drops the current selection.
            SPUtils.put(InvestMoneyActivity.this, "BACKRECHGER", false);
            initdata();
            // The reset mirrors the initial state from initListeners: zero count, "¥ 0" price and
            // no selection, so the apply button shows the hint again until a new package is
            // chosen.
            setCountText("0");
            payTypeId="";
            days="";
            comboId="";
            count="";
            priceText.setText("¥ " + 0);
            hasSelection = false;
        }
    }

    private void initListeners() {


        setTitlename("充值");
        setTitleLeftimg(R.mipmap.back);

        // Initial placeholders until a package is picked; hasSelection stays false, so the apply
        // button does not parse this "¥ 0" text.
        setCountText("0");
        priceText.setText("¥ " + 0);
        applyButton.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {

                MobclickAgent.onEvent(MyApplication.getContext(),"mine_wallet_recharge_apply");

                // Without a selection only the buy_hint string is shown and no request is made.
                if (hasSelection) {

                    if (!NetWorkUtil.isNetworkConnected(InvestMoneyActivity.this)) {
                        ToastUtil.makeShortText(InvestMoneyActivity.this,"当前网络不可用,请联网后重新操作!");
                        return;
                    }

                    showWaitDialog(InvestMoneyActivity.this, "网络请求中");
                    // Drops the first character, the "¥" written by the click callbacks, and keeps
                    // the rest: "¥30" becomes "30".
                    String substring = priceText.getText().toString().substring(1, priceText.length());
                    GreatPayMethod(substring);
                } else {
                    String notice = getResources().getString(R.string.buy_hint);
                    ToastUtil.makeShortText(InvestMoneyActivity.this, notice);
                }
            }
        }));

        otherBuyButton.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {

                // The popup supplies its own count and price; its left button does nothing here,
                // and the right one places an order that bypasses the package lists.
                ShowBuyOtherPop a=new ShowBuyOtherPop(InvestMoneyActivity.this);
                a.setOnClickListener(new ShowBuyOtherPop.OnButtonClickListener() {
                    @Override
                    public void OnLeftCilck() {

                    }

                    @Override
                    public void OnRightCilck() {

                        if (!NetWorkUtil.isNetworkConnected(InvestMoneyActivity.this)) {
                            ToastUtil.makeShortText(InvestMoneyActivity.this,"当前网络不可用,请联网后重新操作!");
                            return;
                        }
                        showWaitDialog(InvestMoneyActivity.this, "网络请求中");
                        // A custom purchase sends pay type "1", an empty combo id and zero days,
                        // overwriting any package selection's fields; the popup's price string is
                        // expected to start with a one-character symbol, which the substring below
                        // drops.
                        payTypeId = "1";
                        count = a.getCountNum();
                        comboId = "";
                        days = "0";
                        String substring = a.getPrices().substring(1, a.getPrices().length());
                        GreatPayMethod(substring);

                    }
                });
            }
        }));

        // The right title action opens the tariff page in MyWebViewActivity, passing its title and
        // a URL under UrlConfig.baseROOT.
        setTitleright("资费标准", new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {

                Intent intent = new Intent(InvestMoneyActivity.this, MyWebViewActivity.class);
                intent.putExtra("name", "资费标准");
                intent.putExtra("url", UrlConfig.baseROOT + "/m/paystandard.html");
                startActivity(intent);
            }
        }));
    }

    @SuppressLint("SetTextI18n")
    private void initdata() {

        if (!NetWorkUtil.isNetworkConnected(this)) {
            ToastUtil.makeShortText(this,"网络异常,请稍后重试!");
            return;
        }
        // Loads all three package lists in one POST that carries the stored access_token as a
        // bearer Authorization header and is tagged with this activity. Without a network it only
        // toasts and leaves the current lists in place.
        showWaitDialog(InvestMoneyActivity.this, "数据加载中");
        ((PostRequest) ((PostRequest) OkGo.post(UrlConfig.baseROOT + "/combo/getRechargMealByComboType")
                .tag(this))
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", "")))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);

                        ToastUtil.makeShortText(InvestMoneyActivity.this,"网络异常,请稍后重试!");
                        dismissWaitDialog();
                    }

                    @SuppressLint("LongLogTag")
                    @Override
                    public void onSuccess(Response<String> response) {

                        Log.e("返回正确结果", response.body());
                        dismissWaitDialog();

                        RechargeBean mBean = JSON.parseObject(response.body(), RechargeBean.class);
                        String code = mBean.getCode();

                        // Code "0001" marks success; any other code leaves the lists as they were
                        // and shows the server's message.
                        if (code.equals("0001")) {
                            // 新人套餐 活动套餐 资费标准
                            mNewUserList = mBean.getModel().getNewUser();
                            mRechartList = mBean.getModel().getActivity();
                            mStandardList = mBean.getModel().getStandard();

                            // Every entry is unchecked and a fresh adapter is built for each
                            // non-empty list, so a reload drops any earlier highlight; an empty
                            // list hides its section.
                            if (mNewUserList.size() > 0) {
                                for (int i = 0; i < mNewUserList.size(); i++) {
                                    mNewUserList.get(i).setChecked("false");
                                }
                                newUserLayout.setVisibility(View.VISIBLE);

                                newUserAdapter = new InvestNewUserAdapter(InvestMoneyActivity.this, mNewUserList,mUserListener);
                                mNewUser.setHaveScrollbar(false);
                                mNewUser.setAdapter(newUserAdapter);

                            } else {
                                newUserLayout.setVisibility(View.GONE);
                            }

                            if (mRechartList.size() > 0) {
                                //倒计时判断
                                if (!TextUtils.isEmpty(mBean.getMaxTime())){
                                    // The countdown is set up only for a non-empty activity list
                                    // that came with a maxTime.
                                    setActivityTime(mBean.getNowTime(),mBean.getMaxTime());
                                }

                                for (int i = 0; i < mRechartList.size(); i++) {
                                    mRechartList.get(i).setChecked("false");
                                }
                                activityLayout.setVisibility(View.VISIBLE);
                                rechartAdapter = new InvestActivityAdapter(InvestMoneyActivity.this, mRechartList,mListener);
                                mRechart.setHaveScrollbar(false);
                                mRechart.setAdapter(rechartAdapter);

                            } else {
                                activityLayout.setVisibility(View.GONE);
                            }

                            if (mStandardList.size() > 0) {

                                for (int i = 0; i < mStandardList.size(); i++) {
                                    mStandardList.get(i).setChecked("false");
                                }
                                standardLayout.setVisibility(View.VISIBLE);

                                standardAdapter = new InvestStandardAdapter(InvestMoneyActivity.this, mStandardList,mStandardListener);
                                mStandard.setHaveScrollbar(false);
                                mStandard.setAdapter(standardAdapter);
                            } else {
                                standardLayout.setVisibility(View.GONE);
                            }
                        } else {
                            dismissWaitDialog();
                            ToastUtil.makeShortText(InvestMoneyActivity.this, mBean.getMessage());
                        }
                    }
                });
    }


    private void GreatPayMethod(String prices) {

        // TreeMap keeps the parameters ordered by key (amount, comboId, count, days, payTypeId)
        // before RequestPostUrl sends them to /order/createOrder.
        TreeMap<String, Object> stringObjectTreeMap = new TreeMap<>();
        stringObjectTreeMap.put("amount", prices);
        stringObjectTreeMap.put("payTypeId", payTypeId);
        stringObjectTreeMap.put("count", count);
        stringObjectTreeMap.put("comboId", comboId);
        stringObjectTreeMap.put("days", days);
        RequestPostUrl(InvestMoneyActivity.this, UrlConfig.baseROOT, stringObjectTreeMap, "/order/createOrder", new BaseActivity.CallBack() {
            @Override
            public void onError(String string) {
                dismissWaitDialog();
                ToastUtil.ShowDialog(InvestMoneyActivity.this,"网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String string) {

                dismissWaitDialog();

                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(string);
                String code = jsonObject.getString("code");

                // On success the model is parsed into CreateOderBean and passed as the "data"
                // extra; Single is true only when payTypeId is "1", the popup path.
                if (code.equals("0001")) {
                    String model = jsonObject.getString("model");
                    CreateOderBean datas = JSONObject.parseObject(model, CreateOderBean.class);
                    Intent intent = new Intent(InvestMoneyActivity.this, ConfirmPaymentNewActivity.class);
                    intent.putExtra("data", datas);
                    intent.putExtra("Single", payTypeId.equals("1") ? true : false);
                    startActivity(intent);
                } else {
                    ToastUtil.ShowDialog(InvestMoneyActivity.this,jsonObject.getString("message"));
                }
            }
        });
    }

    private void initview() {

        mNewUser = (MyGridView) findViewById(R.id.new_user_gridview);
        newUserLayout = (RelativeLayout) findViewById(R.id.rl_new_user);
        mRechart = (MyGridView) findViewById(R.id.activity_gridview);
        activityLayout = (RelativeLayout) findViewById(R.id.rl_activity);
        mStandard = (MyGridView) findViewById(R.id.standard_gridview);
        standardLayout = (RelativeLayout) findViewById(R.id.rl_standard);
        priceText = (TextView) findViewById(R.id.activity_recharge_prices);
        countText = (TextView) findViewById(R.id.activity_recharge_count);
        dayText = (TextView) findViewById(R.id.tv_day);
        applyButton = (Button) findViewById(R.id.apply_invoice_amount_btn);
        dialogText = (TextView) findViewById(R.id.tv_dialog);
        hintImage = (ImageView) findViewById(R.id.image_hint);
        otherBuyButton = (Button) findViewById(R.id.invest_other_go_buy);

        // All three sections start hidden; initdata shows each one once its list arrives
        // non-empty.
        activityLayout.setVisibility(View.GONE);
        newUserLayout.setVisibility(View.GONE);
        standardLayout.setVisibility(View.GONE);

        dialogText.setOnClickListener(this);
        hintImage.setOnClickListener(this);

        // customerId is read from preferences with an empty-string default.
        customerId = (String) SPUtils.get(InvestMoneyActivity.this, "customerId", "");

    }


    public void setActivityTime(String nowTime, String maxTime) {

        // dateDiff with unit "d" compares the server's now and end times in yyyy-MM-dd HH:mm:ss
        // form; a positive day count shows a static "N天" label with no ticking.
        int diff = Tools.dateDiff(nowTime, maxTime, "yyyy-MM-dd HH:mm:ss", "d").intValue();
        if (diff > 0) {
            dayText.setText(Tools.dateDiff(nowTime, maxTime, "yyyy-MM-dd HH:mm:ss", "d").intValue() + "天");
        } else {
            // Otherwise the value from calDateDifferent becomes time, which the runnable lowers by
            // one each second; a negative value is displayed as zero and starts no ticking.
            time = new Long(Tools.calDateDifferent(nowTime, maxTime)).intValue();
            dayText.setText(Tools.change(Math.max(time, 0)));
            // The pending tick is removed before posting, so repeated calls to this branch,
            // including the reload the runnable itself triggers, do not stack two countdowns.
            handler.removeCallbacks(runnable);
            if (time > 0) {
                handler.postDelayed(runnable, 1000);
            }
        }
    }

    @SuppressLint("SetTextI18n")
    public void setCountText(String count) {
        Spanned text = null;

        // The HTML yields the plain text 共, then count, then 个, then 时间戳; the spans below rely on
        // the lead being one character and the tail four.
        String textHtml = "<font color=\"#999999\" size=\"12px\">共</font>" +
                "<font color=\"#3988FE\" size=\"14px\">" + count + "</font>" +
                "<font color=\"#3988FE\" size=\"12px\">个</font>" +
                "<font color=\"#999999\" size=\"14\">时间戳</font>";

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = (Spanned) Html.fromHtml(textHtml, Html.FROM_HTML_MODE_LEGACY);
        } else {
            text = Html.fromHtml(textHtml);
        }
        SpannableString spannableString = new SpannableString(text);
        // Sizes are in pixels: 32 for 共, 38 for the count, 32 for 个 and 38 for the last three
        // characters. For count "100" the text has 8 characters, giving ranges 0–1, 1–4, 4–5 and
        // 5–8.
        spannableString.setSpan(new AbsoluteSizeSpan(32), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(38), 1, text.length() - 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(32), text.length() - 4, text.length() - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(38), text.length() - 3, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        countText.setText(spannableString);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Both the hint image and the explanation text open the same notice popup; its left
            // button needs no action here.
            case R.id.image_hint:
            case R.id.tv_dialog://注册礼等说明
                ShowNewUserNoticePop mPop=new ShowNewUserNoticePop(InvestMoneyActivity.this);
                mPop.setOnClickListener(new ShowNewUserNoticePop.OnButtonClickListener() {
                    @Override
                    public void OnLeftCilck() {

                    }
                });
                break;
        }
    }
}
