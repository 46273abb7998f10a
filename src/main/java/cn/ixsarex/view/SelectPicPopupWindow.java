/*
 * Builds a full-screen popup menu with three buttons whose labels come from the caller, after a
 * type string adjusts the layout. Once construction finishes, the caller's listener is the click
 * handler on all three buttons. The window has a translucent dark background, takes focus, and
 * closes when a touch is released above the menu panel. The constructor only configures the
 * window, so the caller still has to show it.
 */
package cn.ixsarex.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldavo.tsa.R;

public class SelectPicPopupWindow extends PopupWindow {

    /**
     * Labelled in order from txtone, txttow and txtthree.
     */
    private Button btn_take_photo, btn_pick_photo, btn_cancel;
    private TextView tvname;
    private RelativeLayout layout, layouttwo;
    private View mMenuView;

    public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, String type, String txtone, String txttow, String txtthree) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_changeimg, null);
        layouttwo = (RelativeLayout) mMenuView.findViewById(R.id.rl1);
        layout = (RelativeLayout) mMenuView.findViewById(R.id.pop_layout);
        btn_take_photo = (Button) mMenuView.findViewById(R.id.pop_changeimg_btnPhotograph);
        btn_pick_photo = (Button) mMenuView.findViewById(R.id.pop_changeimg_btnPhotoarlam);
        btn_cancel = (Button) mMenuView.findViewById(R.id.pop_changeimg_cancel);
        tvname = (TextView) mMenuView.findViewById(R.id.text);
        // type must be non-null because equals is called on it. "camera" shows the title text.
        // "exit" hides the title and resizes both panels. Any other value keeps the sizes and
        // visibility set in the layout file.
        if (type.equals("camera")) {
            tvname.setVisibility(View.VISIBLE);
        } else if (type.equals("exit")) {
            tvname.setVisibility(View.GONE);
            ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
            // These sizes are raw pixels, so the on-screen result varies with density. The panel
            // becomes 550 px tall and full width. The inner block gets 40 px side margins and a 50
            // px top margin.
            layoutParams.height = 550;
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layout.setLayoutParams(layoutParams);
            // The cast only holds while rl1's parent in the layout is a RelativeLayout; otherwise
            // a ClassCastException is thrown.
            RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) layouttwo.getLayoutParams();
            layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams2.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams2.setMargins(40, 50, 40, 0);
            layouttwo.setLayoutParams(layoutParams2);
        }
        btn_take_photo.setText(txtone);
        btn_pick_photo.setText(txttow);
        btn_cancel.setText(txtthree);
        // 取消按钮
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 销毁弹出框
                dismiss();
            }
        });
        // 设置按钮监听
        btn_pick_photo.setOnClickListener(itemsOnClick);

        btn_take_photo.setOnClickListener(itemsOnClick);
        btn_cancel.setOnClickListener(itemsOnClick);
        // 设置SelectPicPopupWindow的View
        this.setContentView(mMenuView);
        // 设置SelectPicPopupWindow弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置SelectPicPopupWindow弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.FILL_PARENT);
        // 设置SelectPicPopupWindow弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置SelectPicPopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        // 设置SelectPicPopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {

                // getTop is measured within mMenuView, the same frame as event.getY(). Example:
                // with the panel top at 900, a release at y 400 dismisses the popup, and a release
                // at 1000 leaves it open.
                int height = mMenuView.findViewById(R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root view, including those that do
                // not dismiss.
                return true;
            }
        });

    }

}
