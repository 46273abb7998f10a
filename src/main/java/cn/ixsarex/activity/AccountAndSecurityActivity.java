/*
 * Shows and changes what the signed-in account is linked to: phone, email, a one-time username,
 * and QQ, WeChat and Weibo logins. onResume reloads the profile (api/me) and the third-party bind
 * list, and their callbacks set the *Bound flags, labels and icons. onMultiClick later reads those
 * flags to choose between a bind flow and an unbind flow. Third-party binding goes through
 * ShareSDK: a client-installed check, then authorization with this activity as listener, then a
 * POST of the returned user id and token to the endpoint named by thirdPlatform. Phone, email,
 * password and account-cancellation changes are handed to other activities by intent, and every
 * request sends the stored access_token as a bearer header.
 */
package cn.ixsarex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.ShareSDKCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.sdk.utils.TsaUtils;
import cn.ixsarex.rights.sdk.utils.UpdateUserNameDialogFragment;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.StringTools;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.PostRequest;
import com.taldavo.tsa.R;
import com.zhuge.analysis.stat.ZhugeSDK;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * description ：账号与安全
 */
public class AccountAndSecurityActivity extends BaseActivity implements NoDoubleClick, PlatformActionListener, Handler.Callback {
    /**
     * The value labels and bind icons below are looked up once in initData and then rewritten by
     * the network callbacks whenever a refresh or bind/unbind result arrives.
     */
    TextView emailValue, wechatValue, weiboValue, qqValue, cancellationText;
    ImageView phoneBindIcon, weiboBindIcon, emailBindIcon, qqBindIcon, wechatBindIcon, nameHintIcon;
    NoDoubleClickListener clickListener;
    UpdateUserNameDialogFragment userNameDialog;
    RelativeLayout changePhoneLayout, changeNameLayout, changeWeiboLayout, changeWechatLayout, changeQqLayout, changeEmailLayout;
    RelativeLayout changePasswordLayout, cancellationLayout;
    TextView nameText, phoneText;
    /**
     * The flags start false and are set only by the getDataMethod, getThreeData, bindName and
     * removeBind callbacks. A tap that lands before the first response therefore always takes the
     * "bind" path, e.g. tapping the WeChat row right after opening calls bindWechatMethod even if
     * the server already has WeChat linked.
     */
    boolean wechatBound = false;
    boolean qqBound = false;
    boolean weiboBound = false;
    boolean emailBound = false;
    boolean phoneBound = false;
    boolean nameBound = false;
    /**
     * Kept in a field so the dialog's own button listeners can cancel it; each Unbind call
     * replaces it with a fresh dialog.
     */
    private AlertDialog UnBindDialog = null;
    /**
     * Unmasked phone number from the last successful profile response, passed as the "content"
     * extra when unbinding the phone; it stays null until api/me answers with a phone.
     */
    String bindPhoneNumber = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must follow setContentView because it resolves every view with findViewById
        // against this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initData();
        // Records a page-view analytics event using the localized screen title as the event name.
        ZhugeSDK.getInstance().track(this, getResources().getString(R.string.account_security_title));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running both loads here, not in onCreate, refreshes the rows each time the user returns
        // from a bind/unbind screen started below. The two requests are independent and their
        // callbacks may arrive in either order.
        getDataMethod();
        getThreeData();
    }

    /**
     * Reached through the NoDoubleClickListener that initData attaches to each clickable row; the
     * branch is picked by the tapped view's id.
     */
    @Override
    public void onMultiClick(View v) {
        int id = v.getId();
        // The rl_cancellation row only closes this screen; the account-cancellation flow hangs off
        // tv_cancellation further down.
        if (id == R.id.rl_cancellation) {
            finish();
        } else if (id == R.id.rl_change_name) {
            // A username can be set only while none exists, and getDataMethod also disables this
            // row once one is set. The dialog's result goes to bindName, which dismisses the
            // dialog only on a 200, so after a failure the dialog stays open for another try.
            if (!nameBound) {
                userNameDialog = UpdateUserNameDialogFragment.newInstance(UpdateUserNameDialogFragment.makeArgs(getResources().getString(R.string.add_user_name_five)));
                userNameDialog.setDialogListener(new Function1<String, Unit>() {
                    @Override
                    public Unit invoke(String s) {
                        bindName(s);
                        return null;
                    }
                });
                userNameDialog.show(getSupportFragmentManager(), UpdateUserNameDialogFragment.class.getSimpleName());
            }
        } else if (id == R.id.rl_change_phone) {
            // With a phone bound, the unbind screen gets the raw number from bindPhoneNumber;
            // without one, the bind screen is opened with no content.
            if (phoneBound) {
                Intent intent = new Intent(this, BindorUnbindPhoneAndEmailActivity.class);
                intent.putExtra("type", "unbindphone");
                intent.putExtra("content", bindPhoneNumber);
                intent.putExtra("activityType", "AccountAndSecurity");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, UnbindPhoneAndEmailActivity.class);
                intent.putExtra("type", "bindphone");
                intent.putExtra("activityType", "AccountAndSecurity");
                startActivity(intent);
            }
        } else if (id == R.id.rl_change_wechat) {
            // A bound platform gets a confirmation dialog whose type key ("wechat", "weibo", "qq")
            // is reused as the unbind URL segment and as the zhuGeSwitch case. An unbound one
            // starts the ShareSDK authorization and records an analytics event at once, whatever
            // the authorization's outcome.
            if (wechatBound) {
                Unbind("确定要解除账号和微信的关联吗", "wechat");
            } else {
                bindWechatMethod();
                ZhugeSDK.getInstance().track(this, getResources().getString(R.string.bind_wechat));
            }
        } else if (id == R.id.rl_change_weibo) {
            if (weiboBound) {
                Unbind("确定要解除账号和微博的关联吗", "weibo");
            } else {
                bindweiboMethod();
                ZhugeSDK.getInstance().track(this, getResources().getString(R.string.bind_weibo));
            }
        } else if (id == R.id.rl_change_qq) {
            if (qqBound) {
                Unbind("确定要解除账号和QQ的关联吗", "qq");
            } else {
                bindQQMethod();
                ZhugeSDK.getInstance().track(this, getResources().getString(R.string.bind_qq));
            }
        } else if (id == R.id.rl_change_email) {
            if (emailBound) {
                Intent intent = new Intent(this, BindorUnbindPhoneAndEmailActivity.class);
                intent.putExtra("type", "unbindemail");
                // Unlike the phone branch, this passes the label's text, which is the output of
                // StringTools.PhoneAsXing, not the raw address stored under BINDEMAIL.
                intent.putExtra("content", emailValue.getText().toString());
                intent.putExtra("activityType", "AccountAndSecurity");
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, UnbindPhoneAndEmailActivity.class);
                intent.putExtra("type", "bindemail");
                intent.putExtra("activityType", "AccountAndSecurity");
                startActivity(intent);
            }
        } else if (id == R.id.rl_change_password) {
            // Changing the password needs at least one of email or phone bound. If neither is, the
            // dialog's confirm button leads to the phone-binding screen.
            if (!emailBound && !phoneBound) {
                final AlertDialog tipDialog = new AlertDialog.Builder(this).create();
                // The custom layout is applied to the window after show(), so the title, content
                // and button lookups must come after this call.
                tipDialog.show();
                tipDialog.setCancelable(false);
                tipDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
                TextView dialogTitle = tipDialog.getWindow().findViewById(R.id.alert_title);
                TextView dialogContent = tipDialog.getWindow().findViewById(R.id.alert_content);
                dialogTitle.setText("温馨提示");
                dialogContent.setText("为保证您的账户安全，请先绑定手机号或邮箱后再修改！");
                Button ensure = tipDialog.getWindow().findViewById(R.id.dialog_confirm);
                Button cancel = tipDialog.getWindow().findViewById(R.id.dialog_cancel);
                ensure.setText("去绑定");
                cancel.setText("取消");
                ensure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipDialog.cancel();
                        Intent intent = new Intent(AccountAndSecurityActivity.this, UnbindPhoneAndEmailActivity.class);
                        // This intent carries only the "bindphone" type and no "activityType"
                        // extra, unlike the row taps above.
                        intent.putExtra("type", "bindphone");
                        startActivity(intent);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tipDialog.cancel();
                    }
                });
            } else {
                // Both flags are passed so the next screen knows which verification channels the
                // account has.
                Intent intent = new Intent(AccountAndSecurityActivity.this, VerificationmethodActivity.class);
                intent.putExtra("typeemail", emailBound);
                intent.putExtra("typephone", phoneBound);
                startActivity(intent);
            }
        } else if (id == R.id.tv_cancellation) {
            // Cancellation is offered only when the stored MAINORSUBACCOUNT flag is true; a
            // missing value defaults to false and shows the sub-account notice instead.
            if ((boolean) SPUtils.get(this, "MAINORSUBACCOUNT", false)) {
                Intent intent = new Intent(this, AccountCancelActivity.class);
                intent.putExtra("name", "账号注销");
                intent.putExtra("url", "https://account-m.example/");
                startActivity(intent);
                ZhugeSDK.getInstance().track(this, getResources().getString(R.string.want_account_cancellation));
            } else {
                ToastUtil.ShowDialog(getResources().getString(R.string.want_sub_account_cancellation));
            }
        }
    }

    /**
     * Resolves every view from the current layout, sets the title bar, and attaches one shared
     * NoDoubleClickListener to the eight rows and the cancellation text, so all taps reach
     * onMultiClick.
     */
    private void initData() {
        changeEmailLayout = findViewById(R.id.rl_change_email);
        changePhoneLayout = findViewById(R.id.rl_change_phone);
        changeNameLayout = findViewById(R.id.rl_change_name);
        changeWeiboLayout = findViewById(R.id.rl_change_weibo);
        changeWechatLayout = findViewById(R.id.rl_change_wechat);
        changeQqLayout = findViewById(R.id.rl_change_qq);
        changePasswordLayout = findViewById(R.id.rl_change_password);
        cancellationLayout = findViewById(R.id.rl_cancellation);
        nameText = findViewById(R.id.tv_name);
        phoneText = findViewById(R.id.tv_phone);
        emailValue = findViewById(R.id.tv_email);
        wechatValue = findViewById(R.id.tv_weixin);
        weiboValue = findViewById(R.id.tv_Weibo);
        qqValue = findViewById(R.id.tv_qq);
        TextView changePasswordText = findViewById(R.id.tv_password);
        phoneBindIcon = findViewById(R.id.image_phone_bind);
        weiboBindIcon = findViewById(R.id.image_weibo);
        emailBindIcon = findViewById(R.id.image_email);
        qqBindIcon = findViewById(R.id.image_qq);
        wechatBindIcon = findViewById(R.id.image_weixin);
        nameHintIcon = findViewById(R.id.image_name_hint);
        cancellationText = findViewById(R.id.tv_cancellation);

        setTitlename("账号与安全");
        setTitleLeftimg(R.mipmap.back);
        clickListener = new NoDoubleClickListener(this);
        changeEmailLayout.setOnClickListener(clickListener);
        changeNameLayout.setOnClickListener(clickListener);
        changePhoneLayout.setOnClickListener(clickListener);
        changeWechatLayout.setOnClickListener(clickListener);
        changeWeiboLayout.setOnClickListener(clickListener);
        changeQqLayout.setOnClickListener(clickListener);
        changePasswordLayout.setOnClickListener(clickListener);
        cancellationLayout.setOnClickListener(clickListener);
        cancellationText.setOnClickListener(clickListener);
    }

    /**
     * Builds a non-cancelable confirmation dialog, so only its two buttons close it. Confirming
     * fires the DELETE in removeBind and then records the unbind analytics event right away,
     * before the server has answered.
     */
    private void Unbind(String data, final String type) {
        UnBindDialog = new AlertDialog.Builder(this).create();
        UnBindDialog.show();
        UnBindDialog.setCancelable(false);
        UnBindDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView dialogTitle = UnBindDialog.getWindow().findViewById(R.id.alert_title);
        TextView dialogContent = UnBindDialog.getWindow().findViewById(R.id.alert_content);
        Button ensure = UnBindDialog.getWindow().findViewById(R.id.dialog_confirm);
        dialogTitle.setText("解除绑定");
        dialogContent.setText(data);
        ensure.setText("解除绑定");
        // The confirm button is found again here instead of through the ensure variable; it is the
        // same view, so the text set above and this listener apply to one button.
        UnBindDialog.getWindow().findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnBindDialog.cancel();
                removeBind(type);
                zhuGeSwitch(type);
            }
        });
        UnBindDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UnBindDialog.cancel();

            }
        });
    }

    /**
     * 正在绑定的第三方平台类型
     */
    String thirdPlatform = null;


    /**
     * Maps a platform key to its unbind analytics event; any key other than the three listed
     * records nothing.
     */
    private void zhuGeSwitch(String type) {
        switch (type) {
            case "wechat":
                ZhugeSDK.getInstance().track(this, getResources().getString(R.string.unbind_wechat));
                break;
            case "qq":
                ZhugeSDK.getInstance().track(this, getResources().getString(R.string.unbind_qq));
                break;
            case "weibo":
                ZhugeSDK.getInstance().track(this, getResources().getString(R.string.unbind_weibo));
                break;
        }
    }

    /**
     * 绑定QQ
     */
    private void bindQQMethod() {
        // isClientValid answers asynchronously; authorization starts only when the QQ client is
        // reported installed, otherwise a toast is shown.
        final Platform qqa = ShareSDK.getPlatform(QQ.NAME);
        qqa.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean status) {
                if (!status) {
                    ToastUtil.makeShortText(AccountAndSecurityActivity.this, "您没有安装QQ客户端!");
                } else {
                    bindQqMethod(qqa);
                }
            }
        });
    }

    /**
     * thirdPlatform must be set before showUser, because BindMethod reads it later to build the
     * bind URL. It holds only the most recent platform, so starting a second authorization before
     * the first completes changes the URL used for the first.
     */
    private void bindQqMethod(Platform qqa) {
        thirdPlatform = "qq";
        if (qqa.isAuthValid()) {
            // Dropping any cached authorization forces a new login, so the token sent to the
            // server comes from this attempt.
            qqa.removeAccount(true);  // 移除之前的授权
        }
        qqa.SSOSetting(false);
        qqa.setPlatformActionListener(this);
        // showUser triggers authorization and reports back through onComplete, onError or onCancel
        // on this activity.
        qqa.showUser(null);
    }

    /**
     * 绑定微信
     */
    private void bindWechatMethod() {
        // Same client check as bindQQMethod, but for WeChat.
        final Platform wechata = ShareSDK.getPlatform(Wechat.NAME);
        wechata.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean status) {
                if (!status) {
                    ToastUtil.makeShortText(AccountAndSecurityActivity.this, "您没有安装微信客户端!");
                } else {
                    bindWxMethod(wechata);
                }
            }
        });
    }

    /**
     * Receives the SinaWeibo platform from bindweiboMethod despite the parameter's name, and runs
     * the same sequence as bindWxMethod under the "weibo" key.
     */
    private void bindWeiboMethod(Platform wechata) {
        thirdPlatform = "weibo";
        if (wechata.isAuthValid()) {
            wechata.removeAccount(true); // 移除之前的授权
        }
        wechata.SSOSetting(false);
        wechata.setPlatformActionListener(this);
        wechata.showUser(null);
    }

    private void bindWxMethod(Platform wechata) {
        // Sets the "wechat" key used by BindMethod's URL, then clears old authorization and starts
        // a fresh one.
        thirdPlatform = "wechat";
        if (wechata.isAuthValid()) {
            wechata.removeAccount(true); // 移除之前的授权
        }
        wechata.SSOSetting(false);
        wechata.setPlatformActionListener(this);
        wechata.showUser(null);
    }

    /**
     * 绑定微博
     */
    private void bindweiboMethod() {
        // Weibo counterpart of the QQ and WeChat client checks, leading to bindWeiboMethod.
        final Platform weibo = ShareSDK.getPlatform(SinaWeibo.NAME);
        weibo.isClientValid(new ShareSDKCallback<Boolean>() {
            @Override
            public void onCallback(Boolean status) {
                if (!status) {
                    ToastUtil.makeShortText(AccountAndSecurityActivity.this, "您没有安装新浪客户端!");
                } else {
                    bindWeiboMethod(weibo);
                }
            }
        });
    }

    /**
     * The platform is wrapped in a Message for a main-looper Handler, so BindMethod and the UI
     * work in its callbacks begin on the main thread. The user id and token are read from the
     * platform's stored database entry written by the authorization that just completed; a new
     * Handler is created for each callback.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        Message msg = new Message();
        msg.what = 0;
        msg.obj = platform;
        Handler handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                BindMethod(((Platform) msg.obj).getDb().getUserId(), ((Platform) msg.obj).getDb().getToken());
                return false;
            }
        });
        handler.sendMessage(msg);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        // The failure toast is posted to the main looper so it is shown from the UI thread,
        // whatever thread ShareSDK reports on.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.makeLongText(AccountAndSecurityActivity.this, "绑定失败");
            }
        });
    }

    /**
     * A cancelled authorization changes nothing: no toast, and the row keeps its current state.
     */
    @Override
    public void onCancel(Platform platform, int i) {

    }

    /**
     * 第三方绑定
     */
    private void BindMethod(String openId, String thirdToken) {
        // POSTs openId and thirdToken to the bind endpoint, whose last path segment is
        // thirdPlatform, e.g. ".../api/third/mobile/bind/qq" after bindQqMethod.
        PostRequest request = OkGo.post(RestManager.sharedInstance().newCenterBaseUrl() + "api/third/mobile/bind/" + thirdPlatform).tag(this)
                .headers("Authorization", "bearer" + " " + SPUtils.get(this, "access_token", ""))
                .params("openId", openId)
                .params("thirdToken", thirdToken);

        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                int code = response.code();
                if (code == 200) {
                    // After a 200 the row is not updated locally; getThreeData reloads the list so
                    // the nickname and icon come from the server.
                    getThreeData();
                    ToastUtil.ShowDialog("绑定成功");
                } else {
                    // Any non-200 body is read as a JSON object; its "message" is shown when
                    // present, otherwise the generic network notice is used.
                    com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSON.parseObject(response.body());
                    String message = data.getString("message");
                    if (!TextUtils.isEmpty(data.getString("message"))) {
                        ToastUtil.ShowDialog(AccountAndSecurityActivity.this, message);
                    } else {
                        TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
                    }
                }
            }
        });
    }

    /**
     * 普通账号账号信息
     */
    private void getDataMethod() {
        // Loads the profile and keeps the phone, email and username rows, their flags and the
        // BINDPHONE/BINDEMAIL preferences in step with the response.
        PostRequest request = OkGo.post(RestManager.sharedInstance().newCenterBaseUrl() + "api/me").tag(this)
                .headers("Authorization", "bearer" + " " + SPUtils.get(this, "access_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                int code = response.code();
                // The body is parsed before the status check because both the success branch and
                // the error-message branch read fields from it.
                com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSON.parseObject(response.body());
                if (code == 200) {
                    if (!TextUtils.isEmpty(data.getString("phone"))) {
                        phoneText.setText(data.getString("phone"));
                        bindPhoneNumber = data.getString("phone");
                        // The raw number is also stored in preferences, and cleared to "" in the
                        // unbound branch, so the stored value mirrors the server after each
                        // refresh.
                        SPUtils.put(AccountAndSecurityActivity.this, "BINDPHONE", data.getString("phone"));
                        phoneText.setTextColor(Color.parseColor("#c1c1c1"));
                        phoneBindIcon.setBackgroundResource(R.mipmap.phonebind_on);
                        phoneBound = true;
                    } else {
                        phoneText.setText("未绑定");
                        phoneText.setTextColor(Color.parseColor("#7d7d7d"));
                        phoneBindIcon.setBackgroundResource(R.mipmap.phonebind_off);
                        phoneBound = false;
                        SPUtils.put(AccountAndSecurityActivity.this, "BINDPHONE", "");
                    }

                    if (!TextUtils.isEmpty(data.getString("email"))) {
                        // The email label shows the PhoneAsXing form, while the raw address goes
                        // to BINDEMAIL.
                        emailValue.setText(StringTools.PhoneAsXing(data.getString("email")));
                        SPUtils.put(AccountAndSecurityActivity.this, "BINDEMAIL", data.getString("email"));
                        emailValue.setTextColor(Color.parseColor("#c1c1c1"));
                        emailBindIcon.setBackgroundResource(R.mipmap.emailbind_on);
                        emailBound = true;
                    } else {
                        emailValue.setText("未绑定");
                        emailValue.setTextColor(Color.parseColor("#7d7d7d"));
                        emailBindIcon.setBackgroundResource(R.mipmap.emailbind_off);
                        emailBound = false;
                        SPUtils.put(AccountAndSecurityActivity.this, "BINDEMAIL", "");
                    }
                    if (!TextUtils.isEmpty(data.getString("username"))) {
                        nameText.setText(StringTools.PhoneAsXing(data.getString("username" )));
                        nameBound = true;
                        nameText.setTextColor(Color.parseColor("#c1c1c1"));
                        // Disabling the row stops taps from reaching onMultiClick. Together with
                        // the nameBound check there, this allows a username to be set only once
                        // from this screen.
                        changeNameLayout.setEnabled(false);
                        nameHintIcon.setVisibility(View.INVISIBLE);
                    } else {
                        nameBound = false;
                        nameText.setText("未设置");
                        nameText.setTextColor(Color.parseColor("#7d7d7d"));
                        changeNameLayout.setEnabled(true);
                        nameHintIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (!TextUtils.isEmpty(data.getString("message"))) {
                        ToastUtil.ShowDialog(AccountAndSecurityActivity.this, data.getString("message"));
                    } else {
                        TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
                    }
                }
            }
        });
    }

    /**
     * 绑定用户名
     */
    private void bindName(final String name) {
        // Sends the chosen name as the "loginName" parameter. Success is handled locally rather
        // than by reloading the profile.
        PostRequest request = OkGo.post(RestManager.sharedInstance().newCenterBaseUrl() + "api/bind/username").tag(this)
                .headers("Authorization", "bearer" + " " + SPUtils.get(this, "access_token", ""));
        request.params("loginName", name);
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                int code = response.code();
                if (code == 200) {
                    // The label gets the name exactly as typed, while a later getDataMethod
                    // refresh shows it through PhoneAsXing, so the text can change on the next
                    // resume.
                    nameText.setText(name);
                    nameText.setTextColor(Color.parseColor("#c1c1c1"));
                    nameBound = true;
                    changeNameLayout.setEnabled(false);
                    nameHintIcon.setVisibility(View.INVISIBLE);
                    // Uses the dialog created in onMultiClick; it is dismissed only here, on
                    // success.
                    userNameDialog.dialogDismiss();
                } else {
                    com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSON.parseObject(response.body());
                    String message = data.getString("message");
                    if (!TextUtils.isEmpty(data.getString("message"))) {
                        ToastUtil.ShowDialog(AccountAndSecurityActivity.this, message);
                    } else {
                        TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
                    }
                }
            }
        });
    }

    /**
     * 第三方账号信息
     */
    private void getThreeData() {
        // Reads the third-party bind list, in which each of "weibo", "wechat" and "qq" is either
        // empty or missing (not bound) or a nested object holding at least a "nickname".
        PostRequest request = OkGo.post(RestManager.sharedInstance().newCenterBaseUrl() + "api/third/bind/list").tag(this)
                .headers("Authorization", "bearer" + " " + SPUtils.get(this, "access_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                int code = response.code();
                com.alibaba.fastjson.JSONObject data = com.alibaba.fastjson.JSON.parseObject(response.body());
                if (code == 200) {
                    // An empty or missing key resets the row through unBindWeiBo. Otherwise the
                    // nested object, returned by getString as JSON text, is parsed again to read
                    // its nickname.
                    if (TextUtils.isEmpty(data.getString("weibo"))) {
                        unBindWeiBo();
                    } else {
                        weiboBound = true;
                        com.alibaba.fastjson.JSONObject weiboData = com.alibaba.fastjson.JSON.parseObject(data.getString("weibo"));
                        // When the nickname is empty the label keeps its previous text, so a bound
                        // row can still read "未绑定" while its color and icon show it as bound.
                        if (!TextUtils.isEmpty(weiboData.getString("nickname"))) {
                            weiboValue.setText(weiboData.getString("nickname"));
                        }
                        weiboValue.setTextColor(Color.parseColor("#c1c1c1"));
                        weiboBindIcon.setBackgroundResource(R.mipmap.weibobind_on);
                    }
                    if (TextUtils.isEmpty(data.getString("wechat"))) {
                        unBindWechat();
                    } else {
                        wechatBound = true;
                        com.alibaba.fastjson.JSONObject wechat = com.alibaba.fastjson.JSON.parseObject(data.getString("wechat"));
                        if (!TextUtils.isEmpty(wechat.getString("nickname"))) {
                            wechatValue.setText(wechat.getString("nickname"));
                        }
                        wechatValue.setTextColor(Color.parseColor("#c1c1c1"));
                        wechatBindIcon.setBackgroundResource(R.mipmap.wechatbind_on);
                    }
                    if (TextUtils.isEmpty(data.getString("qq"))) {
                        unBindQq();
                    } else {
                        qqBound = true;
                        com.alibaba.fastjson.JSONObject qqData = com.alibaba.fastjson.JSON.parseObject(data.getString("qq"));
                        if (!TextUtils.isEmpty(qqData.getString("nickname"))) {
                            qqValue.setText(qqData.getString("nickname"));
                        }
                        qqValue.setTextColor(Color.parseColor("#c1c1c1"));
                        qqBindIcon.setBackgroundResource(R.mipmap.qqbind_on);
                    }


                } else {
                    if (!TextUtils.isEmpty(data.getString("message"))) {
                        ToastUtil.ShowDialog(AccountAndSecurityActivity.this, data.getString("message"));
                    } else {
                        TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
                    }
                }
            }
        });
    }

    /**
     * 移除绑定
     *
     * @param type
     */
    private void removeBind(final String type) {
        // Sends a DELETE to ".../api/third/unbind/" plus the type key, e.g.
        // ".../api/third/unbind/wechat". A 200 resets the matching row locally with no reload; a
        // key outside the three cases changes nothing.
        DeleteRequest request = OkGo.delete(RestManager.sharedInstance().newCenterBaseUrl() + "api/third/unbind/" + type).tag(this)
                .headers("Authorization", "bearer" + " " + SPUtils.get(this, "access_token", ""));
        request.execute(new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(Response<String> response) {
                int code = response.code();
                if (code == 200) {
                    switch (type) {
                        case "weibo":
                            unBindWeiBo();
                            break;
                        case "wechat":
                            unBindWechat();
                            break;
                        case "qq":
                            unBindQq();
                            break;
                    }
                } else {
                    com.alibaba.fastjson.JSONObject data = JSON.parseObject(response.body());
                    if (!TextUtils.isEmpty(data.getString("message"))) {
                        ToastUtil.ShowDialog(AccountAndSecurityActivity.this, data.getString("message"));
                    } else {
                        TsaUtils.zhuGeNetworkMethod(AccountAndSecurityActivity.this, "网络异常,请稍后重试!");
                    }
                }
            }
        });
    }

    /**
     * 微博解绑
     */
    private void unBindWeiBo() {
        // Shared by getThreeData (platform absent from the list) and removeBind (after a
        // successful DELETE), so both paths leave the flag, label, color and icon in the same
        // unbound state.
        weiboBound = false;
        weiboValue.setText("未绑定");
        weiboValue.setTextColor(Color.parseColor("#7d7d7d"));
        weiboBindIcon.setBackgroundResource(R.mipmap.weibobind_off);
    }

    /**
     * 微信解绑
     */
    private void unBindWechat() {
        // WeChat twin of unBindWeiBo, called from the same two places.
        wechatBound = false;
        wechatValue.setText("未绑定");
        wechatValue.setTextColor(Color.parseColor("#7d7d7d"));
        wechatBindIcon.setBackgroundResource(R.mipmap.wechatbind_off);
    }

    private void unBindQq() {
        // QQ twin of unBindWeiBo, resetting the flag that onMultiClick uses to choose between
        // Unbind and bindQQMethod.
        qqBound = false;
        qqValue.setText("未绑定");
        qqValue.setTextColor(Color.parseColor("#7d7d7d"));
        qqBindIcon.setBackgroundResource(R.mipmap.qqbind_off);
    }

    /**
     * As a Handler.Callback, any message delivered here re-runs initData, which looks the views up
     * again and attaches a new click listener. Returning false lets the Handler's own handling run
     * afterwards.
     */
    @Override
    public boolean handleMessage(Message message) {
        initData();
        return false;
    }
}
