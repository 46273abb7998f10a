/*
 * Edits one profile field of the signed-in user: real name, identity document, job or user name,
 * chosen by the "name" intent extra. initdata reads that extra and sets fieldType along with the
 * matching title, hint and visible rows. For the document case it also starts getidentify to load
 * the document types. On submit, onMultiClick checks the input according to fieldType and then
 * calls uploadMethod. uploadMethod posts only the matching field plus the stored customerId to
 * /cus/information and closes the screen when the server answers code 0001.
 */
package cn.ixsarex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.IdentityBean;
import cn.ixsarex.http.UrlConfig;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.view.ClearEditText;
import cn.ixsarex.view.IdentityPopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class JobActivity extends BaseActivity implements NoDoubleClick {

    RelativeLayout submitLayout;

    ClearEditText inputEdit;

    //证件类型
    TextView cardTypeNameText;

    //顶部提示
    TextView labelText;

    RelativeLayout cardTypeLayout;

    TextView cardTypeLabel;

    RelativeLayout downLayout;

    TextView warningText;

    /**
     * Starts empty and is replaced by the server list in getidentify; the popup and its item
     * clicks read whatever list is held at that moment.
     */
    List<IdentityBean> identityList = new ArrayList<IdentityBean>();
    boolean cardTypeChanged = false;


    //上送修改信息的字段
    String fieldType;

    //传入的用户基本信息
    String contextText;
    /**
     * The document type name and number come in as intent extras and only prefill the form in the
     * document case.
     */
    String cardType;
    //证件号码
    String cardNum;

    @Override
    protected void onCreate(Bundle monstanceState) {
        super.onCreate(monstanceState);
        setContentView(R.layout.activity_name);
        //状态栏颜色
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }

/**
 * Loads document types from /customer/identify and replaces the list only when the response code
 * is 0001; any other code leaves the list as it was without a message, and a network error shows a
 * toast.
 */
private void getidentify() {
    RequestGetIdentifyUrl(this, "/customer/identify", new CallBack() {
        @Override
        public void onError(String error) {
            ToastUtil.ShowDialog(JobActivity.this, "网络异常,请稍后重试!");
        }

        @Override
        public void onSuccess(String result) {
            JSONObject jsonObject = JSON.parseObject(result);
            if (jsonObject.getString("code").equals("0001")) {
                identityList = JSON.parseArray(jsonObject.getString("model"),IdentityBean.class);
            }
        }
    });
}


    @Override
    public void onMultiClick(final View v) {
        switch (v.getId()) {
            case R.id.ll_backall:
                finish();
                break;

            case R.id.re_down:
                showchangecodetype(v);
                break;

            case R.id.activity_name_submit:
                // Each field type has its own check, and a failed check shows a toast and returns
                // before uploadMethod runs; the user name case has no check here.
                String bacTost = "";
                //根据fieldtype判断显示不同的错误
                if (fieldType.equals("typename")) {
                    if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                        bacTost = "真实姓名不能为空";
                        ToastUtil.makeLongText(this, bacTost);
                        return;
                    }

                } else if (fieldType.equals("typecard")) {
                    if (TextUtils.isEmpty(inputEdit.getText().toString())) {
                        bacTost = "证件号码不能为空";
                        ToastUtil.makeLongText(this, bacTost);
                        return;
                    }
                    // This checks the displayed type name, which may come from the intent, while
                    // uploadMethod sends the code kept in the same view's tag.
                    if (TextUtils.isEmpty(cardTypeNameText.getText().toString())) {
                        bacTost = "证件类型不能为空";
                        ToastUtil.makeLongText(this, bacTost);
                        return;
                    }
                } else if (fieldType.equals("typejob")) {
                    // For a job only the length is limited and an empty job passes: 20 characters
                    // are accepted, 21 are rejected.
                    if (inputEdit.getText().toString().length() > 20) {
                        bacTost = "信息过长，请重新输入";
                        ToastUtil.makeLongText(this, bacTost);
                        return;
                    }
                }
                uploadMethod();
                break;
            default:
                break;

        }
    }

    private void initdata() {
        setTitleLeftimg(R.mipmap.back);
        setTitleright("确定");
        inputEdit = (ClearEditText) findViewById(R.id.activity_name_edtext);
        submitLayout = (RelativeLayout) findViewById(R.id.activity_name_submit);
        labelText = (TextView) findViewById(R.id.txte11);
        cardTypeLayout = (RelativeLayout) findViewById(R.id.rl_cardtype);
        cardTypeLabel = (TextView) findViewById(R.id.activity_cardtype);
        downLayout = (RelativeLayout) findViewById(R.id.re_down);
        cardTypeNameText = (TextView) findViewById(R.id.activity_cardtypename);
        warningText = (TextView) findViewById(R.id.tv_warning);
        submitLayout.setOnClickListener(new NoDoubleClickListener(this));
        downLayout.setOnClickListener(new NoDoubleClickListener(this));
        // Each branch sets fieldType, which both the submit checks and uploadMethod switch on; the
        // extra must match the caller's label text exactly.
        if ((getIntent().getStringExtra("name")).equals("姓名")) {
            setTitlename("修改真实姓名");
            inputEdit.setHint("真实姓名（2-30个字符，汉字或英文）");
            labelText.setText("真实姓名");
            cardTypeLayout.setVisibility(View.GONE);
            warningText.setVisibility(View.GONE);
            this.fieldType = "typename";
            contextText = getIntent().getStringExtra("context");
            inputEdit.setText(contextText);
        } else if ((getIntent().getStringExtra("name")).equals("证件类型")) {
            setTitlename("修改证件类型");
            inputEdit.setHint("证件号码（真实有效）");
            labelText.setText("证件号码");
            cardTypeLayout.setVisibility(View.VISIBLE);
            warningText.setVisibility(View.GONE);
            this.fieldType = "typecard";
            // Document types are requested only in this branch, since only this form shows the
            // type picker.
            getidentify();
            cardType = getIntent().getStringExtra("cardtype");
            cardNum = getIntent().getStringExtra("cardnum");
            inputEdit.setText(cardNum);
            cardTypeNameText.setText(cardType);
        } else if ((getIntent().getStringExtra("name")).equals("职业")) {
            setTitlename("修改职业");
            inputEdit.setHint("如 律师、法务、学生");
            labelText.setText("职业");
            cardTypeLayout.setVisibility(View.GONE);
            warningText.setVisibility(View.GONE);
            this.fieldType = "typejob";
            String job = getIntent().getStringExtra("job");
            // The placeholder 未填写 ("not filled in") is not copied into the field, so the hint
            // shows instead.
            if (!job.equals("未填写")) {
                inputEdit.setText(getIntent().getStringExtra("job"));
            }
        } else if ((getIntent().getStringExtra("name")).equals("用户名")) {
            setTitlename("设置用户名");
            inputEdit.setHint("用户名（2-30个字符，汉字或数字）");
            labelText.setText("用户名");
            cardTypeLayout.setVisibility(View.GONE);
            // Only the user name form shows the warning text, and it does not prefill the field.
            warningText.setVisibility(View.VISIBLE);
            this.fieldType = "typeusername";
        }
    }

    //实现点击控件在下面显示提示列表
    private void showchangecodetype(View view) {
        IdentityPopupWindow PopupWindow = new IdentityPopupWindow(this, identityList);
        PopupWindow.setOnItemClick(new IdentityPopupWindow.OnItemClick() {
            @Override
            public void ItemClick(int i) {
                // Picking an item shows its name and keeps its code in the view's tag, which
                // uploadMethod later sends as identityTypeId.
                cardTypeNameText.setText(identityList.get(i).getName());
                cardTypeNameText.setTag(identityList.get(i).getCode());
                if (!TextUtils.isEmpty(inputEdit.getText().toString())) {
                    cardTypeChanged = true;
                }
            }
        });

    }


    /*
    修改资料
     */

    private void uploadMethod() {
        //显示提示框
        showWaitDialog(this, "数据加载中");
        // TreeMap keeps the parameters sorted by key; besides uuid, one field chosen by fieldType
        // is added.
        final TreeMap<String, Object> stringMap = new TreeMap<>();
        stringMap.put("uuid", SPUtils.get(this, "customerId", ""));
        //设置修改的类型
        if (fieldType.equals("typename")) {
            // Name, document number and user name are trimmed, while the job text is sent exactly
            // as typed.
            stringMap.put("realName", inputEdit.getText().toString().trim());
        } else if (fieldType.equals("typecard")) {
            stringMap.put("identityId", inputEdit.getText().toString().trim());
            //类型需要之前网络请求的数据
            stringMap.put("identityTypeId", cardTypeNameText.getTag());
        } else if (fieldType.equals("typejob")) {
            stringMap.put("jobType", inputEdit.getText().toString());
        } else if (fieldType.equals("typeusername")) {
            stringMap.put("userName", inputEdit.getText().toString().trim());
        }

        // Posts to the /cus/information path under UrlConfig.baseROOT; both callbacks dismiss the
        // wait dialog shown above before showing any message.
        RequestPostUrl(this, UrlConfig.baseROOT, stringMap, "/cus/information", new CallBack() {
            @Override
            public void onError(String error) {
                dismissWaitDialog();
                ToastUtil.ShowDialog(JobActivity.this, "网络异常,请稍后重试!");
            }

            @Override
            public void onSuccess(String result) {
                dismissWaitDialog();
                JSONObject jsonObject = JSON.parseObject(result);
                // Code 0001 means success and closes the screen; any other code shows the server's
                // message and leaves the form open for another try.
                if (jsonObject.getString("code").equals("0001")) {
                    ToastUtil.ShowDialog(JobActivity.this, "修改成功");
                    finish();
                } else {
                    ToastUtil.ShowDialog(JobActivity.this, jsonObject.getString("message"));
                }
            }
        });
    }
}
