/*
 * Shows the certification result page. The go-root button goes through NoDoubleClickListener,
 * which calls back into onMultiClick. The report button uses a plain listener, and the back key is
 * caught in onKeyDown. Each of these three paths starts Main2Activity and then finishes this
 * activity, so the result page does not stay on the back stack.
 */
package cn.ixsarex.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;

import com.taldavo.tsa.R;

/**
 * 认证结果  点击 返回首页
 */

public class CertificationresultsActivity extends BaseActivity implements NoDoubleClick {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certification_result);
        setTitleLeftimg(R.mipmap.back);
        setTitlename("认证结果");

        /**
         * 点击返回首页
         */
        findViewById(R.id.activity_certification_result_go_root).setOnClickListener(new NoDoubleClickListener(this));

        /***
         * 查看报告
         */
        findViewById(R.id.activity_certification_result_report).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Main2Activity.startActivity(CertificationresultsActivity.this);
                finish();
            }
        });

    }

    /**
     * 覆盖返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:

                // Returning true after finishing consumes the back event, so super.onKeyDown does
                // not also close the screen; every other key falls through to the default handling
                // below.
                Main2Activity.startActivity(CertificationresultsActivity.this);
                finish();

                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMultiClick(View v) {

        // The id check lets onMultiClick serve any view given this listener; only the go-root view
        // is registered here.
        if (v.getId() == R.id.activity_certification_result_go_root) {
            Main2Activity.startActivity(CertificationresultsActivity.this);
            finish();
        }
    }
}
