/*
 * Runs the recharge screen, where the user either types a purchase count or taps a package from a
 * server-loaded list, then submits an order. Both choices write the shared fields count, payType,
 * comboId, days and mPaidMode. choosePayType fills them for typed-count mode, and the adapter
 * callback mListener fills them for a package. The isPresetMode flag keeps the count field's text
 * watcher from overwriting a package choice. getRecharge loads the packages and then selects
 * typed-count mode as the default, and getAccountBalance sets the old-user flag. onMultiClick
 * checks that flag and the selection before GreatPayMethod posts the order and opens the payment
 * screen.
 */
package cn.ixsarex.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.adapter.RechargeNewAdapter;
import cn.ixsarex.bean.CreateOderBean;
import cn.ixsarex.bean.Setmeal;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment;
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

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class RechargeNewActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener, NoDoubleClick {
    RelativeLayout rechargeLayout, backLayout;
    TextView priceText, pay10View;
    /**
     * count and payType start as null, and onMultiClick refuses to submit while either is empty;
     * payType becomes "1" for typed-count mode and "2" for a package.
     */
    String count = null, customerId, payType = null;
    List<Setmeal> setmeals = new ArrayList<>();
    RechargeNewAdapter adapter = null;
    String days;
    /**
     * isPresetMode is true while a package is selected; changetextnum skips choosePayType in that
     * state so a package choice survives the programmatic setText on the count field.
     */
    boolean pendingFlag = false, isPresetMode = false;
    ListView rechargeListView;
    private View vHead;
    Button minusButton, plusButton;
    EditText countEdit;
    NoDoubleClickListener noDoubleClickListener;
    /**
     * Set only by getAccountBalance when the account reports a positive oldBalance, so it stays
     * false until that asynchronous reply arrives.
     */
    private boolean mIsOldUser = false;
    /**
     * Paid mode of the current selection; typed-count mode resets it to "1", and onMultiClick
     * blocks old users when it is "2" or "3".
     */
    private String mPaidMode = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listrecharge);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    private void initdata() {
        customerId = (String) SPUtils.get(this, "customerId", "");
        setTitlename("充值");
        setTitleLeftimg(R.mipmap.back);
        rechargeLayout = (RelativeLayout) findViewById(R.id.activity_recharge_rl);
        priceText = (TextView) findViewById(R.id.activity_recharge_prices);
        backLayout = (RelativeLayout) findViewById(R.id.rl_title_left);
        rechargeListView = (ListView) findViewById(R.id.activity_listrechargelistview);
        backLayout.setOnClickListener(this);
        noDoubleClickListener = new NoDoubleClickListener(this);
        rechargeLayout.setOnClickListener(noDoubleClickListener);
        // The count controls live in a header view added to the list, so they scroll together with
        // the package rows.
        vHead = getLayoutInflater().inflate(R.layout.activity_listtitle, null);
        minusButton = vHead.findViewById(R.id.minus);
        countEdit = vHead.findViewById(R.id.count);
        plusButton = vHead.findViewById(R.id.plus);
        pay10View = vHead.findViewById(R.id.pay10);
        plusButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        pay10View.setOnClickListener(this);
        rechargeListView.addHeaderView(vHead);
        // The watcher is attached before any text is set, so every later setText on countEdit,
        // including those in onClick and mListener, runs changetextnum.
        countEdit.addTextChangedListener(watcher);
        countEdit.setOnFocusChangeListener(this);
        if (!TextUtils.isEmpty(countEdit.getText().toString())) {
            countEdit.setSelection(countEdit.getText().length());
        }
        // getRecharge shows the wait dialog and, on success, builds the adapter and selects
        // typed-count mode, so count and payType stay null until it returns.
        getRecharge();
        // 查询新老套餐
        getAccountBalance();
    }

    @Override
    public void onClick(View v) {
        int resourceId = v.getId();
        // pay10, plus and the non-returning minus paths break out of the switch to reach the
        // choosePayType call at the end; the back button and unknown ids return early.
        switch (resourceId) {
            case R.id.pay10:
                countEdit.setFocusable(true);
                countEdit.setFocusableInTouchMode(true);
                isPresetMode = false;
                break;
            case R.id.plus:
                isPresetMode = false;
                countEdit.setFocusable(true);
                countEdit.setFocusableInTouchMode(true);
                int plusCurrentNum = 0;
                if (!TextUtils.isEmpty(countEdit.getText().toString())) {
                    // An empty field counts as 0, so the first plus press gives 1.
                    plusCurrentNum = Integer.valueOf(countEdit.getText().toString());
                }
                if (plusCurrentNum >= 999999) {
                    ToastUtil.ShowDialog(this, "最多支持输入999次");
                    return;
                } else {
                    // This setText already runs the watcher, which calls choosePayType, and the
                    // break below calls it a second time with the same result.
                    countEdit.setText(String.valueOf(plusCurrentNum + 1));
                    countEdit.setSelection(countEdit.getText().length());
                    if (pay10View.isSelected()) {
                        // The price is the count with a "0" appended, so it is ten per use: a
                        // count of 7 shows "¥70".
                        priceText.setText("¥" + countEdit.getText() + "0");
                    }
                }
                break;
            case R.id.minus:
                isPresetMode = false;
                countEdit.setFocusable(true);
                countEdit.setFocusableInTouchMode(true);
                if (!TextUtils.isEmpty(countEdit.getText().toString())){
                    int minusCurrentNum = Integer.valueOf(countEdit.getText().toString());
                    // Above 1 the field is decremented and the method returns; the watcher has
                    // already reselected typed-count mode from the new text.
                    if (minusCurrentNum > 1) {
                        countEdit.setText(String.valueOf(minusCurrentNum - 1));
                        countEdit.setSelection(countEdit.getText().length());
                        if (pay10View.isSelected()) {
                            priceText.setText("¥" + countEdit.getText() + "0");
                        }
                        return;
                    } else {
                        // At 1 the value is left unchanged, and only choosePayType runs, so the
                        // count never drops below 1 through this button.
                        break;
                    }
                }else {
                    // An empty field is reset to 1 ("¥10") with a minimum-purchase message.
                    countEdit.setText("1");
                    priceText.setText("¥" + countEdit.getText() + "0");
                    countEdit.setSelection(countEdit.getText().length());
                    ToastUtil.ShowDialog(this, "最少购买一次");
                    break;
                }
            case R.id.rl_title_left:
                finish();
                return;
            default:
                return;
        }
        choosePayType(pay10View);
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            changetextnum();
        }
    };

    /**
     * 输入框监听
     */
    private void changetextnum() {
        // Reached from every text change and from focus gain; positive values reselect typed-count
        // mode unless a package is active.
        if (!TextUtils.isEmpty(countEdit.getText().toString())) {
            int currentNum = Integer.valueOf(countEdit.getText().toString());
            if (currentNum >= 999999) {
                ToastUtil.ShowDialog(this, "最多支持输入999次");
                // Above the limit a message is shown, but the typed value is kept and still
                // becomes count through choosePayType.
                choosePayType(pay10View);
            } else if (currentNum > 0) {
                if (!isPresetMode) {
                    choosePayType(pay10View);
                }
            } else {
                if (!isPresetMode) {
                    // Zero is replaced with 10 and price "¥100"; this setText re-enters
                    // changetextnum with 10, which then takes the positive branch.
                    countEdit.setText("10");
                    priceText.setText("¥" + countEdit.getText() + "0");
                    countEdit.setSelection(countEdit.getText().length());
                    ToastUtil.ShowDialog(this, "最少购买一次");
                    choosePayType(pay10View);
                }
            }
        } else {
            // An empty field only logs, so count keeps its previous value until the text becomes
            // non-empty again.
            Log.e("数据", "输入内容为空");
        }
    }

    /**
     * 选择充值流程
     */
    private RechargeNewAdapter.MyClickListener mListener = new RechargeNewAdapter.MyClickListener() {
        // Marks only the tapped row as checked and copies its amount, count, comboId, paid mode
        // and days into the shared fields. For example, a row with amount 50 shows "¥50".
        @Override
        public void myOnClick(int position, View v) {
            for (int i = 0; i < setmeals.size(); i++) {
                if (i == position) {
                    // The count field is made unfocusable so the focus listener cannot switch back
                    // to typed-count mode while a package is chosen.
                    countEdit.setFocusable(false);
                    // Must be set before setText("10"), otherwise the watcher would call
                    // choosePayType and clear the package just chosen.
                    isPresetMode = true;
                    countEdit.setText("10");
                    // The typed-count button is restyled as unselected by hand, because
                    // resetPayTypeBtn is not called on this path.
                    pay10View.setTextColor(Color.parseColor("#3988fe"));
                    pay10View.setBackgroundResource(R.drawable.btn_paywrite_normal_shape);
                    setmeals.get(position).setChecked("true");
                    priceText.setText("¥" + setmeals.get(i).getAmount());
                    count = setmeals.get(i).getCount();
                    comboId = setmeals.get(i).getComboId();
                    // Every package row sends payType "2", whatever payType value getRecharge
                    // stored on the row itself.
                    payType = "2";
                    mPaidMode = setmeals.get(i).getPaidMode();
                    days = setmeals.get(i).getDays();
                } else {
                    setmeals.get(i).setChecked("false");
                }
            }
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Package id sent with the order; choosePayType sets it to an empty string in typed-count
     * mode.
     */
    String comboId;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void choosePayType(TextView myView) {
        resetPayTypeBtn();
        int blueColor = getResources().getColor(R.color.white);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_paybluepressed_shape);
        myView.setBackground(drawable);
        myView.setTextColor(blueColor);
        myView.setSelected(true);
        rechargeLayout.setClickable(true);
        rechargeLayout.setBackgroundColor(Color.parseColor("#3988fe"));
        // Only the typed-count button has a case, so the order fields change only when pay10View
        // is passed, which every caller does.
        switch (myView.getId()) {
            case R.id.pay10:
                if (TextUtils.isEmpty(countEdit.getText().toString())) {
                    countEdit.setText("1");
                    priceText.setText("¥" + countEdit.getText() + "0");
                    countEdit.setSelection(countEdit.getText().length());
                    ToastUtil.makeShortText(this, "最少购买一次");
                } else {
                    int content = Integer.valueOf(countEdit.getText().toString());
                    if (content > 0) {
                        // For example, content 25 gives "¥250", the same ten-per-use rule as
                        // onClick.
                        priceText.setText("¥" + content + "0");
                    } else {
                        countEdit.setText("10");
                        priceText.setText("¥100");
                        countEdit.setSelection(countEdit.getText().length());
                    }
                }
                // Choosing typed-count mode clears any package, along with its comboId, days and paid mode.
                for (int i = 0; i < setmeals.size(); i++) {
                    setmeals.get(i).setChecked("false");
                }
                count = countEdit.getText().toString();
                comboId = "";
                payType = "1";
                days = "0";
                mPaidMode = "1";
                // The adapter exists only after getRecharge succeeds, so it may still be null
                // here.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 重置充值方式
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void resetPayTypeBtn() {
        // Leaves the submit bar disabled and grey; each shown caller re-enables it right after
        // through choosePayType.
        int blueColor = getResources().getColor(R.color.colorPrimary);
        Drawable drawable = getResources().getDrawable(R.drawable.btn_paywrite_normal_shape);
        pay10View.setSelected(false);
        pay10View.setBackground(drawable);
        pay10View.setTextColor(blueColor);
        rechargeLayout.setClickable(false);
        rechargeLayout.setBackgroundColor(Color.parseColor("#c1c1c1"));
    }

    /**
     * Builds the order request from the shared selection fields and, on success, passes the
     * returned order to the payment screen; the wait dialog opened in onMultiClick is closed in
     * both callbacks.
     */
    private void GreatPayMethod() {
        // A TreeMap keeps the parameters sorted by key.
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("uuid", customerId);
        // The amount is read back from the price text minus its leading currency sign: "¥70" gives
        // "70".
        params.put("amount", priceText.getText().toString().substring(1, priceText.length()));
        params.put("payTypeId", payType);
        params.put("count", count);
        params.put("comboId", comboId);
        params.put("days", days);
        RequestPostUrl(this, UrlConfig.baseROOT, params, "/order/createOrder", new CallBack() {
            @Override
            public void onSuccess(String result) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(result);
                // "0001" is the success code checked in every response handler here; any other
                // code shows the server's message.
                if (object.getString("code").equals("0001")) {
                    CreateOderBean oderbean = JSONObject.parseObject(object.getString("model"), CreateOderBean.class);
                    Intent intent = new Intent(RechargeNewActivity.this, ConfirmPaymentNewActivity.class);
                    intent.putExtra("data", oderbean);
                    startActivity(intent);
                } else {
                    ToastUtil.ShowDialog(RechargeNewActivity.this, object.getString("message"));
                }
            }

            @Override
            public void onError(String message) {
                dismissWaitDialog();
                ToastUtil.ShowDialog(RechargeNewActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    /**
     * 查询账户
     */
    private void getAccountBalance() {
        // Queries the account without a wait dialog, and a failed request is ignored, leaving
        // mIsOldUser false.
        TreeMap<String, Object> params = new TreeMap<>();
        params.put("uuid", customerId);
        RequestPostUrl(RechargeNewActivity.this, UrlConfig.baseROOT, params, "/order/account", new CallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                if (object.getString("code").equals("0001")) {
                    JSONObject model = object.getJSONObject("model");
                    if (model != null) {
                        // Any positive old balance marks the user as old, which onMultiClick uses
                        // to block paid modes "2" and "3".
                        if (model.getInteger("oldBalance") > 0) {
                            mIsOldUser = true;
                        }
                    }
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * 获取套餐
     */
    private void getRecharge() {
        // Loads the package list, builds the adapter and then selects typed-count mode, so the
        // screen starts with a count rather than a package.
        showWaitDialog(this, "数据加载中");
        RequestGetIdentifyUrl(this, "/combo/getRechargMeal", new CallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                if (object.getString("code").equals("0001")) {
                    JSONObject model = JSON.parseObject(object.getString("model"));
                    if (!TextUtils.isEmpty(model.getString("setmeal"))) {
                        // Replaces the setmeals list, which mListener and choosePayType read
                        // through the field, so they see the loaded rows.
                        setmeals = JSON.parseArray(model.getString("setmeal"), Setmeal.class);
                        for (int i = 0; i < setmeals.size(); i++) {
                            setmeals.get(i).setPayType("2");

                        }
                    }
                    if (!TextUtils.isEmpty(model.getString("activity"))) {
                        List<Setmeal> activityList = new ArrayList<>();
                        activityList = JSON.parseArray(model.getString("activity"), Setmeal.class);
                        for (int i = 0; i < activityList.size(); i++) {
                            activityList.get(i).setPayType("1");
                        }
                        // Activity rows are appended after the regular packages, tagged with
                        // payType "1" where regular ones get "2".
                        setmeals.addAll(activityList);
                    }
                    adapter = new RechargeNewAdapter(RechargeNewActivity.this, setmeals, mListener);
                    rechargeListView.setAdapter(adapter);
                    dismissWaitDialog();
                    // This runs after the adapter is assigned, so its notifyDataSetChanged call
                    // updates the list.
                    choosePayType(pay10View);
                } else {
                    dismissWaitDialog();
                    ToastUtil.makeLongText(RechargeNewActivity.this, "网络异常,请稍后重试!");
                }
            }

            @Override
            public void onError(String message) {
                dismissWaitDialog();
                ToastUtil.makeLongText(RechargeNewActivity.this, "网络异常,请稍后重试!");
            }
        });
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.count:
                if (hasFocus) {
                    isPresetMode = false;
                    // Focusing the count field leaves package mode, and changetextnum then
                    // switches to typed-count mode if the field holds a positive number.
                    changetextnum();
                } else {
                    // On focus loss the cursor is moved to the end of the text.
                    countEdit.setSelection(countEdit.getText().length());
                }
                break;
        }
    }

    @Override
    public void onMultiClick(View view) {
        switch (view.getId()) {
            case R.id.activity_recharge_rl:
                // The old-user block is checked first, and only for package paid modes "2" and
                // "3".
                if (mIsOldUser && ("2".equals(mPaidMode) || "3".equals(mPaidMode))) {
                    TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs("温馨提示", "您的老套餐余额未使用完，无法购买该套餐。",
                            getResources().getString(R.string.confirm), null)).show(getSupportFragmentManager(), TsaAlertDialogFragment.class.getSimpleName());
                } else {
                    if (NetWorkUtil.isNetworkConnected(this)) {

                        // The wait dialog is opened before validation and is closed here on a
                        // validation failure or by GreatPayMethod's callbacks.
                        showWaitDialog(RechargeNewActivity.this, "网络请求中");
                        if (TextUtils.isEmpty(payType)||TextUtils.isEmpty(count)) {
                            ToastUtil.ShowDialog(this, "请选择充值类型和次数");
                            dismissWaitDialog();
                        }else {
                            GreatPayMethod();
                        }
                    } else {
                        ToastUtil.ShowDialog(RechargeNewActivity.this, "当前网络不可用,请联网后重新操作!");
                    }
                    // The analytics event is recorded on every non-blocked tap, with or without a
                    // network connection.
                    MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet_recharge_apply");
                }
                break;
            default:
                break;
        }
    }
}
