/*
 * Configures a one-tap phone-number login page, shown as a dialog through PhoneNumberAuthHelper.
 * configAuthPage first clears earlier custom view and XML registrations, then picks an orientation
 * and refreshes the screen size in dp. It derives the dialog width and height from that size. The
 * height is split into tenths ("times") that position the logo, number field, login button and two
 * registered custom views, so each of them scales with screen height. A custom action bar supplies
 * a close button, and the privacy links are built from the RestManager center base URL.
 */
package cn.ixsarex.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.view.View;

import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.BaseUIConfig;

import com.mobile.auth.gatewayauth.AuthRegisterViewConfig;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.CustomInterface;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.taldavo.tsa.R;

public class DialogPortConfig extends BaseUIConfig {

    public DialogPortConfig(Activity activity, PhoneNumberAuthHelper authService) {

        super(activity, authService);
    }

    @Override
    public void configAuthPage() {
        int orientation;
        // Clearing both kinds of registration first stops repeated calls from stacking duplicate
        // custom views.
        mAuthHelper.removeAuthRegisterXmlConfig();
        mAuthHelper.removeAuthRegisterViewConfig();
        // Only on API level 26 does the orientation follow the activity behind; every other level
        // uses sensor portrait.
        if(Build.VERSION.SDK_INT == 26) {
            orientation = ActivityInfo.SCREEN_ORIENTATION_BEHIND;
        } else {
            orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;
        }
        // The dialog size below is computed from mScreenWidthDp and mScreenHeightDp, which are
        // read after this call.
        updateScreenDp(orientation);
        // Worked example: 360 dp wide gives a width of 288, and 640 dp tall gives 416 - 50 = 366
        // for the height. That makes times = 36 after integer division.
        int mDialogWidth = (int) (0.8f * mScreenWidthDp);
        int mDialogHeight = (int) (0.65f * mScreenHeightDp) - 50;
        int times = mDialogHeight /10;
        // Built from (int)(times*5.2), which is 187 when times is 36; clicking this view closes
        // the login page.
        mAuthHelper.addAuthRegistViewConfig("switch_msg", new AuthRegisterViewConfig.Builder()
                .setView(buildSwitchLoginView((int) (times*5.2)))
                .setRootViewId(0)
                .setCustomInterface(new CustomInterface() {
                    @Override
                    public void onClick(Context context) {
                        mAuthHelper.quitLoginPage();
                    }
                })
                .build());
        // Built from times*6, which is 216 when times is 36; it has no click handler.
        mAuthHelper.addAuthRegistViewConfig("switch", new AuthRegisterViewConfig.Builder()
                .setView(buildAutoRegisterTip(times*6))
                .setRootViewId(0)
                .build());
        // The custom action bar layout's btn_close also quits the login page.
        mAuthHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_port_dialog_action_bar, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View view) {
                        findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mAuthHelper.quitLoginPage();
                            }
                        });
                    }
                }).build());
        mAuthHelper.setAuthUIConfig(new AuthUIConfig.Builder()
                .setAppPrivacyOne("《用户注册与使用协议》",RestManager.sharedInstance().newCenterBaseUrl()+"agreement/registration")
                .setAppPrivacyTwo("《隐私保护协议》",RestManager.sharedInstance().newCenterBaseUrl()+"agreement/privacy")
                .setAppPrivacyColor(Color.parseColor("#c1c1c1"),Color.parseColor("#3988FE"))
                .setPrivacyBefore("登录即代表我接受")
                .setPrivacyState(false)  // 设置隐私复选框默认不勾选
                .setCheckboxHidden(false)
                .setLogBtnToastHidden(false)
                .setNavHidden(true)
                .setSwitchAccHidden(true)  // 隐藏“切换账号”按钮
                .setNavReturnHidden(true)  // 隐藏授权页“返回”按钮
                .setDialogBottom(false)
                .setNavColor(Color.argb(0,0,0,0))
                .setWebNavColor(Color.parseColor("#3988FE"))
                .setSloganHidden(true)
                .setLogoOffsetY((int) (0.8*times))
                .setLogoWidth(60)  // 设置程序自己的logo宽度和高度
                .setLogoHeight(60)
                .setLogoImgPath("logo_onece_login")  // 设置logo图片路径，PNG等格式，位于drawable或mipmap
                .setNumFieldOffsetY(times + 70)  // 设置号码栏相对屏幕左上角Y偏移
                .setNumberSize(17)  // 设置手机号字体大小
                .setLogBtnWidth(mDialogWidth -30)  // 设置登录按钮宽度
                .setLogBtnMarginLeftAndRight(25)  // 设置登录按钮左右边距
                .setLogBtnHeight(40)  // 设置登录按钮高度
                .setLogBtnTextSize(13)  // 设置登录按钮文字大小
                .setLogBtnOffsetY((int) (times*3.7))
                .setLogBtnBackgroundPath("onece_login_btnbg")  // 设置登录按钮图片路径，支持xml等，位于drawable或mipmap
                .setLogBtnText("本机号码一键登录")  // 设置登录按钮文字
                .setPageBackgroundPath("dialog_page_background")  // 设置授权页背景图路径
                .setAuthPageActIn("in_activity", "out_activity")  // 设置授权页面activity进入和退出时动画
                .setAuthPageActOut("in_activity", "out_activity")  // 退出屏动画
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setDialogWidth(mDialogWidth)
                .setDialogHeight(mDialogHeight)
                .setScreenOrientation(orientation)
                .create());
    }

}
