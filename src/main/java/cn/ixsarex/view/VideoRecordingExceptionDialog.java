/*
 * Shows a fixed warning about recorded video files in a separate styled Dialog whose close button
 * stays disabled for a ten-second countdown. showVideoDialog inflates the layout, starts the
 * TimeCount timer and wires both buttons. Closing resets four preference flags through SPUtils,
 * while the play button hands control to the OnButtonClickListener.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.ixsarex.utils.SPUtils;

import com.taldavo.tsa.R;

public class VideoRecordingExceptionDialog extends AlertDialog  {
    Context context;
    View customView;
    Dialog customDialog;
    Button closeButton;
    Button playButton;
    TextView tipTextView;
    CharSequence tipText;
    private VideoRecordingExceptionDialog.TimeCount timeCount;

    /**
     * Only stores the context; the visible dialog is created later by showVideoDialog.
     */
    public VideoRecordingExceptionDialog(Context context) {
        super(context);
        this.context = context;
    }




    /**
     * Safe to call before showVideoDialog, since customDialog is still null then.
     */
    public void dialogDismiss() {
        if (customDialog != null) {
            customDialog.dismiss();
        }
    }

    /**
     * 获取自定义dialog的customView
     */
    public View getCustomView() {
        return customView;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Affects this AlertDialog's own window, not the customDialog built in showVideoDialog,
        // which sets its own transparent background.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    OnButtonClickListener buttonClickListener;

    public void setOnClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public void showVideoDialog() {

        customView = LayoutInflater.from(context).inflate(R.layout.dialog_video_exception, null);
        customDialog = new Dialog(context, R.style.shareDialog);
        customDialog.setContentView(customView);
        Window window = customDialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        // Outside taps cannot dismiss the warning, so the user has to use one of the two buttons.
        customDialog.setCanceledOnTouchOutside(false);
        customDialog.show();
        tipTextView = customView.findViewById(R.id.video_exception_tv);
        closeButton = customView.findViewById(R.id.video_exception_btn_close);
        playButton = customView.findViewById(R.id.video_exception_btn_play);

        // Counts ten seconds in one-second ticks; each tick updates the close button label.
        timeCount = new VideoRecordingExceptionDialog.TimeCount(10000, 1000);// 构造CountDownTimer对象
        timeCount.start();

        // Html.fromHtml with a mode flag exists only from API 24, so older devices use the
        // one-argument form; both return the same styled text, with the middle segment in a
        // different color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tipText=    Html.fromHtml("<font color=\"#050505\">但由于该手机操作系统原因，录制的视频文件时长与系统计算时长误差较大，可能造成文件异常</font><font color=\"#FC6E16\">无法播放！</font><font color=\"#050505\">请立即查验录制的视频原件是否正常。</font>",Html.FROM_HTML_MODE_LEGACY);

        }else {
            tipText=    Html.fromHtml("<font color=\"#050505\">但由于该手机操作系统原因，录制的视频文件时长与系统计算时长误差较大，可能造成文件异常</font><font color=\"#FC6E16\">无法播放！</font><font color=\"#050505\">请立即查验录制的视频原件是否正常。</font>");

        }
        tipTextView.setText(tipText);
        closeButton.setOnClickListener(v -> {
            dialogDismiss();
            // Closing clears these four stored flags so the warning state is reset for later
            // checks.
            SPUtils.put(context,"VIDEORECORDINGEXCEPTION",false);
            SPUtils.put(context,"VIDEORECORDINGEXCEPTIONBATH","");
            SPUtils.put(context,"FRISTEEVIDENCE",false);
            SPUtils.put(context,"GETTSAFILESHOW",false);

        });
        playButton.setOnClickListener(v -> {
            customDialog.dismiss();
            // The listener has to be set with setOnClickListener before the user taps play,
            // because it is called without a null check.
            buttonClickListener.OnRightClick();
        });
    }
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends the button becomes clickable again and loses its seconds
            // suffix.
            closeButton.setText("关闭");
            closeButton.setClickable(true);
            timeCount.cancel();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            closeButton.setClickable(false);
            // Integer division gives whole seconds, for example 4500 ms left shows as 关闭(4s).
            closeButton.setText("关闭" + "(" + millisUntilFinished / 1000 + "s)");

        }
    }
    public interface OnButtonClickListener {
        public void OnRightClick();
    }
}
