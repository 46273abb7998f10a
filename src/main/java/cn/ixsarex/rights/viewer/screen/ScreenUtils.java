package cn.ixsarex.rights.viewer.screen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.StringTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The newer screen recorder's choices: encoders, sizes and rates, and where a recording is saved. */
public class ScreenUtils {

    public interface Callback {
        void onResult(MediaCodecInfo[] infos);
    }

    private ScreenUtils() {
    }

    /** Finds the encoders of a MIME type off the main thread and hands them to the callback on it. */
    public static void findEncodersByTypeAsync(String mimeType, Callback callback) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            MediaCodecInfo[] infos = findEncodersByType(mimeType);
            main.post(() -> callback.onResult(infos));
        }).start();
    }

    static MediaCodecInfo[] findEncodersByType(String mimeType) {
        List<MediaCodecInfo> infos = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    infos.add(info);
                    break;
                }
            }
        }
        return infos.toArray(new MediaCodecInfo[0]);
    }

    public static String[] codecInfoNames(MediaCodecInfo[] infos) {
        if (infos == null) {
            return new String[0];
        }
        String[] names = new String[infos.length];
        for (int i = 0; i < infos.length; i++) {
            names[i] = infos[i].getName();
        }
        return names;
    }

    public static String getSelectedAudioCodec(MediaCodecInfo[] infos) {
        return infos == null || infos.length == 0 ? null : infos[0].getName();
    }

    public static int getSelectedAudioBitrate(MediaCodecInfo[] infos) {
        return 80000;
    }

    public static int getSelectedAudioSampleRate(MediaCodecInfo[] infos) {
        return 44100;
    }

    public static int getSelectedAudioChannelCount() {
        return 1;
    }

    public static int getSelectedFramerate() {
        return 15;
    }

    public static int getSelectedIFrameInterval() {
        return 1;
    }

    public static int getSelectedVideoBitrate() {
        return 2_000_000;
    }

    /** As the older recorder names its files: one-second resolution. */
    public static String getRecordingFileName() {
        return "TSA_SCREEN_" + StringTools.getDateString("yyyyMMddHHmmss") + ".mp4";
    }

    /** The account's screen-recording folder, as the older recorder has it. */
    public static String getRecordingFilePath(Context context) {
        String userName = "TSA" + SPUtils.get(context, "randNo", "");
        return Conts.TSA_ROOT_New_personal_PATH + File.separator + userName + Conts.TSA_PERSONAL_SCREEN_SUFFIX;
    }

    /** Asks to leave the app out of battery optimisation, so a long recording is not stopped. */
    @SuppressLint("BatteryLife")
    public static void checkBatteryPermission(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        PowerManager power = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        if (power != null && !power.isIgnoringBatteryOptimizations(activity.getPackageName())) {
            Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            }
        }
    }
}
