/*
 * Shows a dialog where the user enters how many items to buy and sees the count and total price
 * update live. show() builds a separate styled Dialog, wires a text watcher that recomputes the
 * labels, focuses the input and opens the keyboard, and sets both buttons to hide the keyboard,
 * close the dialog and call the listener. The price is the count times a fixed unit of 10,
 * computed with BigDecimal. The caller reads the entered count and price text back after a
 * callback.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.ixsarex.utils.ToastUtil;

import com.taldavo.tsa.R;

import java.math.BigDecimal;

public class ShowBuyOtherPop extends AlertDialog {

    private String message;
    private ShowBuyOtherPop.OnButtonClickListener listener;
    EditText countInput;
    TextView countView;
    TextView pricesView;
    InputMethodManager inputMethodManager;
    /**
     * The window actually displayed; show() builds and shows this Dialog instead of calling
     * super.show().
     */
    Dialog dialog;

    public ShowBuyOtherPop(Context context) {
        super(context);
    }

    /**
     * Refreshes both labels from the current input; for input "3" the count label shows 3 and the
     * price shows "¥ 30".
     */
    private void changeTextNum() {
        setCountText(countInput.getText().toString());
        pricesView.setText("¥ " + addCount(countInput.getText().toString(), "10"));

    }

    /**
     * Multiplies the two decimal strings rather than adding them; for example addCount("3", "10")
     * returns "30".
     */
    public String addCount(String str1, String str2) {
        BigDecimal bd1 = new BigDecimal(str1);
        BigDecimal bd2 = new BigDecimal(str2);
        BigDecimal add_avg = bd1.multiply(bd2);
        return add_avg + "";

    }

    /**
     * Returns the raw input text, so it is only valid after show() has created countInput.
     */
    public String getCountNum() {
        return countInput.getText().toString();
    }
    /**
     * Returns the label text including its "¥ " prefix, e.g. "¥ 30", not a bare number.
     */
    public String getPrices() {
        return pricesView.getText().toString();
    }


    /**
     * Builds the label "共<count>个时间戳" from HTML for the colours, then overrides the font sizes
     * with pixel spans.
     */
    public void setCountText(String count) {
        String countText = "<font color=\"#999999\" size=\"12px\">" + "共" + "</font>"
                + "<font color=\"#3988FE\" size=\"14px\">" + count + "</font>"
                + "<font color=\"#3988FE\" size=\"12px\">" + "个" + "</font>"
                + "<font color=\"#999999\" size=\"14\">" + "时间戳" + "</font>";

        Spanned sp = null;
        if (Build.VERSION.SDK_INT >= 24) {
            sp = Html.fromHtml(countText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            sp = Html.fromHtml(countText);
        }

        SpannableString spannableString = new SpannableString(sp);
        // Spans are measured from both ends of the text, so they fit any count length; for count
        // "5" the six characters give 32 px on index 0, 38 px on index 1, 32 px on index 2 and 38
        // px on indices 3 to 5.
        spannableString.setSpan(new AbsoluteSizeSpan(32), 0, "共".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(38), "共".length(), sp.length() - "个时间戳".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(32), sp.length() - "个时间戳".length(), sp.length() - "时间戳".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new AbsoluteSizeSpan(38), sp.length() - "时间戳".length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        countView.setText(spannableString);
    }

    public interface OnButtonClickListener {
        void OnLeftCilck();

        void OnRightCilck();
    }

    /**
     * Storing the listener and opening the dialog in one call; both buttons call the listener, so
     * it is set before the user can press one.
     */
    public void setOnClickListener(ShowBuyOtherPop.OnButtonClickListener onButtonListener) {
        this.listener = onButtonListener;
        if (!isShowing())
            this.show();
    }

    public void setPrices(String message) {
        this.message = message;
    }

    @Override
    public void show() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_buy_other, null);

        // The shareDialog style is applied to this new Dialog, whose background is then made
        // transparent.
        dialog = new Dialog(getContext(), R.style.shareDialog);

        dialog.setContentView(view);
        // 设置Window背景透明度
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);

        // 设置点击外边不会被cancel掉
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        countInput = (EditText) view.findViewById(R.id.dialog_buy_other_num);
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);


        Button btnLeft = (Button) view.findViewById(R.id.btn_left);
        Button btnRight = (Button) view.findViewById(R.id.btn_right);
        countView = (TextView) view.findViewById(R.id.dialog_buy_other_count_num);
        pricesView = (TextView) view.findViewById(R.id.dialog_buy_other_count_prices);

        // Resets both labels to zero for each new dialog, before any input arrives.
        setCountText("0");
        pricesView.setText("¥ 0");

        countInput.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;

            }


            @Override
            public void afterTextChanged(Editable s) {


                // Empty input resets both labels to zero; otherwise the number entered picks the
                // branch below.
                if (!TextUtils.isEmpty(countInput.getText().toString())) {


                    // At 999999 or more a toast is shown but the labels still update with the full
                    // value.
                    if (Integer.valueOf(countInput.getText().toString()) >= 999999) {
                        ToastUtil.ShowDialog(getContext(), "最多支持输入999次");
                        changeTextNum();
                    } else {
                        // A value of 0 matches neither branch, so the labels keep their previous
                        // values.
                        if (Integer.valueOf(countInput.getText().toString()) > 0) {
                            changeTextNum();
                        }
                    }


                } else {
                    Log.e("数据", "输入内容为空");
                    setCountText("0");
                    pricesView.setText("¥ 0");
                }
            }
        });

                countInput.setFocusable(true);
                countInput.setFocusableInTouchMode(true);
                countInput.requestFocus();
                // The keyboard request runs 300 ms later rather than right away, after the dialog
                // shown above.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        inputMethodManager.showSoftInput(countInput,InputMethodManager.SHOW_FORCED);
                    }
                }, 300);

        // Cancelling hides the keyboard first, then closes the dialog and notifies the listener.
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // 隐藏软键盘
                if (inputMethodManager != null&&inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
                }
                dialog.dismiss();
                listener.OnLeftCilck();
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Confirmation is refused with a toast when the input is empty or exactly "0";
                // only otherwise does the dialog close and the right callback run.
                if (TextUtils.isEmpty(countInput.getText().toString()) || countInput.getText().toString().equals("0")) {
                    ToastUtil.makeShortText(getContext(), "最少购买一次");
                } else {
                    // 隐藏软键盘
                    if (inputMethodManager != null&&inputMethodManager.isActive()) {
                        inputMethodManager.hideSoftInputFromWindow(countInput.getWindowToken(), 0);
                    }
                dialog.dismiss();
                listener.OnRightCilck();
                }

            }
        });
    }


}
