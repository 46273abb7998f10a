/*
 * Shows the screen for an enterprise identity verification that the user can cancel. The cancel
 * text sends an authenticated PUT to the enterprise-cancel endpoint. The confirm button, the title
 * back area and the hardware back key each call Main2Activity.startActivity. onCreate inflates the
 * layout, tints the status bar and calls initdata, which binds the three views and passes their
 * clicks through one NoDoubleClickListener into onMultiClick.
 */
package cn.ixsarex.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.githang.statusbar.StatusBarCompat;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.taldavo.tsa.R;

public class NewEnterpriseauthenticationActiivty extends BaseActivity implements NoDoubleClick {

    Button sureButton;
    TextView cancelText;
    RelativeLayout backLayout;
    NoDoubleClickListener clickListener;

    /**
     * 取消认证
     */
    private void getcancelauthen() {
        // A PUT with no parameters. The token is read from SPUtils under access_token on every
        // call, defaults to an empty string, and is sent as a bearer Authorization header. Tagging
        // the request with this activity lets OkGo cancel it by tag.
        OkGo.<String>put(RestManager.sharedInstance().newAccountBaseUrl() + "api/identification/enterprise/cancel")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(NewEnterpriseauthenticationActiivty.this, "access_token", ""))
                .execute(new StringCallback() {
                    // A transport failure only shows a short toast, and the user stays on this
                    // screen.
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        ToastUtil.makeShortText(NewEnterpriseauthenticationActiivty.this,"取消认证失败!");
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        Log.e("返回正确结果",response.body() + response.code());
                        // Only HTTP 200 counts as success. Any other code that reaches onSuccess
                        // shows the same failure toast as onError, and the body and code are
                        // logged in both cases.
                        if (response.code() == 200) {
                            ToastUtil.makeLongText(NewEnterpriseauthenticationActiivty.this,"取消认证成功!");
                            // After a successful cancel the user is sent to the main screen.
                            Main2Activity.startActivity(NewEnterpriseauthenticationActiivty.this);
                        }else {
                            ToastUtil.makeShortText(NewEnterpriseauthenticationActiivty.this,"取消认证失败!");
                        }
                    }
                });
    }

    private void initdata(){
        cancelText = findViewById(R.id.activity_new_enterprise_cancel);
        sureButton = findViewById(R.id.activity_new_enterprise_sure);
        backLayout = findViewById(R.id.title_back_layout);
        setTitlename("实名认证");
        setTitleLeftimg(R.mipmap.back);
        // The listener wraps this activity, so clicks on all three views arrive in onMultiClick.
        clickListener = new NoDoubleClickListener(this);
        cancelText.setOnClickListener(clickListener);
        backLayout.setOnClickListener(clickListener);
        sureButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acitivity_new_enterprise);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true, so default back handling does not run, and
        // the user is routed to Main2Activity instead.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            Main2Activity.startActivity(this);
            return true;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onMultiClick(View view) {
        switch (view.getId()){

            case R.id.activity_new_enterprise_cancel:
                getcancelauthen();
                break;
            // Confirm and the title back area share one branch: both navigate to the main screen
            // without sending any request.
            case R.id.activity_new_enterprise_sure:
            case R.id.title_back_layout:
                Main2Activity.startActivity(NewEnterpriseauthenticationActiivty.this);
                break;
        }
    }
}
