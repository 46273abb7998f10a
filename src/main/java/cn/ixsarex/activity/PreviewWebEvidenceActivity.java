/*
 * Previews one item of web evidence: title, address, time and IP fields, a snapshot area, and
 * give-up and solidify actions. initview binds the views, chooses the layout variant from the
 * "intenttype" extra, and routes four tappable areas through a single NoDoubleClickListener into
 * onMultiClick. Give-up and solidify open the same confirmation dialog with different message and
 * action strings. The snapshot area opens PreviewPictureActivity, and the address area opens
 * ShowUrlDetailsPop.
 */
package cn.ixsarex.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.view.ShowUrlDetailsPop;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

/**
 * 预览网页证据
 */
public class PreviewWebEvidenceActivity extends BaseActivity implements NoDoubleClick {

    LinearLayout contentLayout; // 内容区域
    TextView titleView; // 标题
    TextView urlView; // 网址
    TextView timeView; // 时间
    TextView ipView; // ip
    RelativeLayout pictureLayout; //网页快照
    RelativeLayout giveUpLayout; // 放弃
    RelativeLayout addTsaLayout; // 固化
    RelativeLayout urlDetailsLayout; // 网址区域
    /**
     * When true, the content area is visible with the plain title. When false, the content is
     * hidden and the title asks for a name to be entered.
     */
    boolean isWebEvidence; // 网页证据 名称录入
    NoDoubleClickListener clickListener;

    private void initview() {
        setTitlename("预览网页");
        setTitleLeftimg(R.mipmap.back);
        ipView = (TextView) findViewById(R.id.text_ip);
        contentLayout = (LinearLayout) findViewById(R.id.activity_previewwebevidencell);
        titleView = (TextView) findViewById(R.id.activity_previewwebevidence_title);
        urlView = (TextView) findViewById(R.id.text_url);
        timeView = (TextView) findViewById(R.id.text_time);
        pictureLayout = (RelativeLayout) findViewById(R.id.rl3);
        giveUpLayout = (RelativeLayout) findViewById(R.id.activity_previewwebevidence_giveup);
        addTsaLayout = (RelativeLayout) findViewById(R.id.activity_previewwebevidence_addtsa);
        urlDetailsLayout = (RelativeLayout) findViewById(R.id.rl1);
        // The default is true, so a caller that passes no extra gets the full preview.
        isWebEvidence = getIntent().getBooleanExtra("intenttype",true);
        if (isWebEvidence) {
            contentLayout.setVisibility(View.VISIBLE);
            titleView.setText("网页证据");
        } else {
            contentLayout.setVisibility(View.GONE);
            titleView.setText("网页证据名称需要填写");
        }
        clickListener = new NoDoubleClickListener(this);
        addTsaLayout.setOnClickListener(clickListener);
        giveUpLayout.setOnClickListener(clickListener);
        pictureLayout.setOnClickListener(clickListener);
        urlDetailsLayout.setOnClickListener(clickListener);
    }

    /**
     * message fills the dialog body. action, either "detele" or "guhua" as passed by onMultiClick,
     * selects the branch in the confirm handler.
     */
    private void showAdapterAddTsaDialog(final String message, final String action) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown first because AlertDialog installs its own content when shown.
        // Setting dialog_newconfirm afterwards replaces that content, and only then can
        // findViewById reach the custom title, body and buttons.
        dialog.show();
        // The dialog is not cancelable, so back presses and outside taps are ignored; only the two
        // buttons close it.
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_newconfirm);
        TextView alertTitle = (TextView) dialog.getWindow().findViewById(R.id.alert_title);
        alertTitle.setText("提示");
        TextView mContent = (TextView) dialog.getWindow().findViewById(R.id.alert_content);
        mContent.setText(message);
        dialog.getWindow().findViewById(R.id.dialog_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (action.equals("detele")) {

                } else if (action.equals("guhua")) {

                }
                // The dialog closes for every action value.
                dialog.cancel();
            }
        });
        dialog.getWindow().findViewById(R.id.dialog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_previewwebevidence);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        initview();
    }

    @Override
    public void onMultiClick(View view) {
        switch (view.getId()) {
            case R.id.rl1: // 网址
                // The address area passes a fixed address string to the popup instead of one taken
                // from the Intent.
                ShowUrlDetailsPop pop = new ShowUrlDetailsPop(PreviewWebEvidenceActivity.this, "https://fanyi.baidu.com/translate?aldtype=16047&query=%E4%BB%98%E8%B4%B9%E6%A0%87%E5%87%86%0D%0A&keyfrom=baidu&smartresult=dict&lang=auto2zh#zh/en/%E6%94%BE%E5%BC%83");
                pop.show();
                break;
            case R.id.activity_previewwebevidence_giveup: // 放弃
                showAdapterAddTsaDialog("是否确定放弃此条证据？", "detele");
                break;
            case R.id.activity_previewwebevidence_addtsa:
                showAdapterAddTsaDialog("是否确定固化此条证据？如固化成功后，请到已固话列表中下载。", "guhua");
                /* 固化 */
                break;
            case R.id.rl3:// 网页快照
                // The snapshot screen is started with no extras.
                Intent pictureIntent = new Intent(PreviewWebEvidenceActivity.this, PreviewPictureActivity.class);
                startActivity(pictureIntent);
                break;
        }
    }
}
