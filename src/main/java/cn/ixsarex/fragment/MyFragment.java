/*
 * Builds the "my account" tab: a header showing login state, identity verification status and user
 * ID, plus a grid of rows that open other screens. Each onResume reads stored flags through
 * SPUtils and calls initdata, which fetches the verification status with the stored access token
 * when a user is logged in. That reply is written back into SPUtils under appStatus, REAL_NAME and
 * ISAUTHENEVIDENCE, and the header views are toggled to match. A second request,
 * getViewVisibility, shows or hides the exchange and invite rows from a server feature list. Row
 * taps reach onMultiClick, which rereads appStatus and picks the target screen, and an EventBus
 * "mystuats" event re-runs the whole refresh.
 */
package cn.ixsarex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import cn.ixsarex.activity.AccountActivity;
import cn.ixsarex.activity.AccountinformationActivity;
import cn.ixsarex.activity.ContactusActivity;
import cn.ixsarex.activity.EnterpriseauthenticationActiivty;
import cn.ixsarex.activity.InvestMoneyActivity;
import cn.ixsarex.activity.InvitingFriendsActivity;
import cn.ixsarex.activity.JudicialCaseActivity;
import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.activity.PersonalDataActivity;
import cn.ixsarex.activity.RealnameAuthenticationActivity;
import cn.ixsarex.activity.SettingActivity;
import cn.ixsarex.activity.YiLvWebViewActivity;
import cn.ixsarex.bean.FUNCTIONMODEL;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MyFragment extends BaseFragment implements NoDoubleClick {

    /**
     * Display name, filled from REAL_NAME; it is shown only in the verified layout set up by
     * greatphoneandrandnomethod.
     */
    TextView nameText;
    /**
     * ID line used in the verified layout; oneTypeText holds the same ID in the unverified layout.
     */
    TextView typeText;
    TextView loginText;
    /**
     * Hint whose visibility onResume sets from the FRISTJUDICIALPRECEDENT flag.
     */
    TextView hintText;
    /**
     * Verification status label; getStuas sets its text, and its color in the "go verify" cases.
     */
    TextView statusText;
    /**
     * Inflated layout; every findViewById in initview searches it, so it must be set before
     * initview runs.
     */
    View rootView;
    /**
     * One listener shared by all clickable rows; it calls back onMultiClick on this fragment,
     * which implements NoDoubleClick.
     */
    NoDoubleClickListener clickListener;
    boolean isInitialized = false;
    /*实名认证*/
    RelativeLayout certificationLayout;
    /*账户管理*/
    RelativeLayout walletLayout;

    /*联系我们*/
    RelativeLayout contactLayout;
    /*设置*/
    RelativeLayout settingLayout;
    /*未登录区域*/
    RelativeLayout loginLayout;
    /*案例库*/
    RelativeLayout caseLayout;
    /*邀请朋友*/
    RelativeLayout inviteLayout;
    /*法律咨询*/
    RelativeLayout legalAdviceLayout;
    /*登录区域*/
    RelativeLayout infoLayout;
    /*去实名认证*/
    RelativeLayout authenticationLayout;
    /**
     * Second ID label, shown instead of typeText when the account is not verified or the status is
     * unknown.
     */
    TextView oneTypeText;
    /**
     * Snapshot of the stored verification code. getStuas writes "0" for none, "1" for a verified
     * person, "2" for a verified enterprise, "3" for an enterprise under review and "4" for a
     * failed enterprise review.
     */
    String appStatus;
    //兑换
    RelativeLayout exchangeLayout;
    RelativeLayout helpLayout;
    //充值
    RelativeLayout rechargeLayout;

    /**
     * Request code for the enterprise verification screen; onActivityResult matches on it.
     */
    public static final int REQUEST_CODE_ENTERPRISE_AUTHENTICATION = 1001;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.fragment_my, container, false);
        //注册EventBus
        EventBus.getDefault().register(this);
        // Only binds views and listeners here; the data and network requests start from onResume.
        initview();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so the EventBus instance stops delivering events to this fragment after it
        // is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the greenrobot EventBus 2 API, a public method named onEvent taking the event type is
     * the subscriber. Only the message "mystuats" triggers a refresh; the "enterpriseauthen"
     * events this class posts itself are ignored here.
     */
    public void onEvent(LoginSuccessdEvent event) {
        String msg = event.getMsg();
        // A null or empty message counts as a non-match, so only an exact "mystuats" gets past
        // this check.
        if (TextUtils.isEmpty(msg) || !msg.equals("mystuats")) {
            return;
        } else {
            // Calling onResume directly reruns the hint check and initdata, which reissues both
            // network requests.
            onResume();
        }
    }

    /**
     * Fetches the user's identification record and turns its type/status pair into an appStatus
     * code, the stored name and the verified flag, then lays out the header. Type -1 with status
     * -1, and type 2 with status 3, map to "0". Type 1 with status 1 maps to "1". Type 2 with
     * statuses 1, 0 and 2 maps to "2", "3" and "4". Other pairs leave views and stored values
     * unchanged.
     */
    private void getStuas() {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            // Sends the token as "bearer <access_token>"; tag(this) ties the request to this
            // fragment so OkGo can cancel it by tag.
            OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/info")
                    .tag(this)
                    .headers("Authorization", "bearer " + SPUtils.get(getActivity(), "access_token", ""))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("返回正确结果", "api/identification/info" + response.body() + response.code());
                            // Only a 200 is parsed; 401 logs out, and any other code shows a
                            // network error.
                            if (response.code() == 200) {
                                JSONObject jsonObject = JSON.parseObject(response.body());
                                // Type "-1" means no identification exists yet; only status "-1"
                                // is acted on.
                                if (jsonObject.getString("type").equals("-1")) {
                                    if (jsonObject.getString("status").equals("-1")) {
                                        SPUtils.put(getActivity(), "appStatus", "0");
                                        statusText.setText("去认证");
                                        SPUtils.put(getActivity(), "REAL_NAME", "");
                                        SPUtils.put(getActivity(), "ISAUTHENEVIDENCE", false);
                                        authenticationLayout.setVisibility(View.VISIBLE);
                                        // After this branch there is no return, so control falls
                                        // through to greatrandnomethod at the end of onSuccess,
                                        // hiding the name and showing the ID in oneTypeText.
                                        statusText.setTextColor(Color.parseColor("#3988fe"));
                                    } else {
                                        // Returning here skips the trailing greatrandnomethod, so
                                        // the header keeps whatever layout it had before.
                                        return;
                                    }
                                } else if (jsonObject.getString("type").equals("1")) {
                                    // Type "1" is a natural person; appStatus "1" makes the
                                    // certification row open PersonalDataActivity.
                                    if (jsonObject.getString("status").equals("1")) {//自然人已认证
                                        SPUtils.put(getActivity(), "appStatus", "1");
                                        // Switches to the verified layout before the name is
                                        // written; the method makes nameText visible whether or
                                        // not an ID is stored.
                                        greatphoneandrandnomethod();
                                        // The "personal" field is read as a string and parsed
                                        // again as its own JSON object to get the name.
                                        JSONObject jsonPersonal = JSON.parseObject(jsonObject.getString("personal"));
                                        //服务器返回的身份
                                        SPUtils.put(getActivity(), "REAL_NAME", jsonPersonal.getString("name"));
                                        // The name is read back from SPUtils rather than from
                                        // jsonPersonal; the + "" turns the stored Object into a
                                        // String.
                                        nameText.setText(SPUtils.get(getActivity(), "REAL_NAME", "") + "");
                                        statusText.setText("已认证");
                                        SPUtils.put(getActivity(), "ISAUTHENEVIDENCE", true);
                                        authenticationLayout.setVisibility(View.GONE);
                                        // The return skips the trailing greatrandnomethod, which
                                        // would otherwise hide the name just shown.
                                        return;
                                    } else {
                                        return;
                                    }
                                } else if (jsonObject.getString("type").equals("2")) {//企业
                                    if (jsonObject.getString("status").equals("1")) {//企业已认证
                                        SPUtils.put(getActivity(), "appStatus", "2");
                                        statusText.setText("已认证");
                                        // The enterprise name comes from the nested "enterprise"
                                        // object, just as the personal name comes from "personal".
                                        JSONObject jsonObjectEnterprise = JSON.parseObject(jsonObject.getString("enterprise"));
                                        SPUtils.put(getActivity(), "ISAUTHENEVIDENCE", true);
                                        SPUtils.put(getActivity(), "REAL_NAME", jsonObjectEnterprise.getString("name"));
                                        nameText.setText(SPUtils.get(getActivity(), "REAL_NAME", "") + "");
                                        authenticationLayout.setVisibility(View.GONE);
                                        greatphoneandrandnomethod();
                                        return;
                                    } else if (jsonObject.getString("status").equals("0")) {//审核中
                                        statusText.setText("审核中");
                                        SPUtils.put(getActivity(), "REAL_NAME", "");
                                        SPUtils.put(getActivity(), "ISAUTHENEVIDENCE", false);
                                        authenticationLayout.setVisibility(View.GONE);
                                        greatrandnomethod();
                                        SPUtils.put(getActivity(), "appStatus", "3");
                                        return;
                                    } else if (jsonObject.getString("status").equals("2")) {//失败
                                        statusText.setText("审核失败,重新提交");
                                        //未实名认证
                                        SPUtils.put(getActivity(), "REAL_NAME", "");
                                        SPUtils.put(getActivity(), "ISAUTHENEVIDENCE", false);
                                        authenticationLayout.setVisibility(View.VISIBLE);
                                        greatrandnomethod();
                                        SPUtils.put(getActivity(), "appStatus", "4");
                                        return;
                                    } else if (jsonObject.getString("status").equals("3")) {
                                        SPUtils.put(getActivity(), "appStatus", "0");
                                        statusText.setText("去认证");
                                        SPUtils.put(getActivity(), "REAL_NAME", "");
                                        SPUtils.put(getActivity(), "ISAUTHENEVIDENCE", false);
                                        authenticationLayout.setVisibility(View.VISIBLE);
                                        statusText.setTextColor(Color.parseColor("#3988fe"));
                                    } else {
                                        return;
                                    }
                                } else {
                                    return;
                                }
                            } else if (response.code() == 401) {
                                loginOutMethod(getActivity());
                                initdata();
                                return;
                            } else {
                                // Any code other than 200 or 401 clears the status label and
                                // reaches greatrandnomethod below.
                                ToastUtil.makeShortText(getActivity(), "网络异常,请稍后重试!");
                                statusText.setText("");
                            }
                            // Shared tail for the branches that do not return: the two "go verify"
                            // cases and unexpected HTTP codes. It leaves the header in the
                            // unverified layout.
                            greatrandnomethod();
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
                            statusText.setText("");
                            greatrandnomethod();
                        }
                    });
        } else {
            // With no connection no request is sent, but the stored ID is still shown through
            // greatrandnomethod.
            ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
            greatrandnomethod();
        }
    }

    /**
     * Verified layout: shows the ID in typeText and hides oneTypeText and the login prompt. All of
     * this happens only when a randNo is stored; nameText is made visible in every case.
     */
    private void greatphoneandrandnomethod() {
        if (!TextUtils.isEmpty((String) SPUtils.get(getActivity(), "randNo", ""))) {
            infoLayout.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
            oneTypeText.setVisibility(View.GONE);
            typeText.setVisibility(View.VISIBLE);
            typeText.setText("ID：" + (String) SPUtils.get(getActivity(), "randNo", ""));
        }
        nameText.setVisibility(View.VISIBLE);
    }

    /**
     * Unverified layout, the mirror of greatphoneandrandnomethod: hides the name and shows the ID
     * in oneTypeText. An empty randNo leaves the info area and login prompt unchanged.
     */
    private void greatrandnomethod() {
        nameText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty((String) SPUtils.get(getActivity(), "randNo", ""))) {
            infoLayout.setVisibility(View.VISIBLE);
            loginText.setVisibility(View.GONE);
            typeText.setVisibility(View.GONE);
            oneTypeText.setVisibility(View.VISIBLE);
            oneTypeText.setText("ID：" + (String) SPUtils.get(getActivity(), "randNo", ""));
        }
    }

    /**
     * Chooses how the header is refreshed from the stored isLogin flag. Logged in with a
     * customerId calls getStuas. Logged in without one leaves the header untouched. Logged out
     * shows the "login/register" prompt. The feature-config request runs in all three cases.
     */
    private void initdata() {
        if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
            if (!TextUtils.isEmpty((String) SPUtils.get(getActivity(), "customerId", ""))) {
                getStuas();
            }
        } else {
            loginText.setVisibility(View.VISIBLE);
            loginText.setText("登录/注册");
            statusText.setText("");
            infoLayout.setVisibility(View.GONE);
            // The login area's listener is attached only here, on the logged-out path; initview
            // does not set it, and it stays attached after a later login.
            loginLayout.setOnClickListener(clickListener);
            authenticationLayout.setVisibility(View.GONE);
        }
        getViewVisibility();
    }

    /**
     * Looks up the header views and rows in rootView and gives twelve of the rows the shared
     * listener; loginLayout is excluded and is wired in initdata.
     */
    private void initview() {
        nameText = rootView.findViewById(R.id.fragment_my_tvname);
        typeText = rootView.findViewById(R.id.fragment_my_tvtype);
        loginText = rootView.findViewById(R.id.fragment_my_tvlogin);
        hintText = rootView.findViewById(R.id.fragment_my_tvhint);
        statusText = rootView.findViewById(R.id.fragment_my_tvsstatus);
        oneTypeText = rootView.findViewById(R.id.fragment_my_tvonetype);
        certificationLayout = rootView.findViewById(R.id.rl1);
        walletLayout = rootView.findViewById(R.id.rl2);
        contactLayout = rootView.findViewById(R.id.rl4);
        loginLayout = rootView.findViewById(R.id.rl_weidenglu);
        caseLayout = rootView.findViewById(R.id.rl5);
        helpLayout = rootView.findViewById(R.id.rl_help_instructions);
        inviteLayout = rootView.findViewById(R.id.rl6);
        legalAdviceLayout = rootView.findViewById(R.id.rl8);
        infoLayout = rootView.findViewById(R.id.ll);
        settingLayout = rootView.findViewById(R.id.fragment_my_tvsetting);
        authenticationLayout = rootView.findViewById(R.id.fragment_my_shiming);
        exchangeLayout = rootView.findViewById(R.id.rl7);
        rechargeLayout = rootView.findViewById(R.id.rl_account);

        // A single listener instance for every row, so onMultiClick tells the rows apart by view
        // ID.
        clickListener = new NoDoubleClickListener(this);
        certificationLayout.setOnClickListener(clickListener);
        walletLayout.setOnClickListener(clickListener);
        contactLayout.setOnClickListener(clickListener);
        caseLayout.setOnClickListener(clickListener);
        helpLayout.setOnClickListener(clickListener);
        inviteLayout.setOnClickListener(clickListener);
        legalAdviceLayout.setOnClickListener(clickListener);
        settingLayout.setOnClickListener(clickListener);
        infoLayout.setOnClickListener(clickListener);
        authenticationLayout.setOnClickListener(clickListener);
        exchangeLayout.setOnClickListener(clickListener);
        rechargeLayout.setOnClickListener(clickListener);
    }

    /**
     * Fetches the public feature config from "/customer/getConfig" (no token is sent) and shows or
     * hides the exchange and invite rows. A reply code of "0001" means success. Any error, empty
     * list or offline state hides both rows.
     */
    public void getViewVisibility() {
        if (NetWorkUtil.isNetworkConnected(getActivity())) {
            OkGo.<String>get(UrlConfig.baseROOT + "/customer/getConfig")
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("返回正确结果", "/customer/getConfig" + response.body());
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            String code = jsonObject.getString("code");
                            if (code.equals("0001")) {
                                // The "model" field is parsed into FUNCTIONMODEL entries; a status
                                // of 1 means the feature is shown.
                                List<FUNCTIONMODEL> RicesLists = JSONObject.parseArray(jsonObject.getString("model"), FUNCTIONMODEL.class);
                                if (RicesLists.size() > 0) {
                                    // Only the first entry's functionId is read, and it decides
                                    // the order. 1 means index 0 is exchange and index 1 is
                                    // invite; 2 means the reverse. Example:
                                    // [{functionId:2,status:1},{functionId:1,status:0}] shows
                                    // invite and hides exchange.
                                    if (RicesLists.get(0).getFunctionId() == 1) {
                                        if (RicesLists.get(0).getStatus() == 1) {
                                            exchangeLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            exchangeLayout.setVisibility(View.GONE);
                                        }
                                        // Both branches also read index 1, so they rely on the
                                        // model array holding at least two entries.
                                        if (RicesLists.get(1).getStatus() == 1) {
                                            inviteLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            inviteLayout.setVisibility(View.GONE);
                                        }
                                    } else if (RicesLists.get(0).getFunctionId() == 2) {
                                        if (RicesLists.get(0).getStatus() == 1) {
                                            inviteLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            inviteLayout.setVisibility(View.GONE);
                                        }
                                        if (RicesLists.get(1).getStatus() == 1) {
                                            exchangeLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            exchangeLayout.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // An empty model list hides both rows, just as a non-"0001"
                                    // code does.
                                    exchangeLayout.setVisibility(View.GONE);
                                    inviteLayout.setVisibility(View.GONE);
                                }
                            } else {
                                exchangeLayout.setVisibility(View.GONE);
                                inviteLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            // On a failed request both optional rows are hidden, so features are
                            // shown only after the server confirms them.
                            super.onError(response);
                            ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
                            exchangeLayout.setVisibility(View.GONE);
                            inviteLayout.setVisibility(View.GONE);
                        }
                    });
        } else {
            ToastUtil.makeLongText(getActivity(), "网络异常,请稍后重试!");
            exchangeLayout.setVisibility(View.GONE);
            inviteLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Handles the return from the enterprise verification screen started in onMultiClick.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE_ENTERPRISE_AUTHENTICATION:
                // -1 is Activity.RESULT_OK; on success the whole hosting activity is finished, not
                // just this fragment.
                if (resultCode == -1) {
                    getActivity().finish();
                }
                break;

            default:
                break;

        }
    }

    /**
     * Click router for every row, called through NoDoubleClickListener. appStatus is reread from
     * SPUtils on each tap, defaulting to "0", so it always reflects the latest getStuas result.
     * Most rows that need an account send logged-out users to OnceLoginActivity.
     */
    @Override
    public void onMultiClick(View view) {
        appStatus = (String) SPUtils.get(getActivity(), "appStatus", "0");
        Intent intent;
        switch (view.getId()) {
            // Logged-out header area: changestartintent is called with "my" before the login
            // screen starts, as on most login redirects here.
            case R.id.rl_weidenglu:
                Tools.changestartintent(getActivity(), "my");
                intent = new Intent(getActivity(), OnceLoginActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_login");
                break;
            // Certification row. When logged in, "0", "4" and "5" open real-name verification, "1"
            // and "2" open the profile, and "3" opens enterprise verification for a result. Any
            // other code opens nothing, but the analytics event is still sent.
            case R.id.rl1:
                if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
                    /** 实名认证 */
                    if (appStatus.equals("0") || appStatus.equals("4") || appStatus.equals("5")) {
                        // Sets ISTRUEREDEVRNLOS before the real-name screen starts, for the "0",
                        // "4" and "5" codes.
                        SPUtils.put(getActivity(), "ISTRUEREDEVRNLOS", true);
                        if (appStatus.equals("4")) {
                            // For a failed enterprise review, "enterpriseauthen" is posted 100 ms
                            // later on a Handler bound to the clicking thread's looper, so it
                            // fires after startActivity below has been called.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new LoginSuccessdEvent("enterpriseauthen"));
                                }
                            }, 100);
                        }
                        Tools.changestartintent(getActivity(), "my");
                        intent = new Intent(getActivity(), RealnameAuthenticationActivity.class);
                        startActivity(intent);
                    } else if (appStatus.equals("1") || appStatus.equals("2")) {
                        Tools.changestartintent(getActivity(), "my");
                        Intent intentT = new Intent(getActivity(), PersonalDataActivity.class);
                        startActivity(intentT);
                    } else if (appStatus.equals("3")) {
                        /** 企业认证 */
                        Tools.changestartintent(getActivity(), "my");
                        // Started for a result so that onActivityResult can finish the host
                        // activity when verification succeeds.
                        startActivityForResult(new Intent(getActivity(), EnterpriseauthenticationActiivty.class), REQUEST_CODE_ENTERPRISE_AUTHENTICATION);
                    }
                } else {
                    Tools.changestartintent(getActivity(), "my");
                    intent = new Intent(getActivity(), OnceLoginActivity.class);
                    startActivity(intent);
                }
                // Recorded on every path of this case, including logged-out taps and unmatched
                // codes.
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_certification");
                break;
            // Wallet row: the analytics event is sent only on the logged-in path.
            case R.id.rl2:
                if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
                    intent = new Intent(getActivity(), AccountActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet");
                } else {
                    Tools.changestartintent(getActivity(), "my");
                    intent = new Intent(getActivity(), OnceLoginActivity.class);
                    startActivity(intent);
                }
                break;

            // Contact and case rows need no login.
            case R.id.rl4:
                intent = new Intent(getActivity(), ContactusActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_contact");
                break;
            case R.id.rl5:
                intent = new Intent(getActivity(), JudicialCaseActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_case");
                break;
            // Help opens a web view; the "name" and "url" extras carry the page title and the
            // address built from UrlConfig.baseROOT.
            case R.id.rl_help_instructions:
                intent = new Intent(getActivity(), MyWebViewActivity.class);
                intent.putExtra("name", "使用说明");
                intent.putExtra("url", UrlConfig.baseROOT + "/m/use-android.html");
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_setting_instructions");
                break;
            // Invite row: only the target activity depends on login, so one startActivity call and
            // the analytics event serve both paths.
            case R.id.rl6:
                if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
                    intent = new Intent(getActivity(), InvitingFriendsActivity.class);
                } else {
                    Tools.changestartintent(getActivity(), "my");
                    intent = new Intent(getActivity(), OnceLoginActivity.class);
                }
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_invite");
                break;
            // Legal advice uses YiLvWebViewActivity with the same name/url extras as the other web
            // pages.
            case R.id.rl8:
                intent = new Intent(getActivity(), YiLvWebViewActivity.class);
                intent.putExtra("name", "法律咨询");
                intent.putExtra("url", UrlConfig.baseROOT + "/m/legal-advice.html");
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_legal");
                break;
            // Logged-in info area opens account details; its listener was attached in initview.
            case R.id.ll:
                if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
                    intent = new Intent(getActivity(), AccountinformationActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(MyApplication.getContext(), "mine_information");
                } else {
                    Tools.changestartintent(getActivity(), "my");
                    intent = new Intent(getActivity(), OnceLoginActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.fragment_my_tvsetting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_setting");
                break;
            // Verification banner: same handling as the certification row for "0", "4" and "5",
            // but every other code does nothing and no analytics event is sent.
            case R.id.fragment_my_shiming:
                if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
                    /*跳去实名认证必须登录*/
                    if (appStatus.equals("0") || appStatus.equals("4") || appStatus.equals("5")) {
                        SPUtils.put(getActivity(), "ISTRUEREDEVRNLOS", true);
                        if (appStatus.equals("4")) {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new LoginSuccessdEvent("enterpriseauthen"));
                                }
                            }, 100);
                        }
                        Tools.changestartintent(getActivity(), "my");
                        intent = new Intent(getActivity(), RealnameAuthenticationActivity.class);
                        startActivity(intent);
                    }
                } else {
                    Tools.changestartintent(getActivity(), "my");
                    intent = new Intent(getActivity(), OnceLoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Exchange-code row opens a web page when logged in; it sends no analytics event.
            case R.id.rl7:
                if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
                    intent = new Intent(getActivity(), MyWebViewActivity.class);
                    intent.putExtra("name", "兑换码");
                    intent.putExtra("url", UrlConfig.baseROOT + "/m/exchangeCode.html");
                    startActivity(intent);
                } else {
                    intent = new Intent(getActivity(), OnceLoginActivity.class);
                    startActivity(intent);
                }
                break;
            // Recharge row; the analytics event is sent only when logged in.
            case R.id.rl_account:
                if ((boolean) SPUtils.get(getActivity(), "isLogin", false)) {
                    intent = new Intent(getActivity(), InvestMoneyActivity.class);
                    startActivity(intent);
                    MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet_recharge");
                } else {
                    Tools.changestartintent(getActivity(), "my");
                    intent = new Intent(getActivity(), OnceLoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Runs on every resume and on a "mystuats" event: sets the hint from FRISTJUDICIALPRECEDENT
     * (shown until that flag is true), then calls initdata, so each resume issues fresh status and
     * config requests.
     */
    @Override
    public void onResume() {
        super.onResume();
        if ((boolean) SPUtils.get(getActivity(), "FRISTJUDICIALPRECEDENT", false)) {
            hintText.setVisibility(View.GONE);
        } else {
            hintText.setVisibility(View.VISIBLE);
        }
        initdata();
    }

}
