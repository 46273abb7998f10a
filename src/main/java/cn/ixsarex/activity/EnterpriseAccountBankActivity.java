/*
 * Collects an enterprise's bank details (bank name, account number, sub-branch) and passes them
 * with the company's name and `uscc` to EnterpriseContactActivity. Each editable field has a
 * watcher that recomputes its own validity flag, and checkchange enables the confirm button only
 * when all three flags hold. In re-open mode the fields are prefilled from the old values in the
 * Intent, and the old contact values are forwarded unchanged. The bank name accepts only Chinese
 * characters, enforced both by an input filter and by a watcher check.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.taldavo.tsa.R;

public class EnterpriseAccountBankActivity extends BaseActivity {
    /**
     * `accountNameEdit` only displays the `name` extra; it has no watcher and is not part of
     * validation.
     */
    EditText accountNameEdit, bankNameEdit, bankCodeEdit, branchEdit;
    Button confirmButton;
    String name, uscc;
    String oldBankName, oldBankCode, oldBankSubBranchName, oldContactName, oldContactPhone, oldContactEmail;
    boolean isReOpen = false;
    //检查账户名规则

    boolean nameValid = false, codeValid = false, branchValid = false;
    /**
     * Attached to all three fields, this watcher only calls checkchange; the field-specific
     * watchers below recompute the flags.
     */
    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            checkchange();
        }
    };

    private TextWatcher accountnamewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

            // The bank name is valid when it is non-empty and Tools.checkChinese accepts it. Any
            // failing edit shows a short toast and clears the flag, and an empty field clears it
            // silently.
            if (bankNameEdit.getText().toString().length() > 0) {
                if (Tools.checkChinese(bankNameEdit.getText().toString())) {
                    nameValid = true;
                } else {
                    ToastUtil.makeShortText( EnterpriseAccountBankActivity.this, "请输入汉字");
                    nameValid = false;
                }
            } else {
                nameValid = false;
            }
            checkchange();
        }
    };
    private TextWatcher accountcodewatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any non-empty account number counts as valid; its format is not checked here.
            if (bankCodeEdit.getText().toString().length() > 0) {
                codeValid = true;
            } else {
                codeValid = false;
            }
            checkchange();
        }
    };
    private TextWatcher accountbranchwatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The sub-branch is valid whenever it is non-empty.
            if (branchEdit.getText().toString().length() > 0) {
                branchValid = true;
            } else {
                branchValid = false;
            }
            checkchange();
        }
    };
    InputFilter chineseFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            //start 表示即将输入的内容的开始的坐标，end表示输入内容的结束的坐标，0开始  source为输入的内容
            for (int i = start; i < end; i++) {
                if (!Tools.isChinese(source.charAt(i))) {
                    return "";
                }
            }
            return null;
        }
    };


    private void checkchange() {
        // When any field is invalid the button keeps its listener but is made unclickable and
        // grey-blue.
        if (codeValid && nameValid && branchValid) {
            confirmButton.setClickable(true);
            confirmButton.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        } else {
            confirmButton.setClickable(false);
            confirmButton.setBackgroundColor(getResources().getColor(R.color.blue3));
        }
    }

    private void initListener() {
        // Android calls a TextView's watchers in the order they were added. The generic watcher
        // therefore runs before the field-specific one, which then recomputes its flag and calls
        // checkchange again.
        bankNameEdit.addTextChangedListener(watcher);
        bankCodeEdit.addTextChangedListener(watcher);
        branchEdit.addTextChangedListener(watcher);
        bankNameEdit.addTextChangedListener(accountnamewatcher);
        bankCodeEdit.addTextChangedListener(accountcodewatcher);
        branchEdit.addTextChangedListener(accountbranchwatcher);
        // The intent carries name, uscc and the three field texts. In re-open mode it also carries
        // the old contact values and isReOpen=true.
        confirmButton.setOnClickListener(new NoDoubleClickListener(new NoDoubleClick() {
            @Override
            public void onMultiClick(View v) {
                Intent intent = new Intent(EnterpriseAccountBankActivity.this, EnterpriseContactActivity.class);
                intent.putExtra("name", name);
                intent.putExtra("uscc", uscc);
                intent.putExtra("BankName", bankNameEdit.getText().toString());
                intent.putExtra("BankCode", bankCodeEdit.getText().toString());
                intent.putExtra("BankSubBranchName", branchEdit.getText().toString());
                if (isReOpen) {
                    intent.putExtra("oldContactName", oldContactName);
                    intent.putExtra("oldContactPhone", oldContactPhone);
                    intent.putExtra("isReOpen", true);
                    intent.putExtra("oldContactEmail", oldContactEmail);
                }
                startActivity(intent);
            }
        }));
        // setOnClickListener makes a view clickable, so checkchange runs afterwards to disable the
        // button again when the prefilled or empty fields are invalid.
        checkchange();
    }


    private void initdata() {
        setTitlename("开户行信息");
        setTitleLeftimg(R.mipmap.back);
        accountNameEdit = findViewById(R.id.bank_account_name_text);

        bankNameEdit = findViewById(R.id.activity_qiyeaccount_edtext);
        bankCodeEdit = findViewById(R.id.activity_qiyezhanghu_edtext);
        branchEdit = findViewById(R.id.account_opening_branch_text);
        confirmButton = findViewById(R.id.activity_sure);
        name = getIntent().getStringExtra("name");
        uscc = getIntent().getStringExtra("uscc");

        isReOpen = getIntent().getBooleanExtra("isReOpen", false);
        // Listeners are not attached yet (initListener runs after initdata), so the setText calls
        // below fire no watchers. That is why the flags are derived directly from whether each old
        // value is empty.
        if (isReOpen) {
            oldBankName = getIntent().getStringExtra("oldBankName");
            oldBankCode = getIntent().getStringExtra("oldBankCode");
            oldBankSubBranchName = getIntent().getStringExtra("oldBankSubBranchName");
            if (!TextUtils.isEmpty(oldBankCode)) {
                codeValid = true;
            } else {
                codeValid = false;
            }

            if (!TextUtils.isEmpty(oldBankName)) {
                nameValid = true;
            } else {
                nameValid = false;
            }

            if (!TextUtils.isEmpty(oldBankSubBranchName)) {
                branchValid = true;
            } else {
                branchValid = false;
            }
            bankNameEdit.setText(oldBankName);
            bankCodeEdit.setText(oldBankCode);
            branchEdit.setText(oldBankSubBranchName);
            //传递相关更改参数
            oldContactName = getIntent().getStringExtra("oldContactName");
            oldContactPhone = getIntent().getStringExtra("oldContactPhone");
            oldContactEmail = getIntent().getStringExtra("oldContactEmail");
        }

        accountNameEdit.setText(name);
        bankNameEdit.setFilters(new InputFilter[]{chineseFilter});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initdata must come before initListener so the prefill happens without watchers firing;
        // initListener then applies the initial flags through checkchange.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_enterprise_account_bank);
        initdata();
        initListener();
    }
}
