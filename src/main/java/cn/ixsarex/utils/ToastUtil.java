package cn.ixsarex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldavo.tsa.MyApplication;

/**
 * Short messages for the user. Every method shows a Toast, ShowDialog included. They may be
 * called from any thread (work is posted to the main thread), with a null context (the
 * application context is used) and with null or empty text (nothing is shown).
 */
public class ToastUtil {

    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Toast toast;

    /** A toast in the middle of the screen, with the layout's toast_text showing the message (show(ms)). */
    public ToastUtil(Context context, int layoutId, String message) {
        android.view.View view = android.view.LayoutInflater.from(context).inflate(layoutId, null);
        ((android.widget.TextView) view.findViewById(com.taldavo.tsa.R.id.toast_text)).setText(message);
        toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(android.view.Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
    }

    /** Shows the toast for about the given time in milliseconds. */
    public void show(int durationMs) {
        toast.show();
        MAIN_HANDLER.postDelayed(toast::cancel, durationMs);
    }

    /** Short toast. */
    public static void ShowDialog(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    /** Short toast on the application context, for callers without one. */
    public static void ShowDialog(String message) {
        show(null, message, Toast.LENGTH_SHORT);
    }

    /** Short toast, for callers on any thread (those that ran a Looper of their own to show it). */
    public static void ShowLoopDialog(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void makeLongText(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    public static void makeLongText(Context context, int resId) {
        Context ctx = context != null ? context : MyApplication.getContext();
        if (ctx != null) {
            show(ctx, ctx.getString(resId), Toast.LENGTH_LONG);
        }
    }

    public static void makeShortText(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    private static void show(Context context, final String message, final int duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Context ctx = context != null ? context : MyApplication.getContext();
        if (ctx == null) {
            return;
        }
        // The application context outlives the screen that asked, e.g. one that finishes at once.
        final Context appContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(appContext, message, duration).show();
        } else {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(appContext, message, duration).show();
                }
            });
        }
    }
}
