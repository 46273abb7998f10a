/*
 * Full-screen popup window over a translucent black backdrop that offers to delete one
 * EvidenceItem. The constructor inflates pop_win_delete_evidence, wires the delete row and the
 * cancel button to onClick, and installs a touch handler. That handler closes the popup when a
 * finger lifts above the pop_layout panel. Choosing delete closes the popup and passes the item
 * given at construction to the listener, while cancel only closes it. The constructor configures
 * the window but does not show it.
 */
package cn.ixsarex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.ixsarex.rights.sdk.models.EvidenceItem;

import com.taldavo.tsa.R;

public class DeteleEvidenceDialog extends PopupWindow implements View.OnClickListener {
    Context context;
    private Button cancle;
    private View view;
    RelativeLayout deleteLayout;
    private PopDialogListener listener;
    EvidenceItem evidence;

    //监听器对象
    public interface PopDialogListener {
        void OnDeleteClick(EvidenceItem evidence);
    }


    @Override
    public void onClick(View v) {
        // The popup is dismissed for every click, before dispatching on the id.
        this.dismiss();
        switch (v.getId()) {
            case R.id.pop_delete:
                listener.OnDeleteClick(evidence);
                this.dismiss();
                break;
            case R.id.cancle:
                this.dismiss();
            default:
                break;

        }
    }


    public DeteleEvidenceDialog(Context context, EvidenceItem evidence, PopDialogListener listener) {
        this.context = context;
        this.evidence = evidence;
        this.listener = listener;
        view = LayoutInflater.from(context).inflate(R.layout.pop_win_delete_evidence, null);
        deleteLayout = view.findViewById(R.id.pop_delete);
        cancle = view.findViewById(R.id.cancle);
        cancle.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        setOutsideTouchable(true);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // The panel's top and the touch y are both measured from the root view. For
                // example, lifting at y=200 with the panel top at 300 dismisses the popup, while
                // lifting at 350 does not.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch that reaches the root view.
                return true;
            }
        });
        setContentView(view);

        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Making the popup focusable lets it take key focus, including the back key, away from the
        // window beneath it.
        setFocusable(true);
        // ARGB black with alpha 0xb0 (176 of 255) forms the dimmed backdrop across the full-screen
        // window.
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
        setAnimationStyle(R.style.take_photo_anim);

    }


}
