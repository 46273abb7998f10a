/*
 * Runs a real-name verification form that collects a name and an ID number and passes them to
 * FourElementsBankActivity. Text watchers on the two fields keep nameFilled and codeFilled current
 * and call checkchange, which sets canSubmit and recolors the submit button. The submit click
 * opens the next screen only while canSubmit is true. The fragment starts in the three-element
 * bank-card mode set up by initdata, and onMultiClick switches between that mode and face mode. A
 * LoginSuccessdEvent carrying "deteleenterpriseauthen" clears the form and reruns initdata, which
 * relies on the EventBus registration made in onCreateView and dropped in onDestroy.
 */
package cn.ixsarex.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import cn.ixsarex.activity.FourElementsBankActivity;
import cn.ixsarex.bean.LoginSuccessdEvent;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import de.greenrobot.event.EventBus;

/**
 * 实名认证fragment
 */

public class PersonalauthenticationFragment extends BaseFragment implements NoDoubleClick {
    View rootView;
    ImageView accountIcon;
    ImageView faceIcon;
    ImageView positiveImage;
    ImageView negativeImage;
    Button submitButton;
    LinearLayout faceLayout;
    LinearLayout bankLayout;
    EditText nameEdit;
    EditText codeEdit;
    NoDoubleClickListener clickListener;

    String personName;
    String personCode;
    /**
     * faceMode and accountMode are always assigned together as opposites, and checkchange reads
     * only accountMode to pick its rule.
     */
    boolean faceMode = false;  //人脸识别
    boolean accountMode = false;  //银行卡识别
    /**
     * Face mode needs both of these flags, as well as both filled fields, before it allows
     * submitting. The reset event sets both back to false.
     */
    boolean faceDone = false;
    boolean bankDone = false;
    boolean checkedA = false;
    boolean checkedB = false;
    /**
     * Gate read by the submit click, kept in step with the button color by checkchange.
     */
    boolean canSubmit = false;

    /**
     * Any non-empty text counts, even a single space, so typing one letter sets the flag and
     * clearing the field unsets it.
     */
    boolean nameFilled = false;  //姓名填写了内容
    boolean codeFilled = false;  //身份证号填写了内容

    /**
     * 监听 输入 变化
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

    /**
     * 监听 姓名 数量变化
     */
    private TextWatcher namewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Reads the field itself rather than s, which holds the same text, so the flag always
            // matches what is shown.
            if (nameEdit.getText().toString().length() > 0) {
                nameFilled = true;
            } else {
                nameFilled = false;
            }
            checkchange();
        }
    };

    /**
     * 监听 身份证 数量变化
     */
    private TextWatcher codewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (codeEdit.getText().toString().length() > 0) {
                codeFilled = true;
            } else {
                codeFilled = false;
            }
            checkchange();
        }
    };

    /**
     * 显示 确定按钮状态
     */
    private void checkchange() {
        if (accountMode) { // 银行卡模式
            if (codeFilled && nameFilled) {
                canSubmit = true;
                submitButton.setBackgroundColor(Color.parseColor("#3988fe"));
            } else {
                canSubmit = false;
                submitButton.setBackgroundColor(Color.parseColor("#9ac1ff"));
            }
        } else {  // 人脸模式
            if (codeFilled && nameFilled && bankDone && faceDone) {
                canSubmit = true;
                submitButton.setBackgroundColor(Color.parseColor("#3988fe"));
            } else {
                canSubmit = false;
                submitButton.setBackgroundColor(Color.parseColor("#9ac1ff"));
            }
        }
    }

    /**
     * Needs rootView already inflated. Running it again adds the watchers a second time, but each
     * watcher recomputes from the current text, so repeated calls leave the same flags.
     */
    private void initdata() {
        accountIcon = (ImageView) rootView.findViewById(R.id.image_accout);
        faceIcon = (ImageView) rootView.findViewById(R.id.imageface);
        positiveImage = (ImageView) rootView.findViewById(R.id.fragment_personone_imageviewpostive);
        negativeImage = (ImageView) rootView.findViewById(R.id.fragment_personone_imageviewnegative);
        submitButton = (Button) rootView.findViewById(R.id.activity_sure);
        bankLayout = (LinearLayout) rootView.findViewById(R.id.ll_banck);
        faceLayout = (LinearLayout) rootView.findViewById(R.id.ll_face);
        nameEdit = (EditText) rootView.findViewById(R.id.activity_persononename_edtext);
        codeEdit = (EditText) rootView.findViewById(R.id.activity_persononecode_edtext);
        clickListener = new NoDoubleClickListener(this);
        submitButton.setOnClickListener(clickListener);
        negativeImage.setOnClickListener(clickListener);
        positiveImage.setOnClickListener(clickListener);
        // The shared watcher is added before the per-field ones. Its checkchange therefore runs
        // with the old flag, and the per-field watcher then updates the flag and recomputes, which
        // leaves the final state correct.
        nameEdit.addTextChangedListener(watcher);
        codeEdit.addTextChangedListener(watcher);
        nameEdit.addTextChangedListener(namewatcher);
        codeEdit.addTextChangedListener(codewatcher);

        //默认为3要素的样式
        faceIcon.setBackgroundResource(R.mipmap.face_off);
        faceMode = false;
        accountMode = true;
        accountIcon.setBackgroundResource(R.mipmap.account_on);
        submitButton.setText("下一步");
        faceLayout.setVisibility(View.GONE);
        bankLayout.setVisibility(View.VISIBLE);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_personone, container, false);
        //键盘弹出时平移布局
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);


        initdata();
        // Guards against registering twice when the view is created again for the same instance.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return rootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 只要有登录成功事件，就会走这里
     *
     * @param event
     */
    public void onEvent(LoginSuccessdEvent event) {
        String msg = event.getMsg();
        if (!TextUtils.isEmpty(msg)) {
            if (msg.equals("deteleenterpriseauthen")) {
                bankDone = false;
                faceDone = false;

                personName = "";
                personCode = "";

                // setText fires the watchers, which already clear the filled flags. The explicit
                // assignments and checkchange that follow leave the same result either way.
                codeEdit.setText(personCode);
                nameEdit.setText(personName);
                nameEdit.setHint("请输入本人姓名");
                codeEdit.setHint("请输入本人身份证号");

                nameFilled = false;
                codeFilled = false;

                checkchange();

                // Restores bank-card mode, the default icons and the default button text.
                initdata();
            }
        }
    }


    @Override
    public void onMultiClick(View v) {
        switch (v.getId()) {
            case R.id.image_accout:            //切换认证模式
                // Flips the mode. Face mode shows both the face and bank sections and renames the
                // button "立即认证".
                if (accountMode) { //人脸切换
                    faceMode = true;
                    accountMode = false;
                    faceIcon.setBackgroundResource(R.mipmap.face_on);
                    accountIcon.setBackgroundResource(R.mipmap.account_off);
                    faceLayout.setVisibility(View.VISIBLE);
                    bankLayout.setVisibility(View.VISIBLE);
                    submitButton.setText("立即认证");
                } else {  //默认为三要素
                    faceMode = false;
                    accountMode = true;
                    faceIcon.setBackgroundResource(R.mipmap.face_off);
                    accountIcon.setBackgroundResource(R.mipmap.account_on);
                    submitButton.setText("下一步");
                    faceLayout.setVisibility(View.GONE);
                    bankLayout.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.activity_sure:
                // When canSubmit is false the click does nothing visible, but the analytics event
                // below is still recorded on every submit click.
                if (canSubmit) {
                    Intent intent = new Intent(getActivity(), FourElementsBankActivity.class);
                    intent.putExtra("name", nameEdit.getText().toString());
                    intent.putExtra("code", codeEdit.getText().toString());
                    startActivity(intent);
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_certification_submit");
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The preference flag defaults to false. It is cleared right after the toast, so the
        // message shows only once per time the flag is set.
        if ((boolean) SPUtils.get(getActivity(), "ISFACEACTIVITY", false)) {
            ToastUtil.makeLongText(getActivity(), "目前您的手机机型不支持人脸识别、请换其它认证方式认证");
            SPUtils.put(getActivity(), "ISFACEACTIVITY", false);
        }
    }


}
