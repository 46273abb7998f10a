/*
 * Asks the user to confirm a call to customer service in a full-screen focusable PopupWindow.
 * Nothing appears at construction: setOnClickListener stores the listener and then calls the
 * overridden show(), so when it is shown this way the listener is in place before the confirm
 * button can be tapped. Cancel only closes the popup; confirm closes it and then calls
 * OnRightCilck.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldavo.tsa.R;

/**
 * 拨打电话弹出框
 */
public class ShowphonePop extends AlertDialog {

    private OnButtonClickListener listener;
    public ShowphonePop(Context context) {
        super(context);
    }

    public void setOnClickListener(OnButtonClickListener listener){
        this.listener = listener;
        // isShowing() reflects this AlertDialog's own window, which show() never opens, not the
        // PopupWindow, so each call here opens another popup.
        if (!isShowing()){
            show();
        }
    }
    @Override
    public void show(){
        final View popview = LayoutInflater.from(getContext()).inflate(R.layout.dialog_phoneconfirm, null);
        TextView content = (TextView) popview.findViewById(R.id.content);
        content.setText("你确定需要拨打客服电话吗？");
        Button btnCancel = (Button)popview.findViewById(R.id.dialog_cancel);
        Button btnDetermine = (Button)popview.findViewById(R.id.dialog_confirm);

        final PopupWindow popupWindow = new PopupWindow(popview,  ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT,true);

        popupWindow.setTouchable(true);  //使设置PopupWindow的点击事件起作用

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.3f;
        getWindow().setAttributes(params);
        // Returning false passes every touch on to the popup's normal handling, so the buttons
        // still receive their clicks.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return false;
            }
        });
        popupWindow.showAsDropDown(popview);
        //取消
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        //确定
        btnDetermine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is dismissed before the callback, so the listener runs with it already
                // closed.
                popupWindow.dismiss();
                listener.OnRightCilck();
            }
        });
    }
    public  interface OnButtonClickListener{
        void OnRightCilck();
    }
}
