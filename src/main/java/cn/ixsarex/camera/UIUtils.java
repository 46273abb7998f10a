package cn.ixsarex.camera;

import android.util.DisplayMetrics;

import com.taldavo.tsa.MyApplication;

/** The screen's size in pixels, for focusing on its middle. */
public class UIUtils {
    public static int screenWidth;
    public static int screenHeight;

    static {
        DisplayMetrics metrics = MyApplication.getContext().getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }
}
