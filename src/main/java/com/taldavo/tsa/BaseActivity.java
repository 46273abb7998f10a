/*
 * Base activity that adds each instance to the application's activity stack when it is created. It
 * also stores screen density, width and height in public fields for subclasses. On low memory it
 * requests garbage collection. Static helpers save a client status integer under the CLIENT_STATUS
 * key in shared preferences, and a static field caches the last value read or written.
 */
package com.taldavo.tsa;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.taldavo.config.TsaConfig;

/**
 * Tsa activity，获取screen信息
 */
public class BaseActivity extends FragmentActivity {
    /**
     * getClientStatus returns this cached value when the preferences are null or reading throws.
     * It starts at 0.
     */
    private static int clientStatus = 0;

    public int baseScreenWidth = -1;
    public int baseScreenHeight = -1;
    public float baseDensity = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //将Activity加入activity栈
        MyApplication.getInstance().addActivity(this);

        //获得手机屏幕的信息
        getScreenInfo();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // 释放内存
        System.gc();
    }

    //获取手机屏幕的信息
    private void getScreenInfo() {
        DisplayMetrics dm = new DisplayMetrics();
        // Metrics come from the default display of the application's window manager, not from this
        // activity's window.
        WindowManager wm = (WindowManager) TSA_Application.getApplication().getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        float desity = dm.density;
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        this.baseDensity = desity;
        this.baseScreenWidth = screenWidth;
        this.baseScreenHeight = screenHeight;
    }

    //====================================================================================
    //==记录与获取当前客户端状态
    public static int getClientStatus() {
        try {
            SharedPreferences sp = TsaConfig.getCommonSharedPreferences();
            if (sp != null) {
                // Each successful read refreshes the cache, and a missing key gives 0.
                clientStatus = sp.getInt("CLIENT_STATUS", 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return clientStatus;
    }

    public static void setClientStatus(int clientStatus) {
        try {
            SharedPreferences sp = TsaConfig.getCommonSharedPreferences();
            if (sp != null) {
                SharedPreferences.Editor edit = sp.edit(); //获取编辑器
                edit.putInt("CLIENT_STATUS", clientStatus);
                edit.commit(); //提交修改

                // The cache changes only when the preferences exist and no exception occurs before
                // this line, so a thrown failure leaves the old value in place.
                BaseActivity.clientStatus = clientStatus;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
