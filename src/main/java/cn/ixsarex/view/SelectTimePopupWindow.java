/*
 * A full-screen popup with a dimmed backdrop where the user picks an action type, either apply or
 * delete, and a date range, then reports the choice to an OnSureClickListener. The constructor
 * inflates the layout, sends every button click to onClick, builds two bottom-anchored date
 * pickers and restores any earlier selection. Each picker's callback writes the formatted date
 * into its button, so the button text is the stored value. onClick checks the two selection flags
 * and the button texts, then calls getSelectTime or resetTime and dismisses. The flags change only
 * through isClickApplyBtn and isClickDeleteBtn, which keep them in step with the button styling.
 */
package cn.ixsarex.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.view.TimePickerView;
import com.taldavo.tsa.R;

import java.util.Calendar;
import java.util.Date;

public class SelectTimePopupWindow extends PopupWindowCompat implements View.OnClickListener {
    private Button applyTimeBtn, deleteTimeBtn, startTimeBtn, endTimeBtn, resetBtn, sureBtn;
    private View mMenuView;
    Context context;
    RelativeLayout contentLayout;
    TimePickerView startTimePicker;
    TimePickerView endTimePicker;
    /**
     * Every shown caller sets both flags together, always one true and one false or both false, so
     * at most one is ever true.
     */
    boolean applyTimeSelected = false;
    boolean deleteTimeSelected = false;
    OnSureClickListener sureClickListener;

    /**
     * getSelectTime receives "0" for apply or "1" for delete, plus the two date texts. resetTime
     * is called after the reset button clears everything.
     */
    public interface OnSureClickListener {
        void getSelectTime(String selectType, String startTime, String endTime);
        void resetTime();
    }

    /**
     * selectType, startDate and endDate restore an earlier selection. An empty or null selectType
     * means there was none, and both date arguments are then ignored.
     */
    public SelectTimePopupWindow(Context context, String selectType, String startDate, String endDate, OnSureClickListener listener) {
        super(context);
        this.context = context;
        sureClickListener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.pop_select_time, null);
        this.setContentView(mMenuView);
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // The ARGB alpha of 0x80 gives a half-transparent black over the screen behind the popup.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
        this.setBackgroundDrawable(dw);
        applyTimeBtn = mMenuView.findViewById(R.id.pop_select_time_start);
        deleteTimeBtn = mMenuView.findViewById(R.id.pop_select_time_end);
        startTimeBtn = mMenuView.findViewById(R.id.start_time);
        endTimeBtn = mMenuView.findViewById(R.id.end_time);
        resetBtn = mMenuView.findViewById(R.id.reset_btn);
        sureBtn = mMenuView.findViewById(R.id.sure_btn);
        contentLayout = mMenuView.findViewById(R.id.layout1);
        applyTimeBtn.setOnClickListener(this::onClick);
        deleteTimeBtn.setOnClickListener(this::onClick);
        startTimeBtn.setOnClickListener(this::onClick);
        endTimeBtn.setOnClickListener(this::onClick);
        resetBtn.setOnClickListener(this::onClick);
        sureBtn.setOnClickListener(this::onClick);
        // A tap on this layout is routed to onClick, which dismisses without calling the listener.
        contentLayout.setOnClickListener(this::onClick);
        //选择起始日期
        selectStartTime();
        //选择结束日期
        selectEndTime();
        // TextUtils.isEmpty treats null and "" alike, so either clears both type buttons.
        if (TextUtils.isEmpty(selectType)){
            //按钮均未选中
            isClickApplyBtn(false);
            isClickDeleteBtn(false);
        }else {
            //"0" 选中申请，否则选中删除
            if ("0".equals(selectType)) {
                isClickApplyBtn(true);
                isClickDeleteBtn(false);
            } else {
                isClickApplyBtn(false);
                isClickDeleteBtn(true);
            }
            // The dates passed in are shown as given, without formatting or range checks, and
            // later go through the same check in onClick as picked dates.
            startTimeBtn.setText(startDate);
            startTimeBtn.setTextColor(Color.parseColor("#333333"));
            endTimeBtn.setText(endDate);
            endTimeBtn.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * 结束日期选择
     *
     * @param date 日期
     */
    private void updateEndTime(Date date, View v) {
        // The picker hands over the chosen Date. Tools.getTime turns it into the text that onClick
        // later compares and passes to the listener.
        endTimeBtn.setText(Tools.getTime(date));
        endTimeBtn.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * 开始日期选择
     *
     * @param date 日期
     */
    private void updateStartTime(Date date, View v) {
        startTimeBtn.setText(Tools.getTime(date));
        startTimeBtn.setTextColor(Color.parseColor("#333333"));
    }

    /**
     * 设置申请按钮的选中状态及样式
     *
     * @param clickable 是否选中
     */
    private void isClickApplyBtn(boolean clickable) {
        if (clickable) {
            applyTimeSelected = true;
            applyTimeBtn.setBackgroundResource(R.drawable.btn_blue4_shape);
            applyTimeBtn.setTextColor(Color.parseColor("#3988fe"));
        } else {
            applyTimeSelected = false;
            applyTimeBtn.setBackgroundResource(R.drawable.btn_gray_shape);
            applyTimeBtn.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * 设置删除按钮的选中状态及样式
     *
     * @param clickable 是否选中
     */
    private void isClickDeleteBtn(boolean clickable) {
        if (clickable) {
            deleteTimeSelected = true;
            deleteTimeBtn.setBackgroundResource(R.drawable.btn_blue4_shape);
            deleteTimeBtn.setTextColor(Color.parseColor("#3988fe"));
        } else {
            deleteTimeSelected = false;
            deleteTimeBtn.setBackgroundResource(R.drawable.btn_gray_shape);
            deleteTimeBtn.setTextColor(Color.parseColor("#333333"));
        }
    }

    private void selectEndTime() {
        //时间选择器
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from zero, so month 1 makes the earliest selectable date February
        // 1, 1990.
        startDate.set(1990, 1, 1);
        Calendar endDate = Calendar.getInstance();
        // The latest selectable date is one year after the moment the popup is built.
        endDate.add(Calendar.YEAR, 1);
        // The six flags switch on only the year, month and day wheels, so no time of day is
        // chosen.
        endTimePicker = new TimePickerBuilder(context, (date, v) -> updateEndTime(date, v))
                .setDate(Calendar.getInstance()) //默认选中当前时间
                .setRangDate(startDate, endDate)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLineSpacingMultiplier(1.2f)
                .isDialog(true)
                .isCenterLabel(false)
                .build();

        // The dialog is null unless the picker is built in dialog mode, which is why this is
        // guarded.
        Dialog mDialog = endTimePicker.getDialog();
        if (mDialog != null) {

            // The picker container is stretched to full width and pinned to the bottom, so
            // together with the window gravity it opens as a bottom sheet.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            endTimePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    /**
     * Built the same way as selectEndTime. Only the callback differs: it writes into the start
     * button instead.
     */
    private void selectStartTime() {
        //时间选择器
        Calendar startDate = Calendar.getInstance();
        startDate.set(1990, 1, 1);
        Calendar endDate = Calendar.getInstance();
        endDate.add(Calendar.YEAR, 1);
        startTimePicker = new TimePickerBuilder(context, (date, v) -> updateStartTime(date, v))
                .setDate(Calendar.getInstance()) //默认选中当前时间
                .setRangDate(startDate, endDate)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setLineSpacingMultiplier(1.2f)
                .isDialog(true)
                .isCenterLabel(false)
                .build();
        Dialog mDialog = startTimePicker.getDialog();
        if (mDialog != null) {

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);

            params.leftMargin = 0;
            params.rightMargin = 0;
            startTimePicker.getDialogContainerLayout().setLayoutParams(params);

            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(R.style.picker_view_slide_anim);//修改动画样式
                dialogWindow.setGravity(Gravity.BOTTOM);//改成Bottom,底部显示
                dialogWindow.setDimAmount(0.3f);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure_btn:
                // A date still showing its placeholder string counts as not picked. For example,
                // with apply selected but the end button still reading the end_date placeholder,
                // this fails and the "must choose one" toast is shown.
                if ((applyTimeSelected || deleteTimeSelected) && !(startTimeBtn.getText().equals(context.getResources().getString(R.string.start_date)) || endTimeBtn.getText().equals(context.getResources().getString(R.string.end_date)))) {
                    //开始时间和结束时间，应该满足开始时间小于结束时间
                    if (startTimeBtn.getText().toString().compareTo(endTimeBtn.getText().toString()) < 0) {
                        //选中申请或删除，才能向外传值
                        if (applyTimeSelected) {
                            // The listener is called before dismiss. A popup with neither flag set
                            // never reaches this branch because of the outer check.
                            sureClickListener.getSelectTime("0", startTimeBtn.getText().toString(), endTimeBtn.getText().toString());
                            dismiss();
                        } else if (deleteTimeSelected) {
                            sureClickListener.getSelectTime("1", startTimeBtn.getText().toString(), endTimeBtn.getText().toString());
                            dismiss();
                        }
                    } else {
                        // Shown when the start text is not ordered before the end text. The popup
                        // stays open so the user can correct it.
                        ToastUtil.ShowDialog("开始日期必须小于结束日期");
                    }
                } else {
                    ToastUtil.ShowDialog("必须选择一项");
                }
                break;
            case R.id.reset_btn:
                //清空选中处理，日期文本初始化
                isClickApplyBtn(false);
                isClickDeleteBtn(false);
                // The placeholder strings are restored here; the check in the sure branch relies
                // on them to detect dates that have not been picked.
                startTimeBtn.setText(context.getResources().getString(R.string.start_date));
                startTimeBtn.setTextColor(Color.parseColor("#999999"));
                endTimeBtn.setText(context.getResources().getString(R.string.end_date));
                endTimeBtn.setTextColor(Color.parseColor("#999999"));
                // Unlike the sure button, reset always reports to the listener and closes, even
                // when nothing was selected.
                sureClickListener.resetTime();
                dismiss();
                break;
            case R.id.layout1:
                dismiss();
                break;
            // This id is bound to deleteTimeBtn, so tapping it selects delete and clears apply.
            case R.id.pop_select_time_end:
                isClickApplyBtn(false);
                isClickDeleteBtn(true);
                break;
            // This id is bound to applyTimeBtn, which is the button sent as "0" on confirm.
            case R.id.pop_select_time_start:
                isClickApplyBtn(true);
                isClickDeleteBtn(false);
                break;
            case R.id.start_time:
                // Both pickers exist from the constructor onward, so they can be shown on any
                // later tap. The tapped button is passed as the view the callback later receives.
                startTimePicker.show(view);
                break;
            case R.id.end_time:
                endTimePicker.show(view);
                break;
        }
    }
}
