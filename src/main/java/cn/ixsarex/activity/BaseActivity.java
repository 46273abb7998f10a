/*
 * Base activity that the app's screens extend: it supplies title-bar setters, runtime permission
 * requests, three independent loading dialogs, logout helpers, signed and plain HTTP requests
 * through OkGo, and a mock-location check. onCreate registers the activity with MyApplication and
 * prepares the location manager; every onPostResume then runs the mock-location check and shows a
 * blocking dialog while mocking looks possible. Request methods report back through CallBack. A
 * frozen account or a "401" code also closes all three wait dialogs and clears the stored login
 * preferences. Screens get permission answers by overriding throwPermissionResults. onDestroy
 * closes the dialogs and unregisters the activity.
 */
package cn.ixsarex.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.HttpShotConnector;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.LoadingAlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class BaseActivity extends AppCompatActivity {

    /**
     * 测试定位提供者是否处于已添加状态
     */
    boolean mockProvidersActive = true;
    /**
     * Obtained in initService from onCreate, so it and mockProviders are null until then;
     * isAllowMockLocation and stopMockLocation depend on both.
     */
    private LocationManager locationManager = null;
    /**
     * 检测是否启动虚拟位置的提供者列表
     */
    private List<String> mockProviders = null;
    /**
     * Holds at most one mock-location warning; any earlier one is cancelled before a new one is
     * built, and onDestroy cancels it.
     */
    AlertDialog mockLocationDialog = null;
    /**
     * Each wait dialog field is shown by its own show method and dismissed by its own dismiss
     * method, and each one shown is closed by a timer after 60 seconds if nothing closes it
     * sooner.
     */
    LoadingAlertDialog waitDialog = null;
    LoadingAlertDialog waitBindDialog = null;
    LoadingAlertDialog waitTwoDialog = null;


    /**
     * 虚拟位置检测
     */
    private void checkVirtuallocation() {
        // Runs on every onPostResume, so the warning returns each time the user comes back to the
        // screen while mocking is still possible.
        if (isAllowMockLocation()) {
            if (mockLocationDialog != null) {
                mockLocationDialog.cancel();
            }
            mockLocationDialog = new AlertDialog.Builder(this).create();
            // The dialog is shown first and its window content is then replaced by the custom
            // layout, so the title, message and buttons are looked up on that window rather than
            // on the activity.
            mockLocationDialog.show();
            // Back and outside taps do not close the warning; only the cancel button or a later
            // check can.
            mockLocationDialog.setCancelable(false);
            mockLocationDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
            TextView mTitleView = mockLocationDialog.getWindow().findViewById(R.id.alert_title);
            mTitleView.setText("提示");
            TextView mMessageView = mockLocationDialog.getWindow().findViewById(R.id.alert_content);
            mMessageView.setText("定位失败，需要关闭【允许模拟位置】功能后才能使用本功能。");
            View clear_signbtn = mockLocationDialog.getWindow().findViewById(R.id.dialog_confirm);
            // The confirm button opens the system developer settings, where the mock-location
            // option is switched off; the dialog stays up until the next resume re-checks.
            clear_signbtn.setOnClickListener(v -> startActivity(new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)));
            View btn_submit_lost = mockLocationDialog.getWindow().findViewById(R.id.dialog_cancel);
            btn_submit_lost.setOnClickListener(view -> mockLocationDialog.cancel());
        } else {
            // When mocking is no longer detected, a warning left from an earlier resume is closed
            // here.
            if (mockLocationDialog != null) {
                mockLocationDialog.cancel();
            }
        }
    }

    /**
     * 检测是否存在虚拟位置信息
     *
     * @return true 允许虚拟位置 false 不允许
     */
    public boolean isAllowMockLocation() {
        // On API 22 and below the secure ALLOW_MOCK_LOCATION setting decides: 0 means mocking is
        // off and the check ends with false. Newer versions skip this shortcut and test by
        // registering a test provider.
        if ((Settings.Secure.getInt(getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 0)
                && (Build.VERSION.SDK_INT <= 22)) {
            return false;
        }

        boolean canMockPosition = true;
        // Only when no test provider is active is a registration tried; if mockProvidersActive is
        // already true, the method returns true straight away.
        if (canMockPosition && !mockProvidersActive) {
            canMockPosition = false;
            try {
                // mockProviders holds only the GPS provider name, so this loop runs once.
                for (String provider : mockProviders) {
                    LocationProvider location = locationManager.getProvider(provider);
                    // When the real provider exists, its own properties are copied into the test
                    // provider so it looks the same.
                    if (location != null) {
                        locationManager.addTestProvider(location.getName(), location.requiresNetwork(),
                                location.requiresSatellite(), location.requiresCell(), location.hasMonetaryCost(),
                                location.supportsAltitude(), location.supportsSpeed(), location.supportsBearing(),
                                location.getPowerRequirement(), location.getAccuracy());
                    } else if (provider.equals(LocationManager.GPS_PROVIDER)) {
                        // Without a real provider, fixed properties are used: GPS needs network
                        // and satellite, supports altitude, speed and bearing, high power and fine
                        // accuracy.
                        locationManager.addTestProvider(provider, true, true, false, false, true, true, true, Criteria.POWER_HIGH,
                                Criteria.ACCURACY_FINE);
                    } else if (provider.equals(LocationManager.NETWORK_PROVIDER)) {
                        locationManager.addTestProvider(provider, true, false, true, false, false, false, false, Criteria.POWER_LOW,
                                Criteria.ACCURACY_FINE);
                    } else {
                        locationManager.addTestProvider(provider, false, false, false, false, true, true, true, Criteria.POWER_LOW,
                                Criteria.ACCURACY_FINE);
                    }
                    // A newly added test provider is enabled and marked AVAILABLE, stamped with
                    // the current time.
                    locationManager.setTestProviderEnabled(provider, true);
                    locationManager.setTestProviderStatus(provider, LocationProvider.AVAILABLE, null, System.currentTimeMillis());
                }
                // Reaching here means registration succeeded, which is read as proof that this app
                // may mock locations; the flag makes later calls return true without registering
                // again.
                mockProvidersActive = true;
                canMockPosition = true;
            } catch (SecurityException e) {

            }


            // A SecurityException leaves canMockPosition false; stopMockLocation then only removes
            // providers if mockProvidersActive was set.
            if (!canMockPosition) {
                stopMockLocation();
            }
        }
        return canMockPosition;
    }

    /**
     * 停止模拟定位
     */
    public void stopMockLocation() {
        // Does nothing unless providers are marked active; afterwards the flag is false, so the
        // next isAllowMockLocation call tries registering again.
        if (mockProvidersActive) {
            for (String provider : mockProviders) {
                try {
                    // Each removal is tried separately, so one failing provider does not stop the
                    // others, and the error is dropped.
                    locationManager.removeTestProvider(provider);
                } catch (Exception e) {

                }
            }
            mockProvidersActive = false;
        }
    }

    private void initService(Context context) {

        // Only the GPS provider is checked; adding another name here makes both registration and
        // removal cover it.
        mockProviders = new ArrayList<>();
        mockProviders.add(LocationManager.GPS_PROVIDER);

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // mockProvidersActive starts as true, so this first call runs the removal loop and leaves
        // the flag false, which is what lets the first check attempt a registration.
        stopMockLocation();

    }

    private void initView() {
        initService(this);
    }

    public void setTitlename(String name) {
        // The title-bar setters need the current content view to contain these ids; otherwise
        // findViewById returns null and the call throws.
        TextView t_name = findViewById(R.id.title_name);
        t_name.setText(name);
    }

    public void setTitleright(String name) {
        TextView t_right = findViewById(R.id.title_right);
        t_right.setVisibility(View.VISIBLE);
        t_right.setText(name);
    }

    public void setTitleright(String name, NoDoubleClickListener listener) {
        TextView t_right = findViewById(R.id.title_right);
        t_right.setVisibility(View.VISIBLE);
        t_right.setText(name);
        // The click listener goes on the head_ll_right container, not on the text, so the whole
        // right area reacts.
        View li_right = findViewById(R.id.head_ll_right);
        li_right.setOnClickListener(listener);
    }

    public void setTitlerightimg(int img) {
        ImageView t_right = findViewById(R.id.title_right_image);
        t_right.setVisibility(View.VISIBLE);
        t_right.setImageResource(img);
    }

    public void setTitlerightimgWithListener(int img, View.OnClickListener listener) {
        ImageView t_right = findViewById(R.id.title_right_image);
        t_right.setVisibility(View.VISIBLE);
        t_right.setImageResource(img);
        t_right.setOnClickListener(listener);
    }

    public void setTitleLeftimg(int img) {
        // The left icon uses the register_iv_back view and is made visible, since the layout may
        // hide it.
        ImageView t_right = findViewById(R.id.register_iv_back);
        t_right.setVisibility(View.VISIBLE);
        t_right.setImageResource(img);
    }

    public void setTitleLeftimg(int img, View.OnClickListener listener) {
        // The listener is attached after the image is set, to the same register_iv_back view.
        setTitleLeftimg(img);
        findViewById(R.id.register_iv_back).setOnClickListener(listener);
    }

    private static final int REQUEST_PERMISSIONS = 0x7A5;

    /**
     * 自定义方法请求权限: asks for the permissions in the list; each answer comes back through
     * throwPermissionResults. Below Android M nothing is asked and "Below_VERSION_M" is reported.
     */
    public void requestPermission(List<String> permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            throwPermissionResults("Below_VERSION_M", true);
        } else if (!permissions.isEmpty()) {
            // On Android M and later an empty list sends no request, so throwPermissionResults is
            // never called for it.
            androidx.core.app.ActivityCompat.requestPermissions(this, permissions.toArray(new String[0]), REQUEST_PERMISSIONS);
        }
    }

    /**
     * One answer to requestPermission: the permission and whether it was granted, or "Unknown_result" when the
     * answer could not be read. Screens that ask override it.
     */
    public void throwPermissionResults(String result, boolean granted) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to requests made with other codes, such as by subclasses, are left to the
        // superclass call above.
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        // An empty answer or arrays of different lengths cannot be paired, so a single failure
        // report is sent instead.
        if (permissions.length == 0 || grantResults.length != permissions.length) {
            throwPermissionResults("Unknown_result", false);
            return;
        }
        // Each permission is reported on its own: for ["CAMERA", "RECORD_AUDIO"] with results
        // [GRANTED, DENIED] the override gets ("CAMERA", true) then ("RECORD_AUDIO", false).
        for (int i = 0; i < permissions.length; i++) {
            throwPermissionResults(permissions[i], grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED);
        }
    }

    public void close(View view) {
        // The View parameter lets layouts use this as a click handler for a back button.
        finish();
    }

    public void showWaitDialog(final Context context, final String waitStr) {
        // The old dialog is copied to a local before the field is replaced, so the posted dismiss
        // closes the old dialog and not the new one.
        final LoadingAlertDialog previousDialog = waitDialog;
        if (null != previousDialog) {
            runOnUiThread(() -> previousDialog.dialogdimss());
        }
        waitDialog = new LoadingAlertDialog(context, waitStr);
        // A newly built dialog reports not showing, so this branch normally always shows it.
        if (!waitDialog.dialogshowing()) {
            runOnUiThread(() -> {
                waitDialog.show();
                // TimerTask runs on a background thread; dismissWaitDialog posts to the UI thread
                // itself. When it fires after 60000 ms (60 s) it closes whatever waitDialog holds
                // at that moment, then cancels its timer thread.
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissWaitDialog();
                        timer.cancel();
                    }
                }, 60000);
            });
        }
    }

    public void showWaitBindTDialog(final String waitStr, final Context context) {
        // Dismissing, replacing and showing all happen in one UI-thread block, so this method may
        // be called from any thread.
        runOnUiThread(() -> {
            if (null != waitBindDialog) {
                waitBindDialog.dialogdimss();
            }
            waitBindDialog = new LoadingAlertDialog(context, waitStr);
            if (!waitBindDialog.dialogshowing()) {
                waitBindDialog.show();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissWaitwobindDialog();
                        timer.cancel();
                    }
                }, 60000);
            }
        });


    }

    public void showWaitTDialog(final String waitStr, final Context context) {
        // The field is replaced without closing the previous dialog; dismissWaitwoTwoDialog only
        // reaches the newest one.
        waitTwoDialog = new LoadingAlertDialog(context, waitStr);
        if (!waitTwoDialog.dialogshowing()) {
            runOnUiThread(() -> {
                waitTwoDialog.show();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        dismissWaitwoTwoDialog();
                        timer.cancel();
                    }
                }, 60000);
            });
        }
    }

    public void dismissWaitDialog() {
        if (null != waitDialog) {
            // Dismissal is posted to the UI thread so the 60-second timers, which run on
            // background threads, can call it.
            runOnUiThread(() -> waitDialog.dialogdimss());
        }
    }

    public void dismissWaitwobindDialog() {
        runOnUiThread(() -> {
            if (null != waitBindDialog) {
                waitBindDialog.dialogdimss();
            }
        });
    }

    public void dismissWaitwoTwoDialog() {
        if (null != waitTwoDialog) {
            runOnUiThread(() -> waitTwoDialog.dialogdimss());
        }
    }

    public void exitmethod(Context context) {
        //重新进入登录界面
        startActivity(new Intent(context, OnceLoginActivity.class));
        // After starting the login screen, the start target is set to "home" and the token and
        // login flags are reset; the current activity is not finished here.
        Tools.changestartintent(context, "home");
        SPUtils.put(context, "access_token", "");
        SPUtils.put(context, "isLogin", false);
        SPUtils.put(context, "ISTRUEACCOUNTREDEVENLOES", true);
        SPUtils.put(context, "FISRSTPHONETYPE", false);
        SPUtils.put(context, "FRISTEEVIDENCE", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration with MyApplication is undone in onDestroy.
        MyApplication.getInstance().addActivity(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The mock-location check runs in onPostResume, after the activity has fully resumed, so
        // the dialog can be shown over it.
        checkVirtuallocation();
    }

    /**
     * 屏幕点击空白处隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // Touches not consumed by a view hide the soft keyboard; with no focused view
            // getCurrentFocus is null, the exception is caught and the touch is reported as not
            // handled.
            return ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onDestroy() {
        // All dialogs are closed before the activity is removed from MyApplication and torn down.
        if (null != mockLocationDialog) {
            mockLocationDialog.cancel();
        }
        dismissWaitDialog();
        dismissWaitwobindDialog();
        dismissWaitwoTwoDialog();
        MyApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * interface回调
     */
    public interface CallBack {
        /**
         * For most requests result is the raw response body; RequestPostUrl may pass a decrypted
         * data field, and the verify-code requests pass only the HTTP status as text, such as
         * "200".
         */
        void onSuccess(String result);

        void onError(String error);
    }

    /**
     * Post请求方法
     */
    public void RequestPostUrl(final Context context, String BaseUrl, TreeMap<String, Object> data, final String Url,
                               final CallBack callBacks) {

        // Without a network the callback gets onError right away and no request is made.
        if (NetWorkUtil.isNetworkConnected(context)) {
            // The caller's TreeMap is changed in place: timestamp, version, stored lat and lng
            // (default "0.0"), system type, device model and device id are added to it.
            data.put("timestamp", FileUtils.getTime());
            data.put("versionCode", Tools.getVersionCode(context));
            data.put("lat", (String) SPUtils.get(context, "lat", "0.0"));
            data.put("lng", (String) SPUtils.get(context, "lng", "0.0"));
            data.put("systemType", Tools.systemType);
            data.put("deviceModel", Tools.phoneModel());
            data.put("deviceId", Tools.getIMEI(context));
            // The signature is computed from the map before "sign" is added, so it covers every
            // other field; the TreeMap gives the same key order for the same fields. The signed
            // map, including "sign", is then turned into the JSON body.
            String sign = HttpShotConnector.getHSAHMD5(data);
            data.put("sign", sign);
            String params = HttpShotConnector.getHASHAES(data);
            Log.e("数据" + Url, params);
            Log.e("数据" + Url + "sign", sign);

            // The stored token is sent as a bearer header; when it is empty the header is just
            // "bearer ".
            OkGo.<String>post(BaseUrl + Url).tag(this).upJson(params).headers("Authorization",
                    "bearer " + SPUtils.get(context, "access_token", "")).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {

                            // An empty body is reported as a network error.
                            if (!TextUtils.isEmpty(response.body())) {
                                JSONObject jsonobject = JSON.parseObject(response.body());
                                String datas;
                                // A response with a code field is passed on as raw text; one
                                // without a code field is expected to carry a data field that is
                                // decrypted.
                                if (!TextUtils.isEmpty(jsonobject.getString("code"))) {

                                    // 账号被冻结情况
                                    if (jsonobject.getString("code").equals("freeze001")) {
                                        dismissWaitDialog();
                                        dismissWaitwobindDialog();
                                        dismissWaitwoTwoDialog();
                                        ToastUtil.makeShortText(context, "该帐号已被冻结,请联系客服！");

                                        // A frozen account closes the dialogs, shows a toast and,
                                        // except on the login request, logs out and opens the
                                        // login screen; the activity is then finished and the
                                        // callback gets no answer.
                                        if (!Url.equals("/customer/login")) {
                                            exitmethod(context);
                                        }

                                        if (Url.equals("/customer/redPacket") && Url.equals("/customer/login")) {
                                            return;
                                        }
                                        finish();
                                        // token过期从新登录
                                    } else if (jsonobject.getString("code").equals("401")) {

                                        // On 401 the wait dialogs are closed, the stored token and
                                        // flags are cleared, and the caller is told through onError.
                                        dismissWaitDialog();
                                        dismissWaitwobindDialog();
                                        dismissWaitwoTwoDialog();
                                        loginOutMethod(context);
                                        callBacks.onError("网络异常,请稍后重试!");
                                        // 这里需要登录
                                    } else {
                                        // Both branches pass the raw body, so callers must read
                                        // code themselves to tell success from a business error.
                                        if (jsonobject.getString("code").equals("200")) {
                                            datas = response.body();
                                            callBacks.onSuccess(datas);
                                        } else {
                                            datas = response.body();
                                            callBacks.onSuccess(datas);
                                        }
                                    }

                                } else {

                                    // The data field is decrypted with HttpShotConnector and the
                                    // plain text goes to onSuccess.
                                    if (!TextUtils.isEmpty(jsonobject.getString("data"))) {
                                        String getdecryptStr = HttpShotConnector
                                                .getdecryptStr(jsonobject.getString("data"));

                                        datas = getdecryptStr;

                                        // 正确结果
                                        Log.e("返回正确结果", Url + datas);
                                        callBacks.onSuccess(datas);

                                    } else {
                                        // A body with neither a code nor a data field is treated
                                        // as a failure.
                                        callBacks.onError("网络异常,请稍后重试!");
                                    }

                                }
                            } else {
                                // An empty body gets the same message as a transport failure.
                                callBacks.onError("网络异常,请稍后重试!");
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            Log.e("返回错误结果", "报错" + Url);
                            // Transport and HTTP errors all reach the caller as the same generic
                            // message.
                            callBacks.onError("网络异常,请稍后重试!");
                        }

                    });
        } else {
            // Same message when offline, so callers cannot tell it from a server failure.
            callBacks.onError("网络异常,请稍后重试!");
        }
    }

    public void RequestGetSendCodeUrl(final Context context, String username, String operateType, String negotiate,
                                      final CallBack callBacks) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            // Sends form fields to newCenterBaseUrl() + "api/sendMsg" without a token; spaces are
            // removed from the login name by Tools.Deletespace first.
            OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/sendMsg").tag(this)
                    .params("loginName", Tools.Deletespace(username), new boolean[0])
                    .params("signupType", operateType, new boolean[0])
                    .params("nvc", negotiate, new boolean[0]).execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("返回正确结果", response.body());
                            // The body is parsed as JSON without an empty check; freeze and 401
                            // codes are handled the same way as in RequestPostUrl.
                            JSONObject jsonobject = JSON.parseObject(response.body());
                            if (!TextUtils.isEmpty(jsonobject.getString("code"))) {

                                // 账号被冻结情况
                                if (jsonobject.getString("code").equals("freeze001")) {
                                    dismissWaitDialog();
                                    dismissWaitwobindDialog();
                                    dismissWaitwoTwoDialog();
                                    ToastUtil.makeShortText(context, "该帐号已被冻结,请联系客服！");
                                    // On a frozen account this logs out and opens the login screen
                                    // but sends nothing to the callback and does not finish the
                                    // activity.
                                    exitmethod(context);
                                    // token过期从新登录
                                } else if (jsonobject.getString("code").equals("401")) {
                                    dismissWaitDialog();
                                    dismissWaitwobindDialog();
                                    dismissWaitwoTwoDialog();
                                    loginOutMethod(context);
                                    callBacks.onError("网络异常,请稍后重试!");
                                    // 这里需要登录
                                } else {
                                    if (jsonobject.getString("code").equals("200")) {
                                        callBacks.onSuccess(response.body());

                                    } else {

                                        callBacks.onSuccess(response.body());
                                    }
                                }

                            } else {
                                // A body without a code field is also passed on as success.
                                callBacks.onSuccess(response.body());
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            callBacks.onError("网络异常,请稍后重试!");
                        }
                    });
        } else {
            callBacks.onError("网络异常,请稍后重试!");
        }
    }

    public void RequestGetVerificationcodeUrl(Context context, String username, String code,
                                              final CallBack callBacks) {
        // Post函数的封装 进行请求 并进行相关回调
        if (NetWorkUtil.isNetworkConnected(context)) {
            // Posts the login name and code to api/verifyCode without a token.
            OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/verifyCode").tag(this)
                    .params("loginName", Tools.Deletespace(username), new boolean[0]).params("code", code, new boolean[0])

                    .execute(new StringCallback() {
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            callBacks.onError("网络异常,请稍后重试!");
                        }

                        @Override
                        public void onSuccess(Response<String> response) {
                            // 正确结果
                            Log.e("返回正确结果", "api/verifyCode" + response.body() + response.code());
                            // Only the HTTP status is passed on, as text, for example 200 becomes
                            // "200"; the body is just logged.
                            callBacks.onSuccess(response.code() + "");
                        }
                    });
        } else {
            callBacks.onError("网络异常,请稍后重试!");
        }

    }

    /**
     * 用户token 发送短信
     */
    public void RequestTokenSendCodeUrl(Context context, String username, String operateType, String negotiate,
                                        final CallBack callBacks) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            // Same request as RequestGetSendCodeUrl, with the stored token added as a bearer
            // header.
            OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/sendMsg").tag(this)
                    .params("loginName", Tools.Deletespace(username), new boolean[0])
                    .params("signupType", operateType, new boolean[0])
                    .params("nvc", negotiate, new boolean[0])

                    .headers("Authorization", "bearer " + SPUtils.get(context, "access_token", ""))

                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            Log.e("返回正确结果", response.body());
                            JSONObject jsonobject = JSON.parseObject(response.body());

                            if (!TextUtils.isEmpty(jsonobject.getString("code"))) {

                                // 账号被冻结情况
                                if (jsonobject.getString("code").equals("freeze001")) {
                                    dismissWaitDialog();
                                    dismissWaitwobindDialog();
                                    dismissWaitwoTwoDialog();
                                    ToastUtil.makeShortText(context, "该帐号已被冻结,请联系客服！");
                                    exitmethod(context);
                                    // token过期从新登录
                                } else if (jsonobject.getString("code").equals("401")) {
                                    dismissWaitDialog();
                                    dismissWaitwobindDialog();
                                    dismissWaitwoTwoDialog();
                                    loginOutMethod(context);
                                    callBacks.onError("网络异常,请稍后重试!");
                                    // 这里需要登录
                                } else {
                                    if (jsonobject.getString("code").equals("200")) {

                                        callBacks.onSuccess(response.body());

                                    } else {

                                        callBacks.onSuccess(response.body());
                                    }
                                }
                            } else {
                                callBacks.onSuccess(response.body());
                            }

                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            callBacks.onError("网络异常,请稍后重试!");
                        }
                    });
        } else {
            callBacks.onError("网络异常,请稍后重试!");
        }

    }

    // 验证验证码
    public void RequestTokenVerificationcodeUrl(Context context, String username, String code,
                                                final CallBack callBacks) {
        // Post函数的封装 进行请求 并进行相关回调
        if (NetWorkUtil.isNetworkConnected(context)) {
            // Token-carrying variant of RequestGetVerificationcodeUrl; the result is again the
            // HTTP status as text.
            OkGo.<String>post(RestManager.sharedInstance().newCenterBaseUrl() + "api/verifyCode").tag(this)
                    .params("loginName", Tools.Deletespace(username), new boolean[0]).params("code", code, new boolean[0])
                    .headers("Authorization", "bearer " + SPUtils.get(context, "access_token", "")).execute(new StringCallback() {
                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            callBacks.onError("网络异常,请稍后重试!");
                        }

                        @Override
                        public void onSuccess(Response<String> response) {

                            // 正确结果
                            Log.e("返回正确结果", "api/verifyCode" + response.body() + response.code());
                            callBacks.onSuccess(response.code() + "");
                        }
                    });
        } else {
            callBacks.onError("网络异常,请稍后重试!");
        }

    }

    /**
     * Get用户校验请求方法
     */
    public void RequestGetCheckNameUrl(final Context context, String Value, final CallBack callBacks) {

        if (NetWorkUtil.isNetworkConnected(context)) {
            // GET to UrlConfig.baseROOT + "/customer/userCheck" with the trimmed login code and
            // the common device fields as query parameters; no signature is added.
            OkGo.<String>get(UrlConfig.baseROOT + "/customer/userCheck").tag(this)
                    .params("loginCode", Tools.Deletespace(Value), new boolean[0])
                    .params("versionCode", Tools.getVersionCode(context), new boolean[0])
                    .params("lat", (String) SPUtils.get(context, "lat", "0.0"), new boolean[0])
                    .params("lng", (String) SPUtils.get(context, "lng", "0.0"), new boolean[0])
                    .params("timestamp", FileUtils.getTime(), new boolean[0])
                    .params("systemType", Tools.systemType, new boolean[0])
                    .params("deviceModel", Tools.phoneModel(), new boolean[0])
                    .params("deviceId", Tools.getIMEI(context), new boolean[0]).headers("Authorization",
                    "bearer " + SPUtils.get(context, "access_token", ""))

                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // 正确结果
                            Log.e("返回正确结果", response.body());
                            // The body is passed on untouched; freeze and 401 codes are not
                            // checked here.
                            callBacks.onSuccess(response.body());
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            callBacks.onError("网络异常,请稍后重试!");
                        }
                    });
        } else {
            callBacks.onError("网络异常,请稍后重试!");
        }
    }

    /**
     * Get请求方法,检查账号冻结及登录状态
     */
    public void RequestGetIdentifyUrl(final Context context, String Url, final CallBack callBacks) {
        if (NetWorkUtil.isNetworkConnected(context)) {
            // GET to UrlConfig.baseROOT plus the given path, with the common device fields and the
            // bearer token.
            OkGo.<String>get(UrlConfig.baseROOT + Url).tag(this)
                    .params("versionCode", Tools.getVersionCode(context), new boolean[0])
                    .params("lat", (String) SPUtils.get(context, "lat", "0.0"), new boolean[0])
                    .params("lng", (String) SPUtils.get(context, "lng", "0.0"), new boolean[0])
                    .params("timestamp", FileUtils.getTime(), new boolean[0])
                    .params("systemType", Tools.systemType, new boolean[0])
                    .params("deviceModel", Tools.phoneModel(), new boolean[0])
                    .params("deviceId", Tools.getIMEI(context), new boolean[0]).headers("Authorization",
                    "bearer " + SPUtils.get(context, "access_token", ""))

                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            // 正确结果
                            Log.e("返回正确结果", response.body());
                            JSONObject jsonobject = JSON.parseObject(response.body());
                            // Freeze leads to logout and the login screen with no callback; 401
                            // clears the login state and calls onError; anything else, including a
                            // missing code, goes to onSuccess as raw text.
                            if (!TextUtils.isEmpty(jsonobject.getString("code"))) {

                                // 账号被冻结情况
                                if (jsonobject.getString("code").equals("freeze001")) {
                                    dismissWaitDialog();
                                    dismissWaitwobindDialog();
                                    dismissWaitwoTwoDialog();
                                    ToastUtil.makeShortText(context, "该帐号已被冻结,请联系客服！");
                                    exitmethod(context);
                                    // token过期从新登录
                                } else if (jsonobject.getString("code").equals("401")) {
                                    dismissWaitDialog();
                                    dismissWaitwobindDialog();
                                    dismissWaitwoTwoDialog();
                                    loginOutMethod(context);
                                    callBacks.onError("网络异常,请稍后重试!");
                                    // 这里需要登录
                                } else {
                                    callBacks.onSuccess(response.body());
                                }
                            } else {
                                callBacks.onSuccess(response.body());
                            }
                        }

                        @Override
                        public void onError(Response<String> response) {
                            super.onError(response);
                            callBacks.onError("网络异常,请稍后重试!");
                        }
                    });
        } else {
            callBacks.onError("网络异常,请稍后重试!");
        }
    }

    /*
     * 强制用户退出重新登录
     */
    public void loginOutMethod(Context context) {
        // Clears the same preference keys as exitmethod but opens no screen; callers decide what
        // to show next.
        SPUtils.put(context, "access_token", "");
        SPUtils.put(context, "isLogin", false);
        SPUtils.put(context, "ISTRUEACCOUNTREDEVENLOES", true);
        SPUtils.put(context, "FISRSTPHONETYPE", false);
        SPUtils.put(context, "FRISTEEVIDENCE", false);
    }

    /*固定字体缩放比例,不随系统设置变化*/

    @Override
    public Resources getResources() {
        // Font scale is pinned to 1 each time resources are requested, so text size ignores the
        // system setting.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();
            if (config != null) {
                float fontScale = 1;
                // With a system scale of 1.3 the first call sets 1 and updates the configuration;
                // later calls see 1 and skip the update.
                if (fontScale != config.fontScale) {
                    config.fontScale = fontScale;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }
        return res;
    }

}
