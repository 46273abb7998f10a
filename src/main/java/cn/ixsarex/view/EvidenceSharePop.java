/*
 * Shows a full-screen popup where the user sets share options for one evidence item: how long the
 * code stays valid, how many people may use it, and whether the access code is random or typed in.
 * A summary panel holds three rows, and dayText, peopleText and codeText carry the current
 * choices. Tapping a row swaps the summary for a choice panel, whose back row validates any typed
 * value, copies it into the summary and returns. The change_*_image helpers keep each panel's
 * check marks, edit box and input flag in step, and confirm reads only the summary texts.
 */
package cn.ixsarex.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.bean.CreateCodeBean;
import cn.ixsarex.rights.sdk.models.EvidenceItem;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.taldavo.tsa.R;

/**
 * Implements OnClickListener itself, so one onClick switch serves every row of all three panels;
 * the close icon and the confirm button use their own lambdas instead.
 */
public class EvidenceSharePop extends PopupWindow implements View.OnClickListener {
    private View view;
    private Context mContext;
    Button confirmButton;
    ImageView closeImage;
    RelativeLayout dayLayout, peopleLayout, codeLayout;
    TextView dayText, peopleText, codeText;

    LinearLayout mainLayout, changeDayLayout;
    TextView dayHintText, peopleHintText;
    ImageView day7Image, day14Image, day30Image, allDayImage, inputDayImage;
    RelativeLayout dayBackLayout, day7Layout, day14Layout, day30Layout, allDayLayout, inputDayLayout;
    EditText inputDayEdit;

    ImageView people1Image, people4Image, people10Image, inputPeopleImage;
    RelativeLayout people1Layout, people4Layout, people10Layout, inputPeopleLayout, peopleBackLayout;
    EditText inputPeopleEdit;
    LinearLayout changePeopleLayout;

    ImageView randomCodeImage, inputRandomCodeImage;
    RelativeLayout randomCodeLayout, codeBackLayout, inputRandomCodeLayout;
    LinearLayout changeCodeLayout;
    EditText inputRandomCodeEdit;
    /**
     * Each flag is true while the custom entry row of its panel is selected, and the matching back
     * row reads it to decide whether to validate the edit box and copy its text into the summary.
     */
    boolean inputDayEnabled = false, inputRandomCodeEnabled = false, inputPeopleEnabled = false;


    EvidenceItem evidenceItem;

    /**
     * Receives the filled CreateCodeBean when confirm is pressed; confirm does not close the
     * popup, so the caller closes it through dialogDismiss.
     */
    public interface OnSureClickListener {
        void getCreateCode(CreateCodeBean createCodeBean);
    }

    /**
     * Inflates the layout, binds every view, sets up the window and wires the listeners; the
     * confirm lambda captures the listener and calls it directly, so it must be non-null for
     * confirm to work.
     */
    public EvidenceSharePop(Context context, EvidenceItem item, OnSureClickListener listener) {
        mContext = context;
        evidenceItem = item;
        view = LayoutInflater.from(mContext).inflate(R.layout.pop_evidence_share, null);
        confirmButton = view.findViewById(R.id.pop_evidence_share_btn);
        closeImage = view.findViewById(R.id.pop_evidence_share_close);
        dayLayout = view.findViewById(R.id.pop_evidence_share_rl_day);
        peopleLayout = view.findViewById(R.id.pop_evidence_share_rl_people);
        codeLayout = view.findViewById(R.id.pop_evidence_share_rl_code);
        dayText = view.findViewById(R.id.pop_evidence_share_tv_day);
        peopleText = view.findViewById(R.id.pop_evidence_share_tv_pople);
        codeText = view.findViewById(R.id.pop_evidence_share_tv_num);

        mainLayout = view.findViewById(R.id.pop_evidence_share_main);
        changeDayLayout = view.findViewById(R.id.pop_evidence_share_change_day);
        dayHintText = view.findViewById(R.id.pop_evidence_share_tv_day_hint);
        peopleHintText = view.findViewById(R.id.pop_evidence_share_tv_people_hint);

        day7Image = view.findViewById(R.id.pop_evidence_share_image_7day);
        day14Image = view.findViewById(R.id.pop_evidence_share_image_14day);
        day30Image = view.findViewById(R.id.pop_evidence_share_image_30day);
        allDayImage = view.findViewById(R.id.pop_evidence_share_image_allday);
        inputDayImage = view.findViewById(R.id.pop_evidence_share_image_inputday);

        dayBackLayout = view.findViewById(R.id.pop_evidence_share_rl_dayback);
        day7Layout = view.findViewById(R.id.pop_evidence_share_rl_7day);
        day14Layout = view.findViewById(R.id.pop_evidence_share_rl_14day);
        day30Layout = view.findViewById(R.id.pop_evidence_share_rl_30day);
        allDayLayout = view.findViewById(R.id.pop_evidence_share_rl_allday);
        inputDayLayout = view.findViewById(R.id.pop_evidence_share_rl_inputday);
        inputDayEdit = view.findViewById(R.id.pop_evidence_share_ed_inputday);

        people1Image = view.findViewById(R.id.pop_evidence_share_image_1people);
        people4Image = view.findViewById(R.id.pop_evidence_share_image_4people);
        people10Image = view.findViewById(R.id.pop_evidence_share_image_10people);
        inputPeopleImage = view.findViewById(R.id.pop_evidence_share_image_input_people);

        people1Layout = view.findViewById(R.id.pop_evidence_share_rl_1people);
        people4Layout = view.findViewById(R.id.pop_evidence_share_rl_4people);
        people10Layout = view.findViewById(R.id.pop_evidence_share_rl_10people);
        inputPeopleLayout = view.findViewById(R.id.pop_evidence_share_rl_input_people);
        peopleBackLayout = view.findViewById(R.id.pop_evidence_share_rl_peopleback);
        inputPeopleEdit = view.findViewById(R.id.pop_evidence_share_ed_input_people);

        changePeopleLayout = view.findViewById(R.id.pop_evidence_share_change_people);

        randomCodeImage = view.findViewById(R.id.pop_evidence_share_image_random_code);
        inputRandomCodeImage = view.findViewById(R.id.pop_evidence_share_image_input_random_code);
        randomCodeLayout = view.findViewById(R.id.pop_evidence_share_rl_random_code);
        codeBackLayout = view.findViewById(R.id.pop_evidence_share_rl_codeback);
        inputRandomCodeLayout = view.findViewById(R.id.pop_evidence_share_rl_input_random_code);
        changeCodeLayout = view.findViewById(R.id.pop_evidence_share_change_code);
        inputRandomCodeEdit = view.findViewById(R.id.pop_evidence_share_ed_input_random_code);
        //点击外部消失
        setOutsideTouchable(true);
        // 点击弹窗内容上方区域时关闭
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch coordinates are relative to the root view, so comparing y with the top of
                // pop_layout tells whether the finger lifted in the dimmed area above the sheet;
                // with the sheet top at 800 px, a release at y = 500 dismisses and one at y = 900
                // does not.
                int height = view.findViewById(R.id.pop_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                // Returning true consumes every touch on the root, ACTION_DOWN included, so the
                // rest of the gesture keeps reaching this listener up to ACTION_UP.
                return true;
            }
        });
//        设置弹出窗体的View
        this.setContentView(view);
// 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
// 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
// 设置弹出窗体可点击
        this.setFocusable(true);
// 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
// 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);
// 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.take_photo_anim);

        // Closing here reports nothing to the listener.
        closeImage.setOnClickListener(v -> {
            dismiss();
        });

        dayLayout.setOnClickListener(this);
        dayBackLayout.setOnClickListener(this);
        day7Layout.setOnClickListener(this);
        day14Layout.setOnClickListener(this);
        day30Layout.setOnClickListener(this);
        allDayLayout.setOnClickListener(this);
        inputDayLayout.setOnClickListener(this);

        people1Layout.setOnClickListener(this);
        people4Layout.setOnClickListener(this);
        people10Layout.setOnClickListener(this);
        inputPeopleLayout.setOnClickListener(this);
        peopleBackLayout.setOnClickListener(this);

        randomCodeLayout.setOnClickListener(this);
        codeBackLayout.setOnClickListener(this);
        inputRandomCodeLayout.setOnClickListener(this);

        peopleLayout.setOnClickListener(this);
        codeLayout.setOnClickListener(this);


        // Builds the request from the summary texts only: totalCount is peopleText as it stands,
        // the literal "长期" in dayText becomes validity "-1" while any other day text passes
        // through, and the literal "随机生成" in codeText becomes an empty access code; a summary of
        // 30, 4 and 随机生成 gives validity "30", totalCount "4" and accessCode "".
        confirmButton.setOnClickListener(v -> {
            CreateCodeBean bean = new CreateCodeBean();
            bean.setId(item.getId());
            bean.setFileName(item.getEvidenceFileName());
            bean.setTotalCount(peopleText.getText().toString());
            bean.setCodeValidityPeriod(dayText.getText().toString().equals("长期") ? "-1" : dayText.getText().toString());//有效期
            bean.setAccessCode(codeText.getText().toString().equals("随机生成") ? "" : codeText.getText().toString());


            listener.getCreateCode(bean);

        });


        // Starts on the summary panel; only the day panel is hidden here, so the people and code
        // panels keep whatever visibility the layout gives them.
        mainLayout.setVisibility(View.VISIBLE);
        changeDayLayout.setVisibility(View.GONE);
        // Installs Tools.InputFilterMinMax with bounds "1" and "365" on the day box and "1" and
        // "100" on the people box; the code box gets no filter, and its only check is the
        // six-character minimum in onClick.
        inputDayEdit.setFilters(new InputFilter[]{new Tools.InputFilterMinMax("1", "365")});
        inputPeopleEdit.setFilters(new InputFilter[]{new Tools.InputFilterMinMax("1", "100")});
    }


    /**
     * Selects one people option by hiding every check mark and the custom box, then showing the
     * one for num. Cases 1 to 3 write 1, 4 or 10 into peopleText at once. Case 4 only reveals the
     * edit box and sets inputPeopleEnabled, so peopleText waits until the back row accepts the
     * typed number. Any other num leaves every mark hidden and the flag as it was.
     */
    private void change_people_image(int num) {
        people1Image.setVisibility(View.GONE);
        people4Image.setVisibility(View.GONE);
        people10Image.setVisibility(View.GONE);
        inputPeopleImage.setVisibility(View.GONE);
        inputPeopleEdit.setVisibility(View.GONE);
        switch (num) {
            case 1:
                inputPeopleEnabled = false;
                people1Image.setVisibility(View.VISIBLE);
                peopleText.setText("1");
                break;
            case 2:
                inputPeopleEnabled = false;
                people4Image.setVisibility(View.VISIBLE);
                peopleText.setText("4");

                break;
            case 3:
                inputPeopleEnabled = false;
                people10Image.setVisibility(View.VISIBLE);
                peopleText.setText("10");

                break;
            case 4:
                inputPeopleEnabled = true;
                inputPeopleImage.setVisibility(View.VISIBLE);
                inputPeopleEdit.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Follows the same pattern for the code: 1 marks random and writes the literal "随机生成" into
     * codeText, which confirm turns into an empty access code, while 2 reveals the edit box and
     * leaves codeText to the back row.
     */
    private void change_code_image(int num) {
        randomCodeImage.setVisibility(View.GONE);
        inputRandomCodeImage.setVisibility(View.GONE);
        inputRandomCodeEdit.setVisibility(View.GONE);
        switch (num) {
            case 1:
                inputRandomCodeEnabled = false;
                randomCodeImage.setVisibility(View.VISIBLE);
                codeText.setText("随机生成");
                break;
            case 2:
                inputRandomCodeEnabled = true;
                inputRandomCodeImage.setVisibility(View.VISIBLE);
                inputRandomCodeEdit.setVisibility(View.VISIBLE);
                break;
        }

    }

    /**
     * Options 1 to 4 set dayText to 7, 14, 30 or "长期" and refresh dayHintText, and option 4 uses
     * "有效" in place of R.string.day_hint. Option 5 changes neither text, so after choosing 4 and
     * then 5 the hint still reads "有效" until the back row resets it.
     */
    private void change_day_image(int num) {
        day7Image.setVisibility(View.GONE);
        day14Image.setVisibility(View.GONE);
        day30Image.setVisibility(View.GONE);
        allDayImage.setVisibility(View.GONE);
        inputDayImage.setVisibility(View.GONE);
        inputDayEdit.setVisibility(View.GONE);
        switch (num) {

            case 1:
                inputDayEnabled = false;
                day7Image.setVisibility(View.VISIBLE);
                dayText.setText("7");
                dayHintText.setText(mContext.getResources().getString(R.string.day_hint));
                break;
            case 2:
                inputDayEnabled = false;
                day14Image.setVisibility(View.VISIBLE);
                dayText.setText("14");
                dayHintText.setText(mContext.getResources().getString(R.string.day_hint));
                break;
            case 3:
                inputDayEnabled = false;
                day30Image.setVisibility(View.VISIBLE);
                dayText.setText("30");
                dayHintText.setText(mContext.getResources().getString(R.string.day_hint));
                break;
            case 4:
                inputDayEnabled = false;
                allDayImage.setVisibility(View.VISIBLE);
                dayText.setText("长期");
                dayHintText.setText("有效");
                break;
            case 5:
                inputDayEnabled = true;
                inputDayImage.setVisibility(View.VISIBLE);
                inputDayEdit.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Lets the caller close the popup, for example from getCreateCode, because confirm leaves it
     * open.
     */
    public void dialogDismiss() {
        dismiss();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; every row in the three panels was registered with
        // this class as its listener.
        switch (v.getId()) {
            // Opening the day panel always preselects option 1, so dayText becomes "7" at once
            // even if another period was set before; the people and code rows likewise reset to 10
            // people and a random code.
            case R.id.pop_evidence_share_rl_day:
                mainLayout.setVisibility(View.GONE);
                changeDayLayout.setVisibility(View.VISIBLE);
                change_day_image(1);
                break;
            case R.id.pop_evidence_share_rl_dayback:
                if (inputDayEnabled) {
                    // An empty custom day shows a toast and returns early, which skips hiding the
                    // panel, so the user stays on it to fix the entry.
                    if (TextUtils.isEmpty(inputDayEdit.getText().toString())) {
                        ToastUtil.makeLongText(mContext, mContext.getResources().getString(R.string.evidence_share_day_hint_toast));
                        return;
                    }
                    dayText.setText(inputDayEdit.getText().toString());
                    // The hint is reset here because option 5 keeps whatever hint the previous
                    // option set, which may be "有效" from the long-term option.
                    dayHintText.setText(mContext.getResources().getString(R.string.day_hint));
                }
                mainLayout.setVisibility(View.VISIBLE);
                changeDayLayout.setVisibility(View.GONE);
                break;

            case R.id.pop_evidence_share_rl_7day:
                change_day_image(1);
                break;
            case R.id.pop_evidence_share_rl_14day:
                change_day_image(2);
                break;
            case R.id.pop_evidence_share_rl_30day:
                change_day_image(3);
                break;
            case R.id.pop_evidence_share_rl_allday:
                change_day_image(4);
                break;

            case R.id.pop_evidence_share_rl_inputday:
                change_day_image(5);
                break;

            case R.id.pop_evidence_share_rl_people:
                mainLayout.setVisibility(View.GONE);
                changePeopleLayout.setVisibility(View.VISIBLE);

                // Preselects 10 people, which writes "10" into peopleText as the panel opens.
                change_people_image(3);

                break;
            case R.id.pop_evidence_share_rl_peopleback:
                // Works like the day back row, with no hint to reset; the range of the typed
                // number is left to the filter installed in the constructor.
                if (inputPeopleEnabled) {
                    if (TextUtils.isEmpty(inputPeopleEdit.getText().toString())) {
                        ToastUtil.makeLongText(mContext, mContext.getResources().getString(R.string.evidence_share_people_hint_toast));
                        return;
                    }
                    peopleText.setText(inputPeopleEdit.getText().toString());
                }
                mainLayout.setVisibility(View.VISIBLE);
                changePeopleLayout.setVisibility(View.GONE);
                break;
            case R.id.pop_evidence_share_rl_1people:
                change_people_image(1);
                break;
            case R.id.pop_evidence_share_rl_4people:
                change_people_image(2);
                break;
            case R.id.pop_evidence_share_rl_10people:
                change_people_image(3);
                break;
            case R.id.pop_evidence_share_rl_input_people:
                change_people_image(4);
                break;

            case R.id.pop_evidence_share_rl_code:
                mainLayout.setVisibility(View.GONE);
                changeCodeLayout.setVisibility(View.VISIBLE);
                change_code_image(1);

                break;
            case R.id.pop_evidence_share_rl_codeback:
                if (inputRandomCodeEnabled) {
                    // A typed code needs at least six characters: "12345" is rejected with a toast
                    // and the panel stays open, while "123456" is copied into codeText.
                    if (TextUtils.isEmpty(inputRandomCodeEdit.getText().toString()) || inputRandomCodeEdit.getText().toString().length() < 6) {
                        ToastUtil.makeLongText(mContext, mContext.getResources().getString(R.string.evidence_share_code_hint_toast));
                        return;
                    }
                    codeText.setText(inputRandomCodeEdit.getText().toString());
                }

                mainLayout.setVisibility(View.VISIBLE);
                changeCodeLayout.setVisibility(View.GONE);
                break;
            case R.id.pop_evidence_share_rl_random_code:
                change_code_image(1);
                break;

            case R.id.pop_evidence_share_rl_input_random_code:
                change_code_image(2);

                break;
        }
    }
}
