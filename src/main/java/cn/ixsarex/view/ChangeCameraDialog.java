/*
 * Bottom-sheet dialog with three buttons. Each button closes the dialog and forwards the choice to
 * a PopDialogListener. onCreate inflates popup_win_changecamera, stretches the window to the
 * display width, pins it to the bottom and dims what lies behind it. All three buttons route to
 * the shared onClick, which dispatches on view id. The context must be an Activity because
 * onCreate casts it to read the display.
 */
package cn.ixsarex.view;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.taldavo.tsa.R;

public class ChangeCameraDialog extends Dialog implements View.OnClickListener {
    private Button camera, image, cancle;
    private Context context;
    private PopDialogListener listener;
    private ProgressDialog pd = null;

    public ChangeCameraDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    //监听器对象
    public interface PopDialogListener {
        void OnLeftCilck();
        void OnRightCilck();
        void OnCancelCilck();
    }


    @Override
    public void onClick(View v) {
        // The dialog is dismissed for every click, before dispatching on the id.
        this.dismiss();
        switch (v.getId()) {
            case R.id.popup_camera:
                listener.OnLeftCilck();
                break;
            case R.id.popup_imagecamera:
                listener.OnRightCilck();
                break;
            case R.id.cancle:
                listener.OnCancelCilck();
                this.dismiss();
            default:
                break;

        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_win_changecamera);

        // The pixel width of the default display becomes the window width, so the sheet spans the
        // full screen.
        Display disp = ((Activity) context).getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams wl = this.getWindow().getAttributes();
        double width = disp.getWidth();        //宽度设置为屏幕
        wl.width = (int) width;
        // This dims the content behind on a scale from 0 (none) to 1 (black), and it only takes
        // effect together with FLAG_DIM_BEHIND, added below.
        wl.dimAmount = (float) 0.3;
        this.getWindow().setGravity(Gravity.BOTTOM);
        this.getWindow().setAttributes(wl);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        //绑定按钮
        camera = findViewById(R.id.popup_camera);
        image = findViewById(R.id.popup_imagecamera);
        cancle = findViewById(R.id.cancle);
        cancle.setOnClickListener(ChangeCameraDialog.this);
        camera.setOnClickListener(this);
        image.setOnClickListener(this);

    }

    /**
     * This must be set before any button is tapped, because onClick calls the listener without
     * checking it.
     */
    public void setOnClickListener(PopDialogListener listener) {
        this.listener = listener;
    }

}
