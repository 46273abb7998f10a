/*
 * Shows a static screen of example verification results: onCreate inflates the layout and colors
 * the status bar, then initdata sets the back icon and the title.
 */
package cn.ixsarex.activity;

import android.graphics.Color;
import android.os.Bundle;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

/**
 * 验证结果示例
 */

public class CertificateExamplesActivity extends BaseActivity {


    private void initdata() {

        setTitleLeftimg(R.mipmap.back);
        setTitlename("验证结果示例");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certifcateexample);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }
}
