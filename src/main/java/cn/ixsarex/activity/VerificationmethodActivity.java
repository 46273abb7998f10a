/*
 * Lets the user choose between phone and email for changing the password. Each option is shown
 * only when the starting intent sets its boolean extra to true. A tap opens ChangePasswordActivity
 * with the chosen type.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

public class VerificationmethodActivity extends BaseActivity implements NoDoubleClick {

    RelativeLayout emailLayout;

    RelativeLayout phoneLayout;

    NoDoubleClickListener clickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verficationmethod);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    /**
     * 初始化控件
     *
     */
    private void initdata() {
        // 设置标题
        setTitlename("选择验证方式");
        // 设置标题图标
        setTitleLeftimg(R.mipmap.back);

        emailLayout = (RelativeLayout) findViewById(R.id.rl_email);
        phoneLayout = (RelativeLayout) findViewById(R.id.rl_phone);

        clickListener = new NoDoubleClickListener(this);
        emailLayout.setOnClickListener(clickListener);
        phoneLayout.setOnClickListener(clickListener);

        // Each option defaults to hidden, so an intent without both extras shows no choice at all.
        if (getIntent().getBooleanExtra("typephone",false)){
            phoneLayout.setVisibility(View.VISIBLE);
        }else {
            phoneLayout.setVisibility(View.GONE);
        }

        if (getIntent().getBooleanExtra("typeemail",false)){
            emailLayout.setVisibility(View.VISIBLE);
        }else {
            emailLayout.setVisibility(View.GONE);
        }
    }
    @Override
    public void onMultiClick(View v) {
        switch (v.getId()){
            case R.id.rl_phone:
                // The "type" extra is "phone" or "email" and tells ChangePasswordActivity which
                // method was picked. This screen stays open underneath.
                Intent intent1 = new Intent(this, ChangePasswordActivity.class);
                intent1.putExtra("type","phone");
                startActivity(intent1);
                break;
            case R.id.rl_email:
                Intent intent2 = new Intent(this, ChangePasswordActivity.class);
                intent2.putExtra("type","email");
                startActivity(intent2);
                break;
        }
    }
}
