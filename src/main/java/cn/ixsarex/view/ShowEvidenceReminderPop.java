/*
 * Shows a full-screen reminder dialog with an image and a scrollable list of evidence-collection
 * notes. The constructor stores the context, bitmap and height limit, then opens the dialog at
 * once through show(). Within the notes, one stretch of text is a blue link that opens the usage
 * guide in an in-app web page and logs an analytics event. Closing through the close icon or a tap
 * on the view recycles the displayed bitmap.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixsarex.activity.MyWebViewActivity;
import cn.ixsarex.http.UrlConfig;

import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

public class ShowEvidenceReminderPop extends AlertDialog {


    private ShowEvidenceReminderPop.OnButtonClickListener listener;
    WindowManager.LayoutParams layoutParams;
    Dialog dialog;
    View customView;
    Context context;
    ImageView imageView;
    TextView contentView;
    ImageView closeView;
    Bitmap bitmap;
    /**
     * Height in pixels used to cap the notes area at this value minus 300.
     */
    int availableHeight;

    /**
     * The fields are assigned before show() runs here because show() reads all three.
     */
    public ShowEvidenceReminderPop(Context context, Bitmap bitmap, int availableHeight) {
        super(context);

        this.context = context;
        this.bitmap = bitmap;
        this.availableHeight = availableHeight;

        if (!isShowing())
            this.show();

    }

    /**
     * 释放Imageview 图片资源的释放
     *
     * @param imageView
     */
    public static void releaseImageViewResouce(ImageView imageView) {
        // Recycles the bitmap behind the view, so the bitmap passed to the constructor cannot be
        // drawn again after the popup closes.
        if (imageView == null) return;
        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            Bitmap bitmap = bitmapDrawable.getBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    /**
     * 设置窗口显示
     */
    private void setPromptWin(Dialog dialog) {
        // Sets the window to fill the screen; it is called after dialog.show() in show().
        layoutParams = dialog.getWindow().getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(layoutParams);
    }

    public interface OnButtonClickListener {
        void OnLeftCilck();
    }

    public View getCustomView() {
        return customView;
    }

    /**
     * Clears the default background of this AlertDialog's own window when it starts.
     */
    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    public void setOnClickListener(ShowEvidenceReminderPop.OnButtonClickListener onButtonListener) {
        this.listener = onButtonListener;

    }

    @Override
    public void show() {

        customView = LayoutInflater.from(context).inflate(R.layout.evidence_tworeminder, null);
        dialog = new Dialog(context, R.style.shareDialog);


        dialog.setContentView(customView);
        // 设置Window背景透明度
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // 设置点击外边不会被cancel掉
        dialog.setCanceledOnTouchOutside(false);
        if (!dialog.isShowing()) {
            dialog.show();
        }
        setPromptWin(dialog);
        imageView = (ImageView) customView.findViewById(R.id.image);
        closeView = (ImageView) customView.findViewById(R.id.close);
        imageView.setImageBitmap(bitmap);

        contentView = (TextView) customView.findViewById(R.id.content);

        // Leaves 300 px of room for the other content, e.g. an availableHeight of 1800 caps the
        // text at 1500 px.
        contentView.setMaxHeight(availableHeight - 300);
        // A transparent highlight colour means pressing the link draws no coloured selection box.
        contentView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
        SpannableString str = new SpannableString("第一：请确保您的手机网络连接正常，若条件允许建议使用WiFi模式进行取证；\n" +
                "第二：若您使用录像功能，建议您一个视频录制时长不要超过一个小时，录制时间过长导致文件过大，受手机内存的限制可能导致固化失败；\n" +
                "第三：取证结束后，请及时点击固化按钮，固化成功后，所有的证据文件保存到您手机内，证据导出方法详见《使用说明》；\n" +
                "第四：对于已经固化的证据，禁止一切编辑操作后的存储，否则因不是电子数据的原件将无法进行时间戳验证；\n" +
                "第五：一定要保证所有的视频和图片等证据导出到电脑上且验证通过后才能将手机上的文件删除，因为文件传输过程可能存在数据丢失导致验证失败的风险；\n" +
                "第六：取证文件默认存储在用户（手机）本地，请及时导出，做好保存，避免后期丢失造成的损失；");
        // Both spans use fixed character offsets into the text above, so editing that text shifts
        // which characters become the link or turn black.
        str.setSpan(new Clickable(clickListener), 149, 155, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new ForegroundColorSpan(Color.BLACK), 65, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contentView.setText(str);
        // LinkMovementMethod extends ScrollingMovementMethod, so this replacement keeps the text
        // scrollable and makes the link clickable.
        contentView.setMovementMethod(LinkMovementMethod.getInstance());
        // The close icon and a tap on the view both recycle the image before dismissing; the link
        // path closes without recycling.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseImageViewResouce(imageView);
                dialog.dismiss();
            }
        });
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseImageViewResouce(imageView);
                dialog.dismiss();
            }
        });
    }

    /**
     * Field initializers run after super(context) and before the constructor body, so this
     * listener exists when the constructor calls show().
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, MyWebViewActivity.class);
            intent.putExtra("name", "使用说明");
            intent.putExtra("url", UrlConfig.baseROOT +"/m/use-android.html");
            context.startActivity(intent);
            dialog.dismiss();
            MobclickAgent.onEvent(MyApplication.getContext(), "home_notice_instructions");
        }
    };

    /**
     * Sets only the link colour and does not call the parent updateDrawState, so the link text is
     * not underlined.
     */
    class Clickable extends ClickableSpan {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener listener) {
            mListener = listener;
        }

        /**
         * 重写父类点击事件
         */
        @Override
        public void onClick(View widget) {
            mListener.onClick(widget);
        }

        /**
         * 重写父类updateDrawState
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(Color.parseColor("#3988fe"));
        }
    }

}
