/*
 * Shows a non-cancelable prompt that tells the user which permissions are about to be requested,
 * then reports whether they cancelled or confirmed. LoginStorageShow builds the dialog from a
 * layout with up to three title/description rows. It picks the rows by comparing permissionType
 * with string resources, and on API 33 and above it offers the separate media permissions where
 * older versions show a single storage row. Each row is hidden when its stored flag, read through
 * SPUtils, is true. setOnClickListener must be called before either button is tapped.
 */
package cn.ixsarex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.utils.SPUtils;

import com.taldavo.tsa.R;

public class ShowLoginStoragePop extends AlertDialog {

    Context context;
    View customView;

    TextView titleText1;
    TextView titleText2;
    TextView titleText3;
    TextView descText1;
    TextView descText2;
    TextView descText3;
    RelativeLayout layoutOne;
    RelativeLayout layoutTwo;
    RelativeLayout layoutThree;
    Button confirmButton;
    Button cancelButton;
    /**
     * Compared against string resources in LoginStorageShow to choose the rows. It must be
     * non-null, since equals is called on it.
     */
    String permissionType;

    Dialog dialog;

    private OnButtonClickListener listener;

    public ShowLoginStoragePop(Context context, String type) {
        super(context);
        this.context = context;
        this.permissionType = type;
    }

    @Override
    protected void onStart() {
        super.onStart();
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Set this before showing the dialog. Both button handlers call the listener without a null
     * check, and apart from dialogDismiss the buttons are the only way to close the dialog.
     */
    public void setOnClickListener(ShowLoginStoragePop.OnButtonClickListener listener) {
        this.listener = listener;
    }

    //监听弹窗点击事件
    public interface OnButtonClickListener {
        void OnLeftCilck();

        void OnRightCilck();
    }

    //显示弹窗
    public void LoginStorageShow() {
        customView = LayoutInflater.from(context).inflate(R.layout.pop_authority, null);
        dialog = new Dialog(context, R.style.shareDialog);
        dialog.setContentView(customView);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCanceledOnTouchOutside(false);
        // With both cancel options off, neither outside taps nor the back key close the dialog, so
        // one of the two callbacks runs unless dialogDismiss is called from outside.
        dialog.setCancelable(false);
        dialog.show();

        titleText1 = customView.findViewById(R.id.pop_authority_tv3);
        descText1 = customView.findViewById(R.id.pop_authority_tv4);
        titleText2 = customView.findViewById(R.id.pop_authority_tv5);
        descText2 = customView.findViewById(R.id.pop_authority_tv6);
        titleText3 = customView.findViewById(R.id.pop_authority_tv7);
        descText3 = customView.findViewById(R.id.pop_authority_tv8);
        layoutOne = customView.findViewById(R.id.re_one);
        layoutTwo = customView.findViewById(R.id.re_two);
        layoutThree = customView.findViewById(R.id.re_three);
        cancelButton = customView.findViewById(R.id.cancel_button);
        confirmButton = customView.findViewById(R.id.confirm_button);

        //先隐藏另两个权限布局
        layoutTwo.setVisibility(View.GONE);
        // Row one starts visible. Each branch below re-shows rows two and three only where it
        // fills them, so a one-row type never shows stale row text.
        layoutThree.setVisibility(View.GONE);

        //判断是单单获取一个权限还是获取多个权限
        if (permissionType.equals(context.getResources().getString(R.string.authority_one))) {
            titleText1.setText(context.getResources().getString(R.string.authority_34));
            descText1.setText(context.getResources().getString(R.string.authority_two));
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_three))) {
            // On API 33 and above there are three media rows, each with its own flag. Below 33 a
            // single storage row stands in for all of them, keyed by WRITE_READ_EXTERNALSTORAGE.
            // Example on API 34 with PERMISSIONREADMEDIARADIO true, PERMISSIONREADMEDIAIMAGES
            // false and PERMISSIONREADMEDIAVIDEO true: rows one and three are hidden and only row
            // two shows the authority_11 and authority_12 text.
            if (Build.VERSION.SDK_INT >= 33) {
                layoutTwo.setVisibility(View.VISIBLE);
                layoutThree.setVisibility(View.VISIBLE);
                // The (boolean) cast unboxes what SPUtils.get returns. A true flag hides the row;
                // otherwise the row's text is filled in. If every checked flag is true, all rows
                // end up hidden but the dialog still shows its two buttons.
                if ((boolean) SPUtils.get(context, "PERMISSIONREADMEDIARADIO", false)) {
                    layoutOne.setVisibility(View.GONE);
                } else {
                    titleText1.setText(context.getResources().getString(R.string.authority_15));
                    descText1.setText(context.getResources().getString(R.string.authority_16));
                }
                if ((boolean) SPUtils.get(context, "PERMISSIONREADMEDIAIMAGES", false)) {
                    layoutTwo.setVisibility(View.GONE);
                } else {
                    titleText2.setText(context.getResources().getString(R.string.authority_11));
                    descText2.setText(context.getResources().getString(R.string.authority_12));
                }
                if ((boolean) SPUtils.get(context, "PERMISSIONREADMEDIAVIDEO", false)) {
                    layoutThree.setVisibility(View.GONE);
                } else {
                    titleText3.setText(context.getResources().getString(R.string.authority_13));
                    descText3.setText(context.getResources().getString(R.string.authority_14));
                }
            } else {
                if ((boolean) SPUtils.get(context, "WRITE_READ_EXTERNALSTORAGE", false)) {
                    layoutOne.setVisibility(View.GONE);
                } else {
                    titleText1.setText(context.getResources().getString(R.string.authority_31));
                    descText1.setText(context.getResources().getString(R.string.authority_32));
                }
            }
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_6))) {
            // Single row with no flag check, so it always shows.
            titleText1.setText(context.getResources().getString(R.string.authority_6));
            descText1.setText(context.getResources().getString(R.string.authority_7));
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_21))) {
            // Two rows: camera in row one, then images on API 33 and above, or storage below it,
            // in row two.
            layoutTwo.setVisibility(View.VISIBLE);
            if ((boolean) SPUtils.get(context, "PERMISSIONCAMERA", false)) {
                layoutOne.setVisibility(View.GONE);
            } else {
                titleText1.setText(context.getResources().getString(R.string.authority_9));
                descText1.setText(context.getResources().getString(R.string.authority_10));
            }
            if (Build.VERSION.SDK_INT >= 33) {
                if ((boolean) SPUtils.get(context, "PERMISSIONREADMEDIAIMAGES", false)) {
                    layoutTwo.setVisibility(View.GONE);
                } else {
                    titleText2.setText(context.getResources().getString(R.string.authority_11));
                    descText2.setText(context.getResources().getString(R.string.authority_12));
                }
            } else {
                if ((boolean) SPUtils.get(context, "WRITE_READ_EXTERNALSTORAGE", false)) {
                    layoutTwo.setVisibility(View.GONE);
                } else {
                    titleText2.setText(context.getResources().getString(R.string.authority_31));
                    descText2.setText(context.getResources().getString(R.string.authority_32));
                }
            }
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_22))) {
            // Three rows: camera, then video or storage, then audio recording. Example on API 32
            // with PERMISSIONCAMERA true and the storage and audio flags false: row one is hidden,
            // row two shows the authority_31 text and row three shows the authority_17 text.
            layoutTwo.setVisibility(View.VISIBLE);
            layoutThree.setVisibility(View.VISIBLE);
            if ((boolean) SPUtils.get(context, "PERMISSIONCAMERA", false)) {
                layoutOne.setVisibility(View.GONE);
            } else {
                titleText1.setText(context.getResources().getString(R.string.authority_9));
                descText1.setText(context.getResources().getString(R.string.authority_10));
            }
            if (Build.VERSION.SDK_INT >= 33) {
                if ((boolean) SPUtils.get(context, "PERMISSIONREADMEDIAVIDEO", false)) {
                    layoutTwo.setVisibility(View.GONE);
                } else {
                    titleText2.setText(context.getResources().getString(R.string.authority_13));
                    descText2.setText(context.getResources().getString(R.string.authority_14));
                }
            } else {
                if ((boolean) SPUtils.get(context, "WRITE_READ_EXTERNALSTORAGE", false)) {
                    layoutTwo.setVisibility(View.GONE);
                } else {
                    titleText2.setText(context.getResources().getString(R.string.authority_31));
                    descText2.setText(context.getResources().getString(R.string.authority_32));
                }
            }
            if ((boolean) SPUtils.get(context, "PERMISSIONRECORDAUDIO", false)) {
                layoutThree.setVisibility(View.GONE);
            } else {
                titleText3.setText(context.getResources().getString(R.string.authority_17));
                descText3.setText(context.getResources().getString(R.string.authority_18));
            }
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_23))) {
            // Two rows: row one is keyed by PERMISSIONREADMEDIARADIO on API 33 and above, or by
            // storage below it; row two is audio recording.
            layoutTwo.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 33) {
                if ((boolean) SPUtils.get(context, "PERMISSIONREADMEDIARADIO", false)) {
                    layoutOne.setVisibility(View.GONE);
                } else {
                    titleText1.setText(context.getResources().getString(R.string.authority_15));
                    descText1.setText(context.getResources().getString(R.string.authority_16));
                }
            } else {
                if ((boolean) SPUtils.get(context, "WRITE_READ_EXTERNALSTORAGE", false)) {
                    layoutOne.setVisibility(View.GONE);
                } else {
                    titleText1.setText(context.getResources().getString(R.string.authority_31));
                    descText1.setText(context.getResources().getString(R.string.authority_32));
                }
            }
            if ((boolean) SPUtils.get(context, "PERMISSIONRECORDAUDIO", false)) {
                layoutTwo.setVisibility(View.GONE);
            } else {
                titleText2.setText(context.getResources().getString(R.string.authority_17));
                descText2.setText(context.getResources().getString(R.string.authority_18));
            }
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_30))) {
            // Single row, keyed by the images flag on API 33 and above or by the storage flag
            // below it.
            if (Build.VERSION.SDK_INT >= 33) {
                if ((boolean) SPUtils.get(context, "PERMISSIONREADMEDIAIMAGES", false)) {
                    layoutOne.setVisibility(View.GONE);
                } else {
                    titleText1.setText(context.getResources().getString(R.string.authority_11));
                    descText1.setText(context.getResources().getString(R.string.authority_12));
                }
            } else {
                if ((boolean) SPUtils.get(context, "WRITE_READ_EXTERNALSTORAGE", false)) {
                    layoutOne.setVisibility(View.GONE);
                } else {
                    titleText1.setText(context.getResources().getString(R.string.authority_31));
                    descText1.setText(context.getResources().getString(R.string.authority_32));
                }
            }
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_33))) {
            // Three rows. Rows one and two follow their flags, but row three always shows the
            // authority_19 and authority_20 text because no flag is checked for it.
            layoutTwo.setVisibility(View.VISIBLE);
            layoutThree.setVisibility(View.VISIBLE);
            if (Build.VERSION.SDK_INT >= 33) {
                if ((boolean) SPUtils.get(context, "PERMISSIONREADMEDIAVIDEO", false)) {
                    layoutOne.setVisibility(View.GONE);
                } else {
                    titleText1.setText(context.getResources().getString(R.string.authority_13));
                    descText1.setText(context.getResources().getString(R.string.authority_14));
                }
            } else {
                if ((boolean) SPUtils.get(context, "WRITE_READ_EXTERNALSTORAGE", false)) {
                    layoutOne.setVisibility(View.GONE);
                } else {
                    titleText1.setText(context.getResources().getString(R.string.authority_31));
                    descText1.setText(context.getResources().getString(R.string.authority_32));
                }
            }
            if ((boolean) SPUtils.get(context, "PERMISSIONRECORDAUDIO", false)) {
                layoutTwo.setVisibility(View.GONE);
            } else {
                titleText2.setText(context.getResources().getString(R.string.authority_17));
                descText2.setText(context.getResources().getString(R.string.authority_18));
            }
            // This row is filled unconditionally, so it stays visible even when rows one and two
            // are hidden.
            titleText3.setText(context.getResources().getString(R.string.authority_19));
            descText3.setText(context.getResources().getString(R.string.authority_20));
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_11))) {
            // Single row with no flag check, so it shows even if the permission is already
            // recorded; below API 33 it falls back to the storage text. The two branches after
            // this one follow the same pattern.
            if (Build.VERSION.SDK_INT >= 33) {
                titleText1.setText(context.getResources().getString(R.string.authority_11));
                descText1.setText(context.getResources().getString(R.string.authority_12));
            } else {
                titleText1.setText(context.getResources().getString(R.string.authority_31));
                descText1.setText(context.getResources().getString(R.string.authority_32));
            }
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_13))) {
            if (Build.VERSION.SDK_INT >= 33) {
                titleText1.setText(context.getResources().getString(R.string.authority_13));
                descText1.setText(context.getResources().getString(R.string.authority_14));
            } else {
                titleText1.setText(context.getResources().getString(R.string.authority_31));
                descText1.setText(context.getResources().getString(R.string.authority_32));
            }
        } else if (permissionType.equals(context.getResources().getString(R.string.authority_15))) {
            if (Build.VERSION.SDK_INT >= 33) {
                titleText1.setText(context.getResources().getString(R.string.authority_15));
                descText1.setText(context.getResources().getString(R.string.authority_16));
            } else {
                titleText1.setText(context.getResources().getString(R.string.authority_31));
                descText1.setText(context.getResources().getString(R.string.authority_32));
            }
        }

        //点击取消按钮
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports OnLeftCilck and confirm reports OnRightCilck. Each calls the
                // listener before dismiss, so the dialog is still showing while the callback runs.
                listener.OnLeftCilck();
                dialog.dismiss();
            }
        });

        //点击确认按钮
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnRightCilck();
                dialog.dismiss();
            }
        });
    }

    /**
     * Does nothing until LoginStorageShow has created the dialog. Since the dialog ignores back
     * and outside taps, this is the only way to close it without tapping a button, and then
     * neither callback runs.
     */
    public void dialogDismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
