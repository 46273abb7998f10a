/*
 * Confirms and submits an enterprise certification. The form is prefilled from Intent extras, and
 * the license image comes from the application object. The submit button is enabled only while six
 * required fields are non-empty. Submitting runs a chain across threads: a GET asks the server for
 * an upload URL and a business URL, the license bytes are PUT to that upload URL, and only after
 * that PUT returns 200 is the form POSTed to the apply endpoint with the returned business URL.
 * MyHandler joins these steps, and every request carries the stored access token as a bearer
 * header.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ixsarex.rights.sdk.rest.RestManager;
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
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.io.IOException;
import java.util.regex.Pattern;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Extends BaseActivity, which supplies the wait dialog and title helpers used below.
 */
public class EnterpriseInformationActivity extends BaseActivity {
    EditText enterpriseNameEdit;//企业名称
    EditText creditCodeEdit;//统一信用代码
    EditText bankAccountNameEdit;//银行户名
    EditText bankNameEdit;//银行返回开户行
    EditText bankCodeEdit;//银行返回对公账号
    EditText bankBranchEdit;//开户支行
    EditText contactNameEdit;//联系人姓名
    EditText contactPhoneEdit;//联系人手机
    EditText emailEdit;//邮箱
    Button submitButton;//提交
    /**
     * One flag per required field. checkchange enables submit only when all six are true, so
     * email, phone and bank account name never block submission.
     */
    boolean accountCodeFilled=false;//账号是否填写
    boolean accountNameFilled=false;//开户行是否填写
    boolean creditCodeFilled=false;//信用代码是否填写
    boolean enterpriseNameFilled=false;//企业名称是否填写
    boolean bankBranchFilled=false;//开户支行是否填写
    boolean contactNameFilled=false;//联系人是否填写
    /**
     * Extras read in initdata that only seed the edit texts; the apply POST reads the edit texts,
     * not these fields.
     */
    String enterpriseName;//企业名称
    String unifiedCreditCode;//社会统一信用代码号
    String bankName;//开户银行
    String bankCode;//银行账号
    String bankSubBranchName;//银行支行
    String   contactName;//联系人姓名
            String   contactPhone;//联系人手机
            String   contactEmail;//邮箱
            /**
             * Has no view of its own, so it is sent to the apply endpoint exactly as read from the
             * extra.
             */
            String   contactCode;
    /**
     * licenseBytes is the image uploaded on submit and is read from the application object;
     * imageBytes is what is handed back to the application object after a successful apply.
     */
    byte[]  licenseBytes;
    byte[]  imageBytes;
    /**
     * Set by getUpload only after a 200 PUT, and read by the apply POST as a form field, so the
     * PUT must finish first.
     */
    String businessUrl;
    /**
     * Loaded from shared preferences in initdata and used by the email check in the submit
     * handler.
     */
    String emailRegex;
    /**
     * Request code for the result screen that opens after a successful apply.
     */
    public static final int REQUEST_CODE_ENTERPRISE_AUTHENTICATION=1001;//企业认证请求码
    /**
     * Created in initdata; the upload steps report their outcome through it.
     */
    private Handler handler;
    /**
     * Message codes for MyHandler: 1002 continues to the apply POST, and 1003 ends the chain with
     * a failure dialog.
     */
    public static final int CODE_ENTERPRISE_AUTHENTICATION_UPLOAD = 1002;
    public static final int CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE = 1003;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_information);
        // initdata must come first, because initListener attaches watchers to the views that
        // initdata looks up.
        initdata();
        initListener();
    }



    /**
     * Callers invoke handleMessage directly rather than sending the message, so each case runs on
     * whichever thread reported the result, not on this handler's looper.
     */
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CODE_ENTERPRISE_AUTHENTICATION_UPLOAD:
                    // Starts the apply POST on a fresh thread, so getEnterpriseauther does not run
                    // on the reporting thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getEnterpriseauther();
                        }
                    }).start();

                    break;

                case CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE:
                    // Closes the wait dialog opened on submit before the failure is shown.
                    dismissWaitDialog();
                    // A background thread has no looper by default, so one is prepared before the
                    // dialog is shown. It is prepared only when missing, because preparing twice
                    // on one thread throws.
                    if (Looper.myLooper() == null) {
                        Looper.prepare();
                    }
                    ToastUtil.ShowDialog(EnterpriseInformationActivity.this, "提交失败");
                    // On a thread other than main, loop() processes that thread's queue and does
                    // not return until the looper quits. The main thread already loops, so it is
                    // skipped there.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Looper.loop();
                    }
                    break;

            }
        }
    }

    /**
     * Gives submit the primary colour and makes it clickable only when all six flags are true;
     * otherwise it is unclickable and coloured blue3. It runs after every edit to a watched field.
     */
    private  void  checkchange(){
        if(  accountCodeFilled&&accountNameFilled&&creditCodeFilled&&enterpriseNameFilled&&contactNameFilled&&bankBranchFilled){
            submitButton.setClickable(true);
            submitButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

        }else{
            submitButton.setClickable(false);
            submitButton.setBackgroundColor(getResources().getColor(R.color.blue3));

        }
    }
    /**
     * 企业数据提交
     */
    private void getEnterpriseauther() {


        // Builds one of two POSTs to the apply endpoint. Both send the same fields, each passed
        // through Tools.Deletespace, except that email is sent only when the email box is
        // non-empty.
        PostRequest request=null;
        if(TextUtils.isEmpty(emailEdit.getText().toString())){

            request = OkGo.post(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/apply")
                    .tag(this)
                    .params("name", Tools.Deletespace(enterpriseNameEdit.getText().toString()))
                    .params("uscc", Tools.Deletespace(creditCodeEdit.getText().toString()))
                    .params("bankName", Tools.Deletespace(bankNameEdit.getText().toString()))
                    .params("bankNo", Tools.Deletespace(bankCodeEdit.getText().toString()))
                    .params("contactsName", Tools.Deletespace(contactNameEdit.getText().toString()))
                    .params("bankAccountName", Tools.Deletespace(bankAccountNameEdit.getText().toString()))
                    .params("contactsPhone", Tools.Deletespace(contactPhoneEdit.getText().toString()))
                    .params("code", Tools.Deletespace(contactCode))
                    .params("businessUrl", businessUrl)
                    .params("bankSubbranch", Tools.Deletespace(bankBranchEdit.getText().toString()))
                    .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""))
                    .params("clientId", "YOUR_CLIENT_ID");


        }else {
            request = OkGo.post(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/apply")
                    .tag(this)
                    .params("email", Tools.Deletespace(emailEdit.getText().toString()))
                    .params("name", Tools.Deletespace(enterpriseNameEdit.getText().toString()))
                    .params("uscc", Tools.Deletespace(creditCodeEdit.getText().toString()))
                    .params("bankName", Tools.Deletespace(bankNameEdit.getText().toString()))
                    .params("bankNo", Tools.Deletespace(bankCodeEdit.getText().toString()))
                    .params("contactsName", Tools.Deletespace(contactNameEdit.getText().toString()))
                    .params("bankAccountName", Tools.Deletespace(bankAccountNameEdit.getText().toString()))
                    .params("contactsPhone", Tools.Deletespace(contactPhoneEdit.getText().toString()))
                    .params("code", Tools.Deletespace(contactCode))
                    .params("businessUrl", businessUrl)
                    .params("bankSubbranch", Tools.Deletespace(bankBranchEdit.getText().toString()))
                    .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", ""))
                    .params("clientId", "YOUR_CLIENT_ID");
        }

        // On 200, the application object gets imageBytes and the result screen opens with request
        // code 1001. Any other code parses the body as JSON and shows its message field, or a
        // generic network text when that field is empty.
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                dismissWaitDialog();
                Log.e("返回正确结果", response.body()+response.code());
                if (response.code()==200) {
                    MyApplication.getInstance().setImageByte(imageBytes);
                    //跳转到等待结果
                    Intent intent = new Intent(EnterpriseInformationActivity.this, NewEnterpriseauthenticationActiivty.class);
                    startActivityForResult(intent, REQUEST_CODE_ENTERPRISE_AUTHENTICATION);

                }else {
                    // A non-200 body is read as a JSON object only to get the server's message
                    // text.
                    JSONObject json = JSON.parseObject(response.body());
                    if (!android.text.TextUtils.isEmpty(json.getString("message"))) {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        ToastUtil.ShowDialog(EnterpriseInformationActivity.this, json.getString("message"));

                    } else {
                        if (Looper.myLooper() == null) {
                            Looper.prepare();
                        }
                        ToastUtil.ShowDialog(EnterpriseInformationActivity.this, "网络异常,请稍后重试!");

                    }
                    // Same looper handling as MyHandler's failure case, so the dialog can be shown
                    // from the thread the callback runs on.
                    if (Looper.myLooper() != Looper.getMainLooper()) {
                        Looper.loop();
                    }

                }
            }

            @Override
            public void onError(Response<String> response) {

                super.onError(response);
                // A request error closes the wait dialog and shows the generic network text, using
                // the same looper pattern.
                dismissWaitDialog();
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                ToastUtil.ShowDialog(EnterpriseInformationActivity.this, "网络异常,请稍后重试!");
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    Looper.loop();
                }
            }
        });
    }



    /**
     * Synchronously PUTs the raw bytes as application/octet-stream to the URL from getUploadInfo,
     * so it has to run off the main thread; uploadImage starts it on its own thread. A 200 stores
     * businessurl and moves on to the apply POST, and any other status or an IOException reports
     * failure.
     */
    private void getUpload(String url, final byte[] data, final String businessurl) {
        OkHttpClient client = new OkHttpClient();
        MediaType mediaType = MediaType.parse("application/octet-stream");
        RequestBody body = RequestBody.create(mediaType,data);
        Request request = new Request.Builder()
                .header("Authorization", "bearer " + SPUtils.get(this, "access_token", ""))
                .url(url)
                .put(body)
                .build();
        okhttp3.Response response = null;
        try {
            response = client.newCall(request).execute();
            Log.e("数据", "code" + response.code());
            // Only the status code is used, so the body is closed at once; the code stays readable
            // after closing.
            response.body().close();
            if (response.code() == 200) {
                // Stored before the message is handled, because the apply POST reads businessUrl
                // as it builds its request.
                businessUrl = businessurl;
                Message msg = handler.obtainMessage();
                msg.obj = url;
                msg.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD;
                // Called directly, so the UPLOAD case runs on this upload thread and starts the
                // apply thread from here.
                handler.handleMessage(msg);
            } else {
                Message msg = handler.obtainMessage();
                msg.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
                handler.handleMessage(msg);
            }

        } catch (IOException e) {
            e.printStackTrace();
            Message msg = handler.obtainMessage();
            msg.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
            handler.handleMessage(msg);
        }

    }

    /**
     * Shared watcher on six fields that only refreshes the button. It is added before each field's
     * own watcher, so it sees the flags from before the edit. The per-field watcher then
     * recomputes its flag and calls checkchange again, which leaves the final state correct.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            checkchange();
        }
    };

    private void initListener() {
        //设置监听事件
        enterpriseNameEdit.addTextChangedListener(watcher);
        creditCodeEdit.addTextChangedListener(watcher);
        bankNameEdit.addTextChangedListener(watcher);
        bankCodeEdit.addTextChangedListener(watcher);
        bankBranchEdit.addTextChangedListener(watcher);
        contactNameEdit.addTextChangedListener(watcher);


        // Each field's own watcher sets its flag from the current text length and then calls
        // checkchange.
        enterpriseNameEdit.addTextChangedListener(enterpriseNamewatcher);
        creditCodeEdit.addTextChangedListener(unifiedCreditCodewatcher);
        bankNameEdit.addTextChangedListener(accountnamewatcher);
        bankBranchEdit.addTextChangedListener(accountbranchwatcher);
        contactNameEdit.addTextChangedListener(contactnamewatcher);
        bankCodeEdit.addTextChangedListener(accountcodewatcher);
        // Attaching a click listener makes the button clickable again. That is why checkchange
        // runs once more at the end of this method, to restore the state the flags call for.
        submitButton.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {


                // Email is optional. An empty box passes, but non-empty text must wholly match
                // emailRegex after Tools.Deletespace, or a dialog is shown and nothing is sent.
                if (!TextUtils.isEmpty(Tools.Deletespace(emailEdit.getText().toString())) && Pattern.matches(emailRegex, Tools.Deletespace(emailEdit.getText().toString()))) {

                } else if (TextUtils.isEmpty(Tools.Deletespace(emailEdit.getText().toString()))) {

                } else {
                    ToastUtil.ShowDialog(EnterpriseInformationActivity.this, "请输入正确的邮箱!");

                    return;


                }

                // The license image is also required; a null or zero-length array stops here
                // before any request is made.
                if (licenseBytes == null || licenseBytes.length == 0) {
                    ToastUtil.ShowDialog(EnterpriseInformationActivity.this, "营业执照不能为空");
                    return;
                }
                showWaitDialog(EnterpriseInformationActivity.this, "提交中");
                // The wait dialog is already showing. This Handler is created on the click's
                // thread and starts the upload 100 ms later, on a new thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Exceptions thrown while starting the upload are only printed,
                                // and the wait dialog remains on screen.
                                try {
                                    uploadImage( licenseBytes);


                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                    }
                }, 100);
                // Records the analytics event for each submit that passes the checks, before the
                // upload has finished.
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_certification_submit");
            }
        }));
        //初始化控制按钮的状态
        checkchange();
    }



    /**
     * Looks up the views, reads the prefill values from Intent extras and the license image from
     * the application object, and fills the form. It must run before initListener.
     */
    private void initdata() {
        enterpriseNameEdit=(EditText)findViewById(R.id.activity_qiyname_edtext);
        creditCodeEdit=(EditText)findViewById(R.id.activity_code_edtext);
        bankAccountNameEdit=(EditText)findViewById(R.id.bank_account_name_text);
        bankNameEdit=(EditText)findViewById(R.id.activity_qiyeaccount_edtext);
        bankCodeEdit=(EditText)findViewById(R.id.activity_qiyezhanghu_edtext);
        bankBranchEdit=(EditText)findViewById(R.id.account_opening_branch_text);
        contactNameEdit=(EditText)findViewById(R.id.contact_name_text);
        contactPhoneEdit=(EditText)findViewById(R.id.contact_phone_text);
        emailEdit=(EditText)findViewById(R.id.activity_email_edtext);
        submitButton=(Button)findViewById(R.id.activity_sure);
        //获得Intent
        Intent intent= getIntent();
        //企业名称
       enterpriseName = intent.getStringExtra("name");
        //统一信用代码
        unifiedCreditCode = intent.getStringExtra("uscc");
        //开户银行
         bankName = intent.getStringExtra("BankName");
        //银行账号
        bankCode = intent.getStringExtra("BankCode");
        //开户支行
        bankSubBranchName = intent.getStringExtra("BankSubBranchName");
        //营业执照
        licenseBytes = MyApplication.getInstance().getImageByte();

        // Extra keys are read exactly as spelled here and must match the sender's keys, or the
        // value is null.
        contactName = intent.getStringExtra("ContactName");

        contactPhone = intent.getStringExtra("ContactPhone");

        contactEmail = intent.getStringExtra("ContactEmail");

        contactCode = intent.getStringExtra("ContacCode");
        enterpriseNameEdit.setText(enterpriseName);//企业名称
        creditCodeEdit.setText(unifiedCreditCode);//社会信息代码
        // The bank account name box is prefilled with the enterprise name, not from an extra of
        // its own.
        bankAccountNameEdit.setText(enterpriseName);//企业名称
        bankNameEdit.setText(bankName);//开户银行
        bankCodeEdit.setText(bankCode);//公司账号
        bankBranchEdit.setText(bankSubBranchName);//开户支行
        contactNameEdit.setText(contactName);//联系人名称
        contactPhoneEdit.setText(contactPhone);//联系人手机号
        emailEdit.setText(contactEmail);//邮箱

        // The flags are set true without checking the prefilled text. No watchers are attached
        // yet, so the setText calls above did not change them; they change only when the user
        // edits a field.
        accountCodeFilled=true;//账号是否填写
        accountNameFilled=true;//开户行是否填写
        creditCodeFilled=true;//信用代码是否填写
        enterpriseNameFilled=true;//企业名称是否填写
        contactNameFilled=true;//联系人是否填写
         bankBranchFilled=true;

        // Installed after the prefill, so the filter governs only later input to the bank name
        // box.
        bankNameEdit.setFilters(new InputFilter[]{chineseOnlyFilter});
        // Created on the main thread, so its looper is the main looper, although callers bypass it
        // by calling handleMessage directly.
        handler=new MyHandler();

        //设置标题
        setTitlename("信息确认页");


        //设置标题返回按钮颜色
        setTitleLeftimg(R.mipmap.back);
        // Pattern.matches in the submit check needs the whole email string to match this stored
        // pattern.
        emailRegex = (String) SPUtils.get(this, "EMIALTYPE", "");
    }



    /**
     * Requests upload details with a bearer-token GET. On a 200, the body's uploadUrl and
     * businessUrl go to getUpload on a new thread, since getUpload blocks; a non-200 status or a
     * request error reports failure through MyHandler.
     */
    private void uploadImage(final byte[] data ){
        ((GetRequest)((GetRequest) OkGo.get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/getUploadInfo")
                .tag(this))
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", "")))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果", response.body() + response.code());
                        if (response.code() == 200) {
                            JSONObject json = JSON.parseObject(response.body());
                            final String uploadUrl = json.getString("uploadUrl");
                            final String returnedBusinessUrl = json.getString("businessUrl");
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    getUpload(uploadUrl, data ,returnedBusinessUrl);
                                }
                            }).start();
                        } else {
                            // Failure is reported synchronously on the callback's thread, which
                            // dismisses the wait dialog and shows the failure dialog.
                            Message msg = handler.obtainMessage();
                            msg.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
                            handler.handleMessage(msg);
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        Message msg = handler.obtainMessage();
                        msg.what = CODE_ENTERPRISE_AUTHENTICATION_UPLOAD_FAURE;
                        handler.handleMessage(msg);
                    }
                });
    }


    //只接受用户输入中文
    InputFilter chineseOnlyFilter = new InputFilter() {
        // Checks each character of source from start to end with Tools.isChinese. Returning an
        // empty string drops the whole insertion, and returning null keeps it unchanged. For
        // example, pasting three characters where one is a Latin letter inserts none of them. A
        // deletion has an empty range and always passes.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                if (!Tools.isChinese(c)) {//不是中文的阻止
                    return "";
                }
            }
            return null;
        }
    };
    /**
     * Sets contactNameFilled from whether the contact name box has any text; a single space counts
     * as filled.
     */
    private TextWatcher contactnamewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(contactNameEdit.getText().toString().length()>0){
                contactNameFilled=true;//联系人是否填写
            }else{
                contactNameFilled=false;//联系人是否填写
            }
            checkchange();
        }
    };
    /**
     * The bank name must also pass Tools.checkChinese. While it fails, a dialog is shown on every
     * change and the flag stays false until the text passes.
     */
    private TextWatcher accountnamewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(bankNameEdit.getText().toString().length()>0){

                if (Tools.checkChinese(bankNameEdit.getText().toString()))
                {
                    accountNameFilled=true;//开户行是否填写
                }else{
                    ToastUtil.ShowDialog(EnterpriseInformationActivity.this,"请输入汉字");
                    accountNameFilled=false;
                }
            }else{
                accountNameFilled=false;//开户行是否填写
            }
            checkchange();
        }
    };

    /**
     * Sets accountCodeFilled from whether the bank account number box has any text.
     */
    private TextWatcher accountcodewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(bankCodeEdit.getText().toString().length()>0){
                accountCodeFilled=true;//银行账号是否填写
            }else{
                accountCodeFilled=false;//银行账号是否填写
            }
            checkchange();
        }
    };
    /**
     * Sets bankBranchFilled from whether the branch box has any text.
     */
    private TextWatcher accountbranchwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(bankBranchEdit.getText().toString().length()>0){
                bankBranchFilled=true;//开户支行是否填写
            }else{
                bankBranchFilled=false;//开户行支行
            }
            checkchange();
        }
    };
    /**
     * Sets creditCodeFilled from whether the credit code box has any text; length or format is not
     * checked.
     */
    private TextWatcher unifiedCreditCodewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(creditCodeEdit.getText().toString().length()>0){
                creditCodeFilled=true;//信用代码是否填写
            }else{
                creditCodeFilled=false;//信用代码是否填写
            }
            checkchange();
        }
    };
    /**
     * Sets enterpriseNameFilled from whether the enterprise name box has any text. The bank
     * account name box was prefilled from the same value but is not updated when this box changes.
     */
    private TextWatcher enterpriseNamewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(enterpriseNameEdit.getText().toString().length()>0){
                enterpriseNameFilled=true;//企业名称是否填写
            }else{
                enterpriseNameFilled=false;//企业名称是否填写
            }
            checkchange();
        }
    };
}
