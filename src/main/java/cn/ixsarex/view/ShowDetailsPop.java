/*
 * Shows a full-screen popup listing one file's details: name, size, type, full path, and whether
 * the file can be read, written or is hidden. show() fills the text views from the TsaFileInfo
 * given to the constructor, then displays the popup, and its single button closes it.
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

import cn.ixsarex.bean.TsaFileInfo;

import com.taldavo.tsa.R;

import java.io.File;

public class ShowDetailsPop extends AlertDialog {

    /**
     * Set only by the two-argument constructor and read by show(), so show() needs that
     * constructor.
     */
    TsaFileInfo fileInfo;

    public ShowDetailsPop(Context context) {
        super(context);
    }

    public ShowDetailsPop(Context context, TsaFileInfo fileInfo) {
        super(context);

        this.fileInfo=fileInfo;
    }



    @Override
    public void show() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_details, null);

        TextView tvName = (TextView) view.findViewById(R.id.pop_detalis_name);
        TextView tvType = (TextView) view.findViewById(R.id.pop_detalis_type);
        TextView tvSize = (TextView) view.findViewById(R.id.pop_detalis_size);
        TextView tvTime= (TextView) view.findViewById(R.id.pop_detalis_time);
        TextView tvAddress= (TextView) view.findViewById(R.id.pop_detalis_address);
        TextView tvKeDu= (TextView) view.findViewById(R.id.pop_detalis_kedu);
        TextView tvKeXie= (TextView) view.findViewById(R.id.pop_detalis_kexie);
        TextView tvyincang= (TextView) view.findViewById(R.id.pop_detalis_yincang);
        Button btnLeft = (Button) view.findViewById(R.id.btn2);

        tvName.setText(fileInfo.name);
        tvSize.setText(fileInfo.size);
        tvType.setText(fileInfo.type);
        // The full path is path and name joined with nothing between them, e.g. "/sdcard/a/" and
        // "x.jpg" give "/sdcard/a/x.jpg", so path must end with a separator.
        tvAddress.setText(fileInfo.path+fileInfo.name);
        // Each flag comes from a File check made when the popup opens, shown as 是 for true and 否
        // for false; later changes on disk are not reflected.
        tvKeDu.setText(new File(fileInfo.path+fileInfo.name).canRead()?"是":"否");
        tvKeXie.setText(new File(fileInfo.path+fileInfo.name).canWrite()?"是":"否");
        tvyincang.setText(new File(fileInfo.path+fileInfo.name).isHidden()?"是":"否");

        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        //设置背景透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        getWindow().setAttributes(lp);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;

            }
        });
        popupWindow.showAsDropDown(view);


        // This button only dismisses the popup; no callback reaches the caller.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

            }
        });
    }

}
