package com.taldavo.tsa;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ixsarex.activity.SplashActivity;

/**
 * The README's start command: starts the app from its launcher as Android would and prints what the screen
 * shows, against the stand-in back end (started on this machine first). With -Dstart.agree=true it taps "agree" on the first-run agreement and follows to the next screen.
 * Not part of the test run (pom.xml excludes it); run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Rule
    public final AppRule appRule = new AppRule();

    @Test
    public void start() {
        System.out.println("== stand-in back end at " + TestServer.get().baseUrl());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), SplashActivity.class);
        Activity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        print(activity, dialog);
        if (dialog != null && dialog.isShowing() && Boolean.getBoolean("start.agree")) {
            System.out.println("== tap 同意");
            dialog.findViewById(R.id.tv_quxiao).performClick();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            Activity nextActivity = Robolectric.buildActivity(activityClass(next), next).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            Dialog latest = ShadowDialog.getLatestDialog();
            print(nextActivity, latest != dialog ? latest : null);
        }
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(Activity activity, Dialog dialog) {
        System.out.println("== screen: " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : ""));
        printTexts(activity.getWindow().getDecorView(), "  ");
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof BottomNavigationView) {
            Menu menu = ((BottomNavigationView) view).getMenu();
            StringBuilder tabs = new StringBuilder(indent + "[tabs]");
            for (int i = 0; i < menu.size(); i++) {
                tabs.append(menu.getItem(i).isChecked() ? " *" : "  ").append(menu.getItem(i).getTitle());
            }
            System.out.println(tabs);
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // A pager keeps its other pages laid out beside the one on screen.
                if (!(group instanceof ViewPager) || child.getLeft() == group.getScrollX()) {
                    printTexts(child, indent);
                }
            }
        }
    }
}
