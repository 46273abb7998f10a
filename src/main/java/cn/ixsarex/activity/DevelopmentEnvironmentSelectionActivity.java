/*
 * Lets the user switch the app between a test and a production server, stored as the boolean
 * preference "DEVELOPMENT". The two flags and their check images reflect the current choice; taps
 * on either row toggle it. Confirming writes the choice, clears login and session-related
 * preferences and the stored user, stops UploadService and exits the app after a short delay. Each
 * flag is false while its own option is the chosen one.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.ixsarex.rights.sdk.upload.UploadService;
import cn.ixsarex.rights.sdk.utils.SharedPrefs;
import cn.ixsarex.rights.sdk.utils.UmengManager;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

/*
* 功能描述：环境地址选择
 **/
public class DevelopmentEnvironmentSelectionActivity extends BaseActivity implements View.OnClickListener{
    ImageView testImage , formalImage;
    /**
     * The flags are inverted: false marks the option that is chosen. initdata and every click
     * leave them opposite, so `formalSelected == true` means the test environment is chosen.
     */
    boolean testSelected = true, formalSelected= true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_development_environment_selection);
        //设置状态栏颜色
        StatusBarCompat.setStatusBarColor(DevelopmentEnvironmentSelectionActivity.this, Color.parseColor("#3988fe"),true);
        initdata();
    }
    private void initdata() {
        setTitleLeftimg(R.mipmap.back);
        setTitlename("环境地址修改");
        setTitleright("确定");
        LinearLayout test_layout = findViewById(R.id.test_layout);
        LinearLayout formal_layout =findViewById(R.id.formal_layout);
        RelativeLayout titleright = findViewById(R.id.title_right_layout);
        testImage = findViewById(R.id.test_image);
        formalImage = findViewById(R.id.formal_image);
        // All three click targets forward to onClick, so one switch handles every tap.
        test_layout.setOnClickListener(view -> {
            onClick(test_layout);
        });
        formal_layout.setOnClickListener(view -> {
            onClick(formal_layout);
        });
        titleright.setOnClickListener(view -> {
            onClick(titleright);
        });
        // With no stored value the default is true, so the test environment starts out as the
        // chosen option.
        boolean isDevelopment = (boolean) SPUtils.get(this, "DEVELOPMENT", true);
        if (isDevelopment){
            testImage.setVisibility(View.VISIBLE );
            formalImage.setVisibility(View.INVISIBLE);
            testSelected = false;
            formalSelected = true;
        }else {
            testImage.setVisibility(View.GONE );
            formalImage.setVisibility(View.VISIBLE);
            formalSelected = false;
            testSelected = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.formal_layout://正式环境
                // Tapping the production row selects production when it is not already chosen.
                // Tapping it again while it is chosen flips to test. For example, with production
                // chosen, one tap on production leaves test chosen.
                if (formalSelected) {
                    formalImage.setVisibility(View.VISIBLE );
                    testImage.setVisibility(View.GONE);
                    formalSelected = false;
                    testSelected = true;
                }else {
                    formalImage.setVisibility(View.GONE );
                    testImage.setVisibility(View.VISIBLE);
                    formalSelected = true;
                    testSelected = false;
                }
                break;
            case R.id.test_layout://测试环境
                // This mirrors the production branch: a tap selects test, and a second tap while
                // test is chosen flips back to production.
                if (testSelected) {
                    testImage.setVisibility(View.VISIBLE );
                    formalImage.setVisibility(View.GONE );
                    testSelected = false;
                    formalSelected = true;
                }else {
                    testImage.setVisibility(View.GONE );
                    formalImage.setVisibility(View.VISIBLE);
                    testSelected = true;
                    formalSelected = false;
                }
                break;
            case R.id.title_right_layout://确定
                String text;
                // `formalSelected` true means test is chosen, so DEVELOPMENT is stored as true and
                // the toast names the test environment.
                if (formalSelected) {
                    SPUtils.put(DevelopmentEnvironmentSelectionActivity.this, "DEVELOPMENT", true);
                    text = "测试环境地址";
                }else {
                    SPUtils.put(DevelopmentEnvironmentSelectionActivity.this, "DEVELOPMENT", false);
                    text = "正试环境地址";
                }
                ToastUtil.makeLongText(DevelopmentEnvironmentSelectionActivity.this, text);
                // After the choice is stored, the alias is deleted, the app is marked logged out,
                // the update and first-run flags are reset, the stored user is cleared and
                // UploadService is stopped, all before exit.
                UmengManager.INSTANCE.deleteAlias();
                SPUtils.put(DevelopmentEnvironmentSelectionActivity.this,"isLogin",false);
                SPUtils.put(DevelopmentEnvironmentSelectionActivity.this, "Unmandatoryupdates", "2");
                SPUtils.put(DevelopmentEnvironmentSelectionActivity.this, "ISTRUEACCOUNTREDEVENLOES", true);
                SPUtils.put(DevelopmentEnvironmentSelectionActivity.this, "FISRSTPHONETYPE", false);
                SPUtils.put(DevelopmentEnvironmentSelectionActivity.this, "FRISTEEVIDENCE", false);
                SharedPrefs.getSharedInstance().clearUser();
                Intent intent = new Intent(this, UploadService.class);
                stopService(intent);
                // The exit is posted 300 ms later on the main thread, after the long toast has
                // been queued. If posting throws, the app exits at once.
                try {
                    //延迟300毫秒后退出应用
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MyApplication.getInstance().exit();
                        }
                    }, 300);
                } catch (Exception e) {
                    MyApplication.getInstance().exit();
                }
                break;
        }
    }
}
