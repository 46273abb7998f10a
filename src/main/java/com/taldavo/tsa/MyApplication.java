package com.taldavo.tsa;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.media.MediaCodecInfo;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.ixsarex.utils.JJUncaughtExceptionHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;

/**
 * Base Application of the app (App extends it). It keeps the application context for the static
 * helpers, the list of open activities for exit(), and a few values handed from one screen to
 * another: the licence image of the enterprise certification screens and the encoder lists of
 * the screen recorder.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    /** WeChat API, registered after consent by the dashboard. */
    public static IWXAPI wxApi;
    private static Context context;

    /** Activities register in onCreate and leave in onDestroy (see BaseActivity). */
    private final List<Activity> activityList = new LinkedList<>();

    private byte[] imageByte;
    private MediaCodecInfo[] mediaAvCodecInfo;
    private MediaCodecInfo[] mediaAaCodecInfo;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        // Crashes are written to tsalog.txt; the handler also keeps the context its callers read.
        Thread.setDefaultUncaughtExceptionHandler(JJUncaughtExceptionHandler.getInstance(context));
        // LoadImage displays through Universal Image Loader, which must be configured once.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        }
    }

    /**
     * Application context, or null before onCreate has run.
     */
    public static Context getContext() {
        return context;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        synchronized (activityList) {
            if (activity != null && !activityList.contains(activity)) {
                activityList.add(activity);
            }
        }
    }

    public void removeActivity(Activity activity) {
        synchronized (activityList) {
            activityList.remove(activity);
        }
    }

    /**
     * Closes the app: finishes every registered activity. Each one removes itself from the list
     * in its own onDestroy.
     */
    public void exit() {
        List<Activity> activities;
        synchronized (activityList) {
            activities = new ArrayList<>(activityList);
        }
        for (Activity activity : activities) {
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** Licence image picked on one certification screen and shown on the next. */
    public void setImageByte(byte[] imageByte) {
        this.imageByte = imageByte;
    }

    public byte[] getImageByte() {
        return imageByte;
    }

    /** AVC encoders found by the screen recorder, read back by its service. */
    public void setMediaAvCodecInfo(MediaCodecInfo[] mediaAvCodecInfo) {
        this.mediaAvCodecInfo = mediaAvCodecInfo;
    }

    public MediaCodecInfo[] getMediaAvCodecInfo() {
        return mediaAvCodecInfo;
    }

    /** AAC encoders found by the screen recorder, read back by its service. */
    public void setMediaAaCodecInfo(MediaCodecInfo[] mediaAaCodecInfo) {
        this.mediaAaCodecInfo = mediaAaCodecInfo;
    }

    public MediaCodecInfo[] getMediaAaCodecInfo() {
        return mediaAaCodecInfo;
    }
}
