/*
 * Shows the applicant's verified identity, either as a person or as an enterprise depending on the
 * stored appStatus. initdata reads appStatus, binds the views, sends their clicks to onMultiClick
 * and sets the labels: "1" gives personal labels and the code row, while any other value gives
 * enterprise labels with job and account-name rows. onResume calls getDataMethod and then initdata
 * again, so the data is fetched each time the screen resumes. getDataMethod sends a GET with the
 * bearer token and fills the fields from the personal or enterprise sub-object of the reply.
 * Tapping a row opens JobActivity with that row's current text.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

public class PersonalDataActivity extends BaseActivity implements NoDoubleClick {
    TextView cardNumView, nameView, jobView, bankNameView, cardTypeView, accountNameView, nameLabelView, typeLabelView, numberLabelView, jobLabelView;
    NoDoubleClickListener clickListener;
    RelativeLayout jobLayout,exampleLayout,accountNameLayout,nameLayout,cardLayout,codeLayout;
    /**
     * Copied from SPUtils key appStatus in initdata. "1" means personal, and any other value,
     * including the empty default, means enterprise.
     */
    String appStatus;
    ImageView bankIcon;

    private void getDataMethod(){
        // Dismissed again in each callback branch below.
        showWaitDialog(this,"数据加载中");
        // Authenticated with the bearer token from access_token. The reply's personal or
        // enterprise sub-object is chosen by appStatus.
        OkGo.<String>get(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/info")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(PersonalDataActivity.this, "access_token", ""))
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.makeLongText(PersonalDataActivity.this,"网络异常,请稍后重试!");
                        dismissWaitDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        // The dialog is dismissed first for every HTTP code, so the later calls in
                        // the 401 and other branches repeat it.
                        dismissWaitDialog();
                        if (response.code() == 200) {
                            JSONObject jsonObject = JSON.parseObject(response.body());
                            // Personal branch: the name is set only when non-empty, and the card
                            // type is fixed text. An empty idCard returns early and leaves the
                            // number view unchanged.
                            if (appStatus.equals("1")){
                                JSONObject object = JSON.parseObject(jsonObject.getString("personal"));
                                if (!TextUtils.isEmpty(object.getString("name"))){
                                    nameView.setText(object.getString("name"));
                                }
                                cardTypeView.setText("身份证");
                                if (TextUtils.isEmpty(object.getString("idCard"))){
                                    return;
                                }
                                cardNumView.setText(object.getString("idCard"));
                            }else {
                                // Enterprise branch: the same name rule applies, and the uscc
                                // value goes into cardTypeView, whose row initdata labels as the
                                // unified social credit code.
                                JSONObject object = JSON.parseObject(jsonObject.getString("enterprise"));
                                if (!TextUtils.isEmpty(object.getString("name"))){
                                    nameView.setText(object.getString("name"));
                                }

                                if (!TextUtils.isEmpty(object.getString("uscc"))){
                                    cardTypeView.setText(object.getString("uscc"));
                                }

                                // A bank name replaces the job text and hides the bank icon. If
                                // bankNo is present it is written into accountNameView; otherwise
                                // the method returns.
                                if (!TextUtils.isEmpty(object.getString("bankName"))){
                                    bankNameView.setText(object.getString("bankName"));
                                    bankNameView.setVisibility(View.VISIBLE);
                                    jobView.setVisibility(View.GONE);
                                    bankIcon.setVisibility(View.GONE);
                                }
                                if (TextUtils.isEmpty(object.getString("bankNo"))){
                                    return;
                                }
                                accountNameView.setText(object.getString("bankNo"));
                            }
                        }else if (response.code() ==401){
                            dismissWaitDialog();
                            loginOutMethod(PersonalDataActivity.this);
                        }else {
                            ToastUtil.makeLongText(PersonalDataActivity.this,"网络异常,请稍后重试!");
                            dismissWaitDialog();
                        }
                    }
                });
    }

    private void initdata(){
        setTitlename("申请人信息");
        setTitleLeftimg(R.mipmap.back);
        setTitleright("验证结果示例");
        appStatus = (String) SPUtils.get(PersonalDataActivity.this,"appStatus","");
        cardNumView = findViewById(R.id.activity_personal_cardnum);
        nameView = findViewById(R.id.activity_personal_name);
        jobView = findViewById(R.id.activity_personal_zhiye);
        bankNameView = findViewById(R.id.activity_personal_weitianxie);
        cardTypeView = findViewById(R.id.activity_personal_cardtype);
        accountNameView = findViewById(R.id.activity_personal_accountname);
        codeLayout = findViewById(R.id.activity_personaldata_code);
        nameLabelView = findViewById(R.id.tv1);
        typeLabelView = findViewById(R.id.tv2);
        numberLabelView = findViewById(R.id.tv3);
        jobLabelView = findViewById(R.id.text_zhiye);
        jobLayout = findViewById(R.id.rl1);
        accountNameLayout = findViewById(R.id.rl_accoutname);
        exampleLayout = findViewById(R.id.cat_example);
        bankIcon = findViewById(R.id.imageView6);
        nameLayout = findViewById(R.id.rl_name);
        cardLayout = findViewById(R.id.rl2);
        clickListener = new NoDoubleClickListener(this);
        exampleLayout.setOnClickListener(clickListener);
        nameLayout.setOnClickListener(clickListener);
        jobLayout.setOnClickListener(clickListener);
        cardLayout.setOnClickListener(clickListener);
        // Personal mode relabels three rows, shows the code row and hides the job and account-name
        // rows.
        if (appStatus.equals("1")){
            nameLabelView.setText("真实姓名");
            typeLabelView.setText("证件类型");
            numberLabelView.setText("证件号码");
            jobLayout.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            accountNameLayout.setVisibility(View.GONE);
        }else {
            nameLabelView.setText("企业全称");
            typeLabelView.setText("统一社会信用代码");
            codeLayout.setVisibility(View.GONE);
            jobLayout.setVisibility(View.VISIBLE);
            accountNameLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personaldata);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    @Override
    public void onMultiClick(View view) {
        switch (view.getId()){
            case R.id.title_back_layout:
                // Closes this screen without refreshing anything.
                PersonalDataActivity.this.finish();
                break;
            case R.id.rl_name:
                // Passes the name currently on screen under context, so JobActivity receives
                // whatever getDataMethod last wrote, or the layout default.
                Intent intent01 = new Intent(PersonalDataActivity.this, JobActivity.class);
                intent01.putExtra("name", "姓名");
                intent01.putExtra("context", nameView.getText().toString());
                startActivity(intent01);
                break;
            case R.id.rl1:
                Intent intent = new Intent(PersonalDataActivity.this, JobActivity.class);
                intent.putExtra("name", "职业");
                // The job extra is added only when jobView has text; an empty view sends just the
                // row name.
                if (!TextUtils.isEmpty(jobView.getText().toString())) {
                    intent.putExtra("job", jobView.getText().toString());
                }
                startActivity(intent);
                break;
            case R.id.rl2:
                // Passes both the type text and the number text. In enterprise mode, cardTypeView
                // holds the uscc value.
                Intent intent1 = new Intent(PersonalDataActivity.this, JobActivity.class);
                intent1.putExtra("name", "证件类型");
                intent1.putExtra("cardtype", cardTypeView.getText().toString());
                intent1.putExtra("cardnum", cardNumView.getText().toString());
                startActivity(intent1);
                break;
            case R.id.cat_example:
                // Opens the example screen and logs an analytics event with no attributes.
                startActivity(new Intent(PersonalDataActivity.this,CertificateExamplesActivity.class));
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_certification_verifyExample");
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // getDataMethod can run before initdata here because onCreate has already called initdata,
        // so appStatus and the views are bound. The later initdata re-reads appStatus and
        // re-applies the labels and listeners.
        getDataMethod();
        initdata();
    }
}
