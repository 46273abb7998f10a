/*
 * Shows a full-screen popup for editing a file's remark, capped at 30 characters. The caller
 * builds it with a TsaFileInfo, then calls setOnClickListener, which stores the callbacks and
 * opens the popup through show(). show() inflates the layout, prefills the existing remark, wires
 * keyboard handling and a length-limiting text watcher, and makes both buttons close the popup and
 * notify the listener. The caller reads the edited text back with getMessage().
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.TsaFileInfo;

import com.taldavo.tsa.R;

public class ShowBeiZhuPop extends AlertDialog{

    private String message;
    private ShowBeiZhuPop.OnButtonClickListener listener;
    /**
     * Assigned only inside show(), so getMessage() and the watcher need show() to have run first.
     */
    EditText noteInput;
    /**
     * Read by show() to prefill the remark; only the two-argument constructor sets it, so show()
     * needs that constructor.
     */
    TsaFileInfo fileInfo;

    public ShowBeiZhuPop(Context context) {
        super(context);
    }
    public ShowBeiZhuPop(Context context, TsaFileInfo fileInfo) {
        super(context);

        this.fileInfo=fileInfo;
    }
    public interface OnButtonClickListener {
        void OnLeftCilck();

        void OnRightCilck();
    }

    /**
     * Reads the live input field, so after a button callback it returns whatever the user typed,
     * already limited to 30 characters by the watcher.
     */
    public String getMessage() {
        return noteInput.getText().toString();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Both button handlers call the listener with no null check, so it must be set before either
     * button is pressed; setting it here before show() guarantees that.
     */
    public void setOnClickListener(ShowBeiZhuPop.OnButtonClickListener onButtonListener) {
        this.listener = onButtonListener;
        if (!isShowing())
            this.show();
    }
    @Override
    public void show() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.pop_beizhu, null);

        noteInput = (EditText) view.findViewById(R.id.tv_message);
        RelativeLayout reKuang = (RelativeLayout) view.findViewById(R.id.re_kuang);
        Button btnLeft = (Button) view.findViewById(R.id.btn_left);
        Button btnRight = (Button) view.findViewById(R.id.btn_right);
        final TextView tvSize= (TextView) view.findViewById(R.id.tv_size);

        // The popup fills the screen and is focusable (last argument true), which lets the
        // EditText inside it receive keyboard input.
        final PopupWindow popupWindow = new PopupWindow(view,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true);
        //设置背景透明度
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        getWindow().setAttributes(lp);

        // Prefills only a non-empty remark, puts the cursor at its end and updates the counter,
        // e.g. a 12-character remark shows 12/30; otherwise the layout's own counter text stays.
        if(!TextUtils.isEmpty(fileInfo.getRemarks())){
            noteInput.setText(fileInfo.getRemarks());
            noteInput.setSelection(fileInfo.getRemarks().length());
            tvSize.setText(fileInfo.getRemarks().length()+"/30");
        }

        noteInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }

            }
        });
        // Tapping anywhere in the frame gives focus to the input and asks for the soft keyboard,
        // so the user need not hit the field itself.
        reKuang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noteInput.setFocusable(true);
                noteInput.setFocusableInTouchMode(true);
                noteInput.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(noteInput, 0);
            }
        });
        // Returning false means no touch is consumed here; every event continues to the popup's
        // normal handling.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    return false;

            }
        });
        popupWindow.showAsDropDown(view);
        

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying, and noteInput still holds the text, so the listener
                // can call getMessage() from its callback.
                popupWindow.dismiss();
                listener.OnLeftCilck();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //0.隐藏键盘
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                listener.OnRightCilck();
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //0.隐藏键盘
            }
        });
        noteInput.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            private CharSequence temp;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = noteInput.getSelectionStart();
                selectionEnd = noteInput.getSelectionEnd();
                // Over 30 characters, the character just before the cursor is removed: typing a
                // 31st character at position 10 gives selectionStart 11, so the range 10 to 11
                // (the new character) is deleted.
                if (temp.length() > 30) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    noteInput.setText(s);
                    noteInput.setSelection(tempSelection);
                }
                // Runs on every change, so the counter always matches the current length, e.g.
                // 30/30 after a trimmed insert.
                tvSize.setText(s.length()+"/30");
            }
        });
    }

}
