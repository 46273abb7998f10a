package cn.ixsarex.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.view.ShowAgreementPop;

import com.taldavo.tsa.App;

/**
 * 启动页：首次运行先征得用户对《用户注册与使用协议》《隐私保护协议》的同意，之后直接进入主界面。
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((Boolean) SPUtils.get(this, Conts.AGREENTYINSIXIEYI, false)) {
            openMain();
            return;
        }
        ShowAgreementPop agreementPop = new ShowAgreementPop(this);
        agreementPop.setOnClickListener(new ShowAgreementPop.OnButtonClickListener() {
            @Override
            public void OnLeftCilck() {
                // 不同意：退出应用
                finish();
            }

            @Override
            public void OnRightCilck() {
                SPUtils.put(SplashActivity.this, Conts.AGREENTYINSIXIEYI, true);
                ((App) getApplication()).initPushSDK();
                openMain();
            }
        });
        agreementPop.showAgreement();
    }

    private void openMain() {
        Intent intent = new Intent(this, Main2Activity.class);
        intent.setData(getIntent().getData());
        startActivity(intent);
        finish();
    }
}
