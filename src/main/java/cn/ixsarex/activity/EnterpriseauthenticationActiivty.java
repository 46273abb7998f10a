package cn.ixsarex.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.NetWorkUtil;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.view.ShowphonePop;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PutRequest;
import com.taldavo.tsa.R;

public class EnterpriseauthenticationActiivty extends BaseActivity implements NoDoubleClick{
    RelativeLayout cancelAuthenLayout;
    TextView contentText;
    CharSequence htmlContent;
    NoDoubleClickListener clickListener;
    /**
     * Permission set handed to PermissionsUtils when the customer-service call is requested.
     */
    String[] requiredPermissions = {Manifest.permission.CALL_PHONE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterpriseauthentication);
        StatusBarCompat.setStatusBarColor(EnterpriseauthenticationActiivty.this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    /**
     * Filled by the handler from the "enterprise" field of responseJson; responseJson is written
     * on the worker thread before message 100 is queued.
     */
    JSONObject enterpriseInfo = null;
    JSONObject responseJson = null;
    /**
     * Views and listeners are bound before the request starts so the handler can use
     * cancelAuthenLayout and contentText when the response arrives; without a connection only a
     * toast is shown and the content stays empty.
     */
    private void initdata() {
        cancelAuthenLayout = findViewById(R.id.cancel_authen);
        contentText = findViewById(R.id.activity_enterpriseauthentication_conten);
        setTitlename("实名认证");
        setTitleLeftimg(R.mipmap.cancel_icon);
        // One listener instance shared by all three clickable views routes their clicks to
        // onMultiClick.
        clickListener=new NoDoubleClickListener(this);
        setTitlerightimgWithListener(R.mipmap.kefu, clickListener);
        cancelAuthenLayout.setOnClickListener(clickListener);
        findViewById(R.id.rl_i_know).setOnClickListener(clickListener);
        if (NetWorkUtil.isNetworkConnected(EnterpriseauthenticationActiivty.this)) {
                    getdata();
        } else {
            ToastUtil.makeShortText(EnterpriseauthenticationActiivty.this, "网络异常,请稍后重试!");
        }
    }

    private void getdata() {
        GetRequest request = OkGo.get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/info").tag(this);
        // Token comes from SPUtils under "access_token" with "" as default, so a missing token
        // sends just "bearer ".
        request.headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""));
        request.execute(new StringCallback() {
            public void onSuccess(final Response<String> response) {
                // Status check and JSON parsing run on a separate thread and reach the UI only
                // through mHandler: 100 for HTTP 200, 102 for 401, and 103 for any other code or
                // any exception while parsing.
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            //请求返回结果
                            if (response.code() == 200){
                                responseJson = JSON.parseObject(response.body());
                                mHandler.sendEmptyMessage(100);
                            }
                            else if (response.code() == 401){
                                mHandler.sendEmptyMessage(102);
                            }else{
                                mHandler.sendEmptyMessage(103);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            mHandler.sendEmptyMessage(103);
                        }
                    }
                }).start();
            }

            // Transport failure shows a toast directly and sends no handler message.
            public void onError(Response<String> response) {
                super.onError(response);
                dismissWaitDialog();
                ToastUtil.makeShortText(EnterpriseauthenticationActiivty.this, "网络异常,请稍后重试!");
            }
        });
    }

    /**
     * Result hook for PermissionsUtils; passPermissons checks CALL_PHONE again before firing
     * ACTION_CALL, because starting that intent without the permission throws a SecurityException.
     */
    PermissionsUtils.IPermissionsResult permissionCallback = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
                if (ActivityCompat.checkSelfPermission(EnterpriseauthenticationActiivty.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(Intent.ACTION_CALL);
                    Uri data = Uri.parse("tel:" + "010-00000000");
                    intent.setData(data);
                    startActivity(intent);
                }
        }

        @Override
        public void forbitPermissons() {
            ToastUtil.ShowDialog(EnterpriseauthenticationActiivty.this, "获取权限失败!");
        }
    };

    /**
     * The outcome of the check arrives through permissionCallback rather than a return value.
     */
    private void callphone() {
        /*
            check multiple permissions
         */
        PermissionsUtils.getInstance().chekPermissions(this, requiredPermissions, permissionCallback);
    }


    /**
     * Forwards the runtime permission result to PermissionsUtils so it can report to
     * permissionCallback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

//取消
    private void getcancelauthen() {
        // Uses the same bearer header as the info request; only HTTP 200 in onSuccess counts as
        // cancelled and closes the screen, while any other code or an error keeps it open.
        PutRequest request = OkGo.put(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/cancel").tag(this);

        request.headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""));
        request.execute(new StringCallback() {
            public void onSuccess(Response<String> response) {
                Log.e("返回正确结果",response.body()+response.code());
                if (response.code() == 200){
                    ToastUtil.makeLongText(EnterpriseauthenticationActiivty.this,"取消认证成功!");
                    finish();
                }else{
                    ToastUtil.makeShortText(EnterpriseauthenticationActiivty.this, "取消认证失败!");
                }
            }

            public void onError(Response<String> response) {
                super.onError(response);
                ToastUtil.makeShortText(EnterpriseauthenticationActiivty.this, "取消认证失败!");
            }
        });
    }
    /**
     * Holds the last four characters of bankNo, or the whole value when it is four or fewer.
     */
    String bankNoSuffix = null;
    /**
     * Created with the activity on the main thread, so views are touched only here. Codes: 100
     * renders the info, 101 exits a frozen account, 102 logs out after a 401, and anything else
     * shows a network error.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            if (msg.what == 100) {
                enterpriseInfo = JSON.parseObject(responseJson.getString("enterprise"));
                // Only sourceType "925220" hides the cancel control; any other value, including a
                // missing or empty one, shows it.
                if (!TextUtils.isEmpty(enterpriseInfo.getString("sourceType")) && (enterpriseInfo.getString("sourceType").equals("925220")) ) {
                    cancelAuthenLayout.setVisibility(View.GONE);
                }else{
                    cancelAuthenLayout.setVisibility(View.VISIBLE);
                }
                String bankNo = enterpriseInfo.getString("bankNo");
                // A missing bankNo becomes "" so the length check below cannot hit null.
                if (bankNo == null) bankNo = "";
                // For example, "6222001234" (10 chars) gives substring(6) = "1234", while "123" is
                // kept whole.
                if(bankNo.length()<=4){
                    bankNoSuffix =bankNo;
                }else{
                    bankNoSuffix =bankNo.substring(bankNo.length()-4);
                }

                // name and bankName are inserted as-is; fastjson getString returns null for a
                // missing key, and concatenation then writes "null" into the text.
                String text =  "<font color=\"#7d7d7d\">您的实名认证资料已提交完成，请使用"+ enterpriseInfo.getString("name")+"的"
                        +enterpriseInfo.getString("bankName")+"账户（尾号为"+bankNoSuffix+"）向以下收款账户转账0.01元。</font>" +
                        "<strong><font color=\"#333333\">打款时备注：该款项金额用于示例科技实名认证 。</font></strong>" +
                        "<font color=\"#7d7d7d\"> 实名认证的转账金额，将在转账完成后的次月前两周退回到您转账的账户中。</font>";
                // API 24 added the flags overload of fromHtml; flag 0 is the legacy mode, and
                // older devices use the single-argument form.
                if (Build.VERSION.SDK_INT >= 24) {
                    htmlContent = Html.fromHtml(text,0);
                }else{
                    htmlContent = Html.fromHtml(text);
                }
                    contentText.setText(htmlContent);
                dismissWaitDialog();
            } else if (msg.what == 101) {
                dismissWaitDialog();
                ToastUtil.makeLongText(EnterpriseauthenticationActiivty.this, "该帐号已被冻结,请联系客服！");
                exitmethod(EnterpriseauthenticationActiivty.this);
                finish();
            } else if (msg.what == 102) {
                dismissWaitDialog();
                // A 401 logs the user out and closes this screen.
                loginOutMethod(EnterpriseauthenticationActiivty.this);
                finish();
            } else {
                dismissWaitDialog();
                ToastUtil.makeLongText(EnterpriseauthenticationActiivty.this, "网络异常,请稍后重试!");
            }
        }
    };

    @Override
    public void onMultiClick(View v) {
            switch (v.getId()) {
                case R.id.title_right_image://客服
                    // The popup's listener calls callphone, which starts the permission flow.
                    new ShowphonePop(EnterpriseauthenticationActiivty.this).setOnClickListener(() -> callphone());
                    break;
                case R.id.cancel_authen:
                    // The cancel request fires at once, with no confirmation step.
                    getcancelauthen();
                    break;
                case R.id.rl_i_know://我已了解
                    // Opens the main screen without finishing this one.
                    Main2Activity.startActivity(EnterpriseauthenticationActiivty.this);
                    break;
            }
    }
}
