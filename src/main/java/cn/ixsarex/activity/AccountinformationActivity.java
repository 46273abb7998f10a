/*
 * Shows which phone, email, WeChat, QQ and Weibo logins are linked to the signed-in customer and
 * lets the user link or unlink each one, change the name or password, or open the account
 * cancellation page. onResume fetches the account state, which sets the five bound flags, paints
 * the phone and email rows directly and leaves the three social rows to ChangeImage. Row taps
 * arrive in onMultiClick, which uses those flags to choose between binding and unbinding. Social
 * binding is two-step: a bind method stores a type code in bindType and starts a ShareSDK sign-in,
 * then onComplete hands the platform user id to BindMethod, which posts it with that stored code.
 * Every successful bind or unbind re-runs the account fetch so flags and rows match the server.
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
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.ixsarex.bean.PstateBean;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.JJUncaughtExceptionHandler;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.StringTools;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.util.HashMap;
import java.util.TreeMap;

/**
 * Implements PlatformActionListener so it can receive ShareSDK sign-in results, and NoDoubleClick
 * so it can receive row taps through NoDoubleClickListener.
 */
public class AccountinformationActivity extends BaseActivity implements Handler.Callback , PlatformActionListener,NoDoubleClick {
    TextView nameText,phoneText,emailText,wechatText,weiboText,qqText,passwordText,cancellationText;
    RelativeLayout phoneLayout,nameLayout,weiboLayout,wechatLayout,qqLayout,emailLayout,passwordLayout,backLayout;
    NoDoubleClickListener clickListener;
    ImageView weiboImage,qqImage,wechatImage,phoneImage,emailImage;
    /**
     * The five bound flags start false, so until the first account response arrives every row is
     * drawn as unbound. getDataMethod sets them; onMultiClick reads them to choose an action, and
     * ChangeImage reads the three social ones.
     */
    boolean weixinBound = false;
    boolean qqBound = false;
    boolean weiboBound = false;
    boolean emailBound = false;
    boolean phoneBound = false;
    /**
     * Replaced by each Unbind call; the dialog's button listeners cancel through this field rather
     * than a local variable.
     */
    private android.app.AlertDialog UnBindDialog = null;
    /**
     * Raw phone number from the last account response. phoneText shows the StringTools.PhoneAsXing
     * form instead, so this value is what the phone unbind screen receives.
     */
    String phoneNumber = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initdata must run before initListener and ChangeImage, because both dereference the
        // views it looks up. ChangeImage here paints the social rows with the default false flags.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountinformation);
        StatusBarCompat.setStatusBarColor(this,Color.parseColor("#3988fe"), true);
        initdata();
        initListener();
        ChangeImage();
    }


    /**
     * Looks up the views and sets the header again, then returns false, so a Handler that uses
     * this activity as its callback still goes on to run its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        initdata();
        return false;
    }

    /**
     * Only view lookups plus the header title and left icon set through BaseActivity's
     * setTitlename and setTitleLeftimg; no data is loaded here.
     */
    private void initdata() {
        emailLayout = findViewById(R.id.rl_changeemail);
        phoneLayout = findViewById(R.id.rl_changephone);
        nameLayout = findViewById(R.id.rl_changename);
        weiboLayout = findViewById(R.id.rl_changeweibo);
        wechatLayout = findViewById(R.id.rl_changewechat);
        qqLayout = findViewById(R.id.rl_changeqq);
        passwordLayout = findViewById(R.id.rl_changepasswrod);
        backLayout = findViewById(R.id.left_layout);
        nameText = findViewById(R.id.tv_name);
        phoneText = findViewById(R.id.tvphone);
        emailText = findViewById(R.id.tv_email);
        wechatText = findViewById(R.id.tv_weixin);
        weiboText = findViewById(R.id.tv_Weibo);
        qqText = findViewById(R.id.tv_qq);
        passwordText = findViewById(R.id.tv_password);
        phoneImage = findViewById(R.id.imag_phone);
        weiboImage = findViewById(R.id.imag_weibo);
        emailImage = findViewById(R.id.imag_email);
        qqImage = findViewById(R.id.imag_qq);
        wechatImage = findViewById(R.id.imag_weixin);
        cancellationText = findViewById(R.id.tv_cancellation);
        setTitlename("账号信息");
        setTitleLeftimg(R.mipmap.back);

    }
    /**
     * Platform code for the sign-in started last: "3" WeChat, "4" QQ, "5" Weibo, the same codes
     * onMultiClick passes to Unbind. A bind method writes it and BindMethod reads it after
     * onComplete, so it must be set before showUser is called.
     */
    String bindType = null;
    private void initListener() {
        // One listener serves every row and routes each tap to onMultiClick, which tells the rows
        // apart by view id.
        clickListener = new NoDoubleClickListener(this);
        emailLayout.setOnClickListener(clickListener);
        nameLayout.setOnClickListener(clickListener);
        phoneLayout.setOnClickListener(clickListener);
        wechatLayout.setOnClickListener(clickListener);
        weiboLayout.setOnClickListener(clickListener);
        qqLayout.setOnClickListener(clickListener);
        passwordLayout.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        cancellationText.setOnClickListener(clickListener);


    }

    /**
     * If the WeChat client is missing, it only shows a toast and leaves bindType unchanged.
     * Otherwise it discards any cached authorization, registers this activity for the result and
     * requests the user, whose result arrives in onComplete, onError or onCancel.
     */
    private void bindWeixinMethod() {
        Platform plat = ShareSDK.getPlatform(Wechat.NAME);
        if (!plat.isClientValid()) {
            ToastUtil.makeShortText(JJUncaughtExceptionHandler.context, "您没有安装微信客户端!");
        }else {
        bindType = "3";
        // Removing an existing authorization first means showUser goes through sign-in again
        // instead of reusing a stored session.
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        plat.showUser(null);
        }
    }

    /**
     * Same flow as bindWeixinMethod, for QQ with type code "4".
     */
    private void bindQQMethod() {
        Platform plat = ShareSDK.getPlatform(QQ.NAME);
        if (!plat.isClientValid()) {
            ToastUtil.makeShortText(JJUncaughtExceptionHandler.context, "您没有安装QQ客户端!");
        }else {
        bindType = "4";
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        plat.showUser(null);
        }
    }
    /**
     * Same flow as bindWeixinMethod, for Weibo with type code "5".
     */
    private void bindweiboMethod() {
        Platform plat = ShareSDK.getPlatform(SinaWeibo.NAME);
        if (!plat.isClientValid()) {
            ToastUtil.makeShortText(JJUncaughtExceptionHandler.context, "您没有安装新浪客户端!");
        }else {
            bindType = "5";
            if (plat.isAuthValid()) {
                plat.removeAccount(true);
            }
            plat.SSOSetting(false);
            plat.setPlatformActionListener(this);
            plat.showUser(null);
        }
    }
    @Override
    public void onCancel(Platform arg0, int arg1) {
        // Posts to the main looper so the toast runs on the UI thread, whichever thread delivers
        // the callback.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.makeLongText(AccountinformationActivity.this,"取消绑定");
            }
        });
    }

    /**
     * 授权成功后在主线程中用平台用户ID发起绑定
     */
    @Override
    public void onComplete(Platform plat, int action, HashMap<String, Object> res) {
        // The Platform travels in msg.obj to a Handler on the main looper, so getUserId and the
        // bind request run on the UI thread. The res map is not read; only the platform's stored
        // user id is used. Example: an unbound QQ row calls bindQQMethod, which sets bindType to
        // "4"; a successful sign-in then reaches BindMethod with the QQ user id.
        Message msg = new Message();

        msg.what=0;
        msg.obj =plat;
        new Handler(Looper.getMainLooper(),new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Platform plat = (Platform)msg.obj;
                String userId = plat.getDb().getUserId();
                BindMethod(userId);
                return false;
            }
        }).sendMessage(msg);
    }
    /**
     * result is the platform user id, sent as loginCode together with the type in bindType and the
     * customerId saved in SPUtils (default ""). The TreeMap keeps the parameter keys in sorted
     * order. The wait dialog is dismissed on both the success and error callbacks.
     */
    private void BindMethod(String result) {
        showWaitBindTDialog("绑定中",this);
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("type",bindType);
        params.put("loginCode",result);
        params.put("uuid",SPUtils.get(this,"customerId",""));
       RequestPostUrl(this, UrlConfig.baseROOT,params,"/customer/addBindThree",new CallBack() {
           @Override
           public void onSuccess(String result) {
                dismissWaitwobindDialog();
               PstateBean bean = JSON.parseObject(result, PstateBean.class);
               // "0001" is the only code treated as success. Re-fetching the account then turns
               // the matching social row to bound. Any other code shows the server's message, or
               // fixed text when the message is empty.
               if(bean.getCode().equals("0001")){
                   getDataMethod();
               }else {
                   if(!TextUtils.isEmpty(bean.getMessage())) {
                       ToastUtil.ShowDialog(AccountinformationActivity.this, bean.getMessage());
                   }else {
                       ToastUtil.ShowDialog(AccountinformationActivity.this,"解绑失败");
                   }
               }



           }

           @Override
           public void onError(String errMsg) {
                dismissWaitwobindDialog();
               ToastUtil.makeLongText(AccountinformationActivity.this,"网络异常,请稍后重试!");
           }
       });
    }
    /**
     * 失败的回调，回调时说明发生了错误
     */
    @Override
    public void onError(Platform plat, int action, Throwable t) {
        // Posted to the main looper for the same reason as onCancel.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                ToastUtil.makeLongText(AccountinformationActivity.this,"解绑失败");
            }
        });
    }
    @Override
    public void onMultiClick(View v) {
     // Dispatches by the tapped view's id. The phone and email rows open an unbind screen with the
     // current value when bound and a bind screen otherwise, and they log an analytics event
     // either way.
     Intent intent = null;
        switch (v.getId()){
            case R.id.rl_changeemail:
                if(emailBound){
                    intent = new Intent(this, BindorUnbindPhoneAndEmailActivity.class);
                    intent.putExtra("type","unbindemail");
                    // Passes emailText's displayed text, which is the PhoneAsXing form set in
                    // getDataMethod, not the raw address.
                    intent.putExtra("content",emailText.getText().toString());
                }else {
                    intent = new Intent(this, UnbindPhoneAndEmailActivity.class);
                    intent.putExtra("type","bindemail");
                }
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_information_bindMail");
                break;
            case R.id.rl_changephone:
                if(phoneBound){
                    intent = new Intent(this, BindorUnbindPhoneAndEmailActivity.class);
                    intent.putExtra("type","unbindphone");
                    intent.putExtra("content",phoneNumber);
                }else {
                    intent = new Intent(this, UnbindPhoneAndEmailActivity.class);
                    intent.putExtra("type","bindphone");
                }
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_information_bindIphone");
                break;

            case R.id.rl_changename:
                intent = new Intent(this, JobActivity.class);
                intent.putExtra("name","用户名");
                // Started with request code 4.
                startActivityForResult(intent,4);
                break;
            // A bound row offers to remove the binding; an unbound one starts the platform's sign-in.
            case R.id.rl_changeweibo:
                if (weiboBound) Unbind("确定解除与微博的绑定吗？", "5"); else bindweiboMethod();
                break;
            case R.id.rl_changewechat:
                if (weixinBound) Unbind("确定解除与微信的绑定吗？", "3"); else bindWeixinMethod();
                break;
            case R.id.rl_changeqq:
                if (qqBound) Unbind("确定解除与QQ的绑定吗？", "4"); else bindQQMethod();
                break;
            case R.id.rl_changepasswrod:

                // A password change is offered only when a phone or an email is bound. Both flags
                // are passed so the next screen knows which verification channels exist. With
                // neither bound, a dialog offers to bind a phone instead.
                if(emailBound||phoneBound) {
                    intent = new Intent(this, VerificationmethodActivity.class);
                    intent.putExtra("typeemail", emailBound);
                    intent.putExtra("typephone", phoneBound);
                    startActivity(intent);
                }else {
                    final AlertDialog dialog = new AlertDialog.Builder(this).create();
                    // show() runs before the window content is replaced, because the dialog
                    // installs its own layout when first shown and would overwrite content set
                    // earlier.
                    dialog.show();
                    dialog.setCancelable(false);
                    dialog.getWindow().setContentView(R.layout.dialog_newconfirm);
                    TextView titleText = dialog.getWindow().findViewById(R.id.alert_title);
                    TextView messageText = dialog.getWindow().findViewById(R.id.alert_content);
                    titleText.setText("温馨提示");
                    messageText.setText("为保证您的账户安全，请先绑定手机号或邮箱后再修改！");
                    Button confirmBT = dialog.getWindow().findViewById(R.id.dialog_confirm);
                    Button cancelBT = dialog.getWindow().findViewById(R.id.dialog_cancel);
                    confirmBT.setText("去绑定");
                    cancelBT.setText("取消");
                    confirmBT.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.cancel();
                            Intent intent = new Intent(AccountinformationActivity.this, UnbindPhoneAndEmailActivity.class);
                            intent.putExtra("type","bindphone");
                            startActivity(intent);
                        }
                    });
                    cancelBT.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                }
                // Logged whichever branch ran, including when only the prompt dialog appeared.
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_information_changePassword");
                break;
            case R.id.left_layout:
                // Stores a BACKACCOUNT flag in preferences before closing, for whatever screen
                // reads it next.
                SPUtils.put(AccountinformationActivity.this,"BACKACCOUNT",true);
                finish();
                break;
            case R.id.tv_cancellation:
                Intent intentWebview = new Intent(this, MyWebViewActivity.class);
                intentWebview.putExtra("name",this.getResources().getString(R.string.cancellation));
                // The page URL is the rights base URL from RestManager with "m/cancel.html"
                // appended.
                intentWebview.putExtra("url",RestManager.sharedInstance().rightsBaseUrl()+ "m/cancel.html");
                startActivity(intentWebview);
                break;

        }
    }
    @Override
    protected void onResume() {
        // Fetching on every resume refreshes the rows after returning from the phone, email or
        // password screens, which change bindings outside this activity.
        super.onResume();
        getDataMethod();
    }


    /**
     * Posts the customerId to /cus/accountInfo and reads the "model" object. Phone ("iphone") and
     * email ("mail") rows are painted here and mirrored into the BINDPHONE and BINDEMAIL
     * preferences. The social keys ("weibo", "weixin", "qq") only set flags for ChangeImage. The
     * wait dialog is dismissed on all three outcomes.
     */
    private void getDataMethod() {
        showWaitDialog(this,"数据加载中");
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("uuid",SPUtils.get(this,"customerId",""));
        RequestPostUrl(this, UrlConfig.baseROOT,params,"/cus/accountInfo",new CallBack() {
            @Override
            public void onSuccess(String result) {
                JSONObject object = JSON.parseObject(result);
                if(object.getString("code").equals("0001")){
                dismissWaitDialog();
                JSONObject json = JSON.parseObject(object.getString("model"));
                // TextUtils.isEmpty treats a missing key (null) and an empty string alike, so
                // either marks the item unbound and stores "" in preferences.
                if(!TextUtils.isEmpty(json.getString("iphone"))){
                    // The row shows the PhoneAsXing form while phoneNumber and the preference keep
                    // the raw value.
                    phoneText.setText(StringTools.PhoneAsXing(json.getString("iphone")));
                    phoneNumber = json.getString("iphone");
                    SPUtils.put(AccountinformationActivity.this,"BINDPHONE",json.getString("iphone"));
                    phoneText.setTextColor(Color.parseColor("#c1c1c1"));
                    phoneImage.setBackgroundResource(R.mipmap.phonebind_on);
                    phoneBound = true;
                }else {
                    phoneText.setText("未绑定");
                    phoneText.setTextColor(Color.parseColor("#7d7d7d"));
                    phoneImage.setBackgroundResource(R.mipmap.phonebind_off);
                    phoneBound = false;
                    SPUtils.put(AccountinformationActivity.this,"BINDPHONE","");
                }
                if(!TextUtils.isEmpty(json.getString("mail"))){
                    emailText.setText(StringTools.PhoneAsXing(json.getString("mail")));
                    SPUtils.put(AccountinformationActivity.this,"BINDEMAIL",json.getString("mail"));
                    emailText.setTextColor(Color.parseColor("#c1c1c1"));
                    emailImage.setBackgroundResource(R.mipmap.emailbind_on);
                    emailBound = true;
                }else {
                    emailText.setText("未绑定");
                    emailText.setTextColor(Color.parseColor("#7d7d7d"));
                    emailImage.setBackgroundResource(R.mipmap.emailbind_off);
                    emailBound = false;
                    SPUtils.put(AccountinformationActivity.this,"BINDEMAIL","");
                }
                // Only the presence of a value matters for the three social keys; their contents
                // are never displayed.
                if(!TextUtils.isEmpty(json.getString("weibo"))){
                    weiboBound = true;
                }else {
                    weiboBound = false;
                }
                if(!TextUtils.isEmpty(json.getString("weixin"))){
                    weixinBound = true;
                }else {
                    weixinBound = false;
                }
                if(!TextUtils.isEmpty(json.getString("qq"))){
                    qqBound = true;
                }else {
                    qqBound = false;
                }
                // Runs after all three social flags are set so the rows are painted from one
                // consistent response.
                ChangeImage();
                }else {
                    // A non-"0001" code gets the same network toast as a transport error, and the
                    // flags and rows keep their previous values.
                    dismissWaitDialog();
                    ToastUtil.makeLongText(AccountinformationActivity.this,"网络异常,请稍后重试!");
                }
            }

            @Override
            public void onError(String errMsg) {
                dismissWaitDialog();
                ToastUtil.makeLongText(AccountinformationActivity.this,"网络异常,请稍后重试!");
            }
        });
    }
    /**
     * Repaints only the QQ, Weibo and WeChat rows from their flags, using the same bound and
     * unbound text colours that getDataMethod uses for phone and email.
     */
    private void ChangeImage(){
        if(qqBound){
            qqText.setText("已绑定");
            qqText.setTextColor(Color.parseColor("#c1c1c1"));
            qqImage.setBackgroundResource(R.mipmap.qqbind_on);
        }else {
            qqText.setText("未绑定");
            qqText.setTextColor(Color.parseColor("#7d7d7d"));
            qqImage.setBackgroundResource(R.mipmap.qqbind_off);
        }
        if(weiboBound){
            weiboText.setText("已绑定");
            weiboText.setTextColor(Color.parseColor("#c1c1c1"));
            weiboImage.setBackgroundResource(R.mipmap.weibobind_on);
        }else {
            weiboText.setText("未绑定");
            weiboText.setTextColor(Color.parseColor("#7d7d7d"));
            weiboImage.setBackgroundResource(R.mipmap.weibobind_off);
        }
        if(weixinBound){
            wechatText.setText("已绑定");
            wechatText.setTextColor(Color.parseColor("#c1c1c1"));
            wechatImage.setBackgroundResource(R.mipmap.wechatbind_on);
        }else {
            wechatText.setText("未绑定");
            wechatText.setTextColor(Color.parseColor("#7d7d7d"));
            wechatImage.setBackgroundResource(R.mipmap.wechatbind_off);
        }

    }
    /**
     * title becomes the dialog's message body; the heading and confirm label are fixed text. type
     * is handed unchanged to removeBind, so tapping confirm on a bound WeChat row removes type
     * "3".
     */
    private void Unbind(String title,final String type) {
        UnBindDialog =  new android.app.AlertDialog.Builder(this).create();
        UnBindDialog.show();
        // Not cancelable, so the dialog closes only through its two buttons.
        UnBindDialog.setCancelable(false);
        UnBindDialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView titleText = UnBindDialog.getWindow().findViewById(R.id.alert_title);
        TextView messageText = UnBindDialog.getWindow().findViewById(R.id.alert_content);
        Button message = UnBindDialog.getWindow().findViewById(R.id.dialog_confirm);
        titleText.setText("解除绑定");
        messageText.setText(title);
        message.setText("解除绑定");
        UnBindDialog.getWindow().findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is cancelled before the request starts, so a slow response cannot
                // leave it open.
                UnBindDialog.cancel();
                removeBind(type);
            }
        });
        UnBindDialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UnBindDialog.cancel();
            }
        });

    }

    /**
     * Posts the customerId and type code to /cus/removeBind. On "0001" it re-fetches the account,
     * which clears the matching flag and repaints the row. Otherwise it shows the server message
     * or fixed text, and transport errors show a dialog.
     */
    private void removeBind(final String type) {
        TreeMap<String, Object> params = new TreeMap<String, Object>();
        params.put("uuid", SPUtils.get(this,"customerId",""));
        params.put("type",type);
        RequestPostUrl(this, UrlConfig.baseROOT,params,"/cus/removeBind",new CallBack() {
            @Override
            public void onSuccess(String result) {
                PstateBean bean = JSON.parseObject(result, PstateBean.class);
                if(bean.getCode().equals("0001")){
                    getDataMethod();
                }else {
                    if(!TextUtils.isEmpty(bean.getMessage())) {
                        ToastUtil.ShowDialog(AccountinformationActivity.this, bean.getMessage());
                    }else {
                        ToastUtil.ShowDialog(AccountinformationActivity.this,"解绑失败");
                    }
                }
            }
            @Override
            public void onError(String errMsg) {
                ToastUtil.ShowDialog(AccountinformationActivity.this, "网络异常,请稍后重试!");
            }
        });
    }
}
