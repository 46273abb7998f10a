package cn.ixsarex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.view.DialogPortConfig;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * Base of the one-tap login page styles. A subclass lays the page out in configAuthPage using the
 * screen size in dp (see updateScreenDp) and the views built here.
 */
public abstract class BaseUIConfig {
    /**
     * The type init takes for the centred portrait dialog, DialogPortConfig.
     */
    private static final int DIALOG_PORT = 2;

    protected Activity mActivity;
    protected Context mContext;
    protected PhoneNumberAuthHelper mAuthHelper;
    protected int mScreenWidthDp;
    protected int mScreenHeightDp;

    /**
     * @param type 2 for the centred portrait dialog, the only style there is
     */
    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper) {
        if (type == DIALOG_PORT) {
            return new DialogPortConfig(activity, authHelper);
        }
        throw new IllegalArgumentException("no login page style of type " + type);
    }

    public BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mContext = activity.getApplicationContext();
        mAuthHelper = authHelper;
    }

    /**
     * Registers the page's views and style with mAuthHelper; called before the page opens.
     */
    public abstract void configAuthPage();

    /**
     * Called from the activity's onResume; nothing to do for the dialog style.
     */
    public void onResume() {
    }

    /**
     * Fills mScreenWidthDp and mScreenHeightDp for the orientation the login page will have, so
     * width and height are swapped when the page turns to landscape while the activity is
     * portrait, or the other way round.
     *
     * @param orientation an ActivityInfo.SCREEN_ORIENTATION_* value of the login page
     */
    protected void updateScreenDp(int orientation) {
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density + 0.5f);
        int heightDp = (int) (metrics.heightPixels / metrics.density + 0.5f);
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_BEHIND) {
            orientation = mActivity.getRequestedOrientation();
        }
        boolean pageLandscape;
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE:
                pageLandscape = true;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT:
                pageLandscape = false;
                break;
            default:
                // The page follows the screen as it is now, which the metrics already reflect.
                pageLandscape = widthDp > heightDp;
                break;
        }
        if (pageLandscape == (widthDp > heightDp)) {
            mScreenWidthDp = widthDp;
            mScreenHeightDp = heightDp;
        } else {
            mScreenWidthDp = heightDp;
            mScreenHeightDp = widthDp;
        }
    }

    /**
     * "Other ways to log in", centred, marginTopDp below the top of the page.
     */
    protected View buildSwitchLoginView(int marginTopDp) {
        return buildCenteredText("切换其他登录方式", 14, Color.parseColor("#3988FE"), marginTopDp);
    }

    /**
     * Tells the user an unregistered number is registered when it logs in, centred, marginTopDp
     * below the top of the page.
     */
    protected View buildAutoRegisterTip(int marginTopDp) {
        return buildCenteredText("未注册的手机号登录后将自动注册", 12, Color.parseColor("#999999"), marginTopDp);
    }

    private View buildCenteredText(String text, int textSizeSp, int color, int marginTopDp) {
        TextView view = new TextView(mActivity);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.setMargins(0, dp2px(marginTopDp), 0, 0);
        view.setLayoutParams(params);
        return view;
    }

    private int dp2px(int dp) {
        return (int) (dp * mContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
