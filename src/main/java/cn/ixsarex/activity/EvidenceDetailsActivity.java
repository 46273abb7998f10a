/*
 * Shows details of one evidence file passed in the intent as a TsaFileInfo under "info": path,
 * name, type label, size, saved source URL, device IMEI and, when a matching .tsa file exists, a
 * SHA-256 hash. initdata shows a wait dialog and starts the hash on a background thread, and the
 * handler closes the dialog and shows the hash when message 100 arrives. Two buttons route through
 * NoDoubleClickListener to onMultiClick: one opens fileInfo.tsa_file in an external viewer and the
 * other opens the PDF certificate derived from the file path, both through a FileProvider URI on
 * Android 7.0 and later.
 */
package cn.ixsarex.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.ixsarex.bean.TsaFileInfo;
import cn.ixsarex.utils.FileUtils;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

import java.io.File;
import java.util.List;

public class EvidenceDetailsActivity extends BaseActivity implements NoDoubleClick {
    Button viewPdfButton;
    Button viewFileButton;
    TextView addressText;
    TextView typeText;
    TextView nameText;
    TextView sizeText;
    TextView timeText;
    TextView hashText;
    TextView imeiText;
    /**
     * Written by the hashing thread and read by the handler after message 100; it stays null if
     * hashing throws.
     */
    String fileHash;

    NoDoubleClickListener clickListener;
    TsaFileInfo fileInfo = null;
    /**
     * PDF certificate path derived from the evidence file; its existence decides whether btn2 is
     * visible.
     */
    File pdfFile;
    RelativeLayout pendingLayout;
    RelativeLayout hashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evidencedetalis);
        StatusBarCompat.setStatusBarColor(EvidenceDetailsActivity.this, Color.parseColor("#3988fe"), true);
        initdata();
    }

    private void initdata() {
        addressText = findViewById(R.id.pop_detalis_address);
        nameText = findViewById(R.id.pop_detalis_name);
        sizeText = findViewById(R.id.activity_ev_size);
        hashText =  findViewById(R.id.activity_ev_tvhashnum);
        imeiText = findViewById(R.id.activity_evtvnum);
        timeText = findViewById(R.id.activity_ev_tvtime);
        typeText=findViewById(R.id.pop_detalis_type);
        pendingLayout = findViewById(R.id.rl5);
        hashLayout = findViewById(R.id.rl7);
        viewPdfButton = findViewById(R.id.btn2);
        viewFileButton = findViewById(R.id.btn3);
        clickListener=new NoDoubleClickListener(this);
        viewFileButton.setOnClickListener(clickListener);
        viewPdfButton.setOnClickListener(clickListener);
        setTitlename("文件详情");
        setTitleLeftimg(R.mipmap.back);
        // fileInfo is dereferenced below without a null check, so the activity requires the "info"
        // extra.
        fileInfo = (TsaFileInfo)getIntent().getSerializableExtra("info");
        // The dialog is closed either at once when no .tsa file exists, or by the handler once
        // hashing ends.
        showWaitDialog(this, "文件加载中");
        addressText.setText(fileInfo.path+"/"+fileInfo.getName());
        // Only the existence of the derived .tsa path decides whether hashing runs, yet the hash
        // is computed over the evidence file itself.
        String tsaPath = FileUtils.formFileToTSA(new File(fileInfo.path+"/"+fileInfo.getName()));
        File tsaFile = new File(tsaPath);
        if (tsaFile.exists()){
            // Reading the whole file happens off the UI thread; the finally block sends 100 even
            // after an exception, so the dialog always closes and a null hash hides the row.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        fileHash = Tools.fileToSHA256(fileInfo.path + "/" + fileInfo.getName()).toUpperCase();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mHandler.sendEmptyMessage(100);
                    }
                }
            }).start();
            // The hash row is shown before the result arrives and is hidden again by the handler
            // if the hash is empty.
            pendingLayout.setVisibility(View.GONE);
            hashLayout.setVisibility(View.VISIBLE);
        }else {
            pendingLayout.setVisibility(View.GONE);
            hashLayout.setVisibility(View.GONE);
            dismissWaitDialog();
        }
        nameText.setText(fileInfo.getName());
        // Four extensions get labels (jpg as image, wav and 3gpp as audio, mp4 as video); any
        // other type is shown as its raw string.
        if (fileInfo.getType().equals("jpg")){
            typeText.setText("图片");
        }else if(fileInfo.getType().equals("wav")){
            typeText.setText("音频");
        }else if(fileInfo.getType().equals("mp4")){
            typeText.setText("视频");
        }else if(fileInfo.getType().equals("3gpp")){
            typeText.setText("音频");
        } else {
            typeText.setText(fileInfo.getType());
        }

        sizeText.setText(fileInfo.size);
        // Source URL is stored in SPUtils under "URL" plus the file name; an empty or missing
        // value hides the source row.
        String source = (String) SPUtils.get(EvidenceDetailsActivity.this, "URL" + fileInfo.getName(), "");
        if(!TextUtils.isEmpty(source)){
            findViewById(R.id.rl_evidence_source).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_evidence_source)).setText(source);
        }else{
            findViewById(R.id.rl_evidence_source).setVisibility(View.GONE);
        }
        imeiText.setText(Tools.getIMEI(EvidenceDetailsActivity.this));
        String pdfPath = FileUtils.formFileToPDF(new File(fileInfo.path+"/"+fileInfo.getName()));
        pdfFile  = new File(pdfPath);
        // Existence is checked once here; a later btn2 click uses the same File object.
        if (pdfFile.exists()){
            viewPdfButton.setVisibility(View.VISIBLE);
        }else {
            viewPdfButton.setVisibility(View.GONE);
        }

    }
    /**
     * Bound to the main looper because it is created with the activity. Only code 100, sent when
     * hashing ends, is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 100, sent when hashing ends, is the only code handled.
            if (msg.what == 100) {
                dismissWaitDialog();
                // An empty hash means hashing failed, so the row is hidden instead of showing
                // blank text.
                if (TextUtils.isEmpty(fileHash)) {
                    hashLayout.setVisibility(View.GONE);
                    return;
                }
                hashText.setText(fileHash);

            }
        }
    };

    @Override
    public void onMultiClick(View v) {
            switch (v.getId()){
                case R.id.btn3: {//查看文件

                    // A MIME type containing "tsa" is refused with a dialog rather than handed to
                    // another app.
                    String mType = Tools.getMIMEType(fileInfo.tsa_file);
                    if (mType.contains("tsa")){
                        ToastUtil.ShowDialog(EvidenceDetailsActivity.this, "该文件是时间戳证书(.tsa)，无法打开查看，与证据文件绑定可验证证据有效性!");
                        return;
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //判断版本大于等于7.0
                        uri = FileProvider.getUriForFile(EvidenceDetailsActivity.this,"com.taldavo.tsa.fileprovider", fileInfo.tsa_file);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// 给目标应用一个临时授权
                    } else {
                        uri = Uri.fromFile(fileInfo.tsa_file);
                    }
                    intent.setDataAndType(uri, mType);
                    startActivity(intent);
                    break;
                }
                // If the MIME type lacks "pdf", only a dialog is shown.
                case R.id.btn2: //查看PDF证书
                    String mfType = Tools.getMIMEType(pdfFile);
                    if (!mfType.contains("pdf")) {
                        ToastUtil.ShowDialog(EvidenceDetailsActivity.this, "该文件是不是时间戳证书，无法打开查看，与证据文件绑定可验证证据有效性!");
                    } else {
                        Intent intentf = new Intent("android.intent.action.VIEW");
                        Uri fUri;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            fUri = FileProvider.getUriForFile(EvidenceDetailsActivity.this,"com.taldavo.tsa.fileprovider", pdfFile);
                            intentf.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            fUri = Uri.fromFile(pdfFile);
                        }
                        intentf.setDataAndType(fUri, mfType);
                        // From API 28 on, the viewer list is queried first: a chooser opens when
                        // at least one app matches, and otherwise a toast replaces a failing
                        // startActivity; older versions start the intent directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                            PackageManager packageManager = getPackageManager();
                            List<ResolveInfo> activities = packageManager.queryIntentActivities(intentf,
                                    0);
                            int size = activities.size();
                            if (size > 0) {
                                startActivity(Intent.createChooser(intentf, "请选择"));
                            } else {
                                ToastUtil.makeShortText(EvidenceDetailsActivity.this, "无法调用本地软件打开PDF文档");
                            }
                        } else {
                            startActivity(intentf);
                        }
                    }
                    // The analytics event is logged on every btn2 click, whether or not a PDF was
                    // opened.
                    MobclickAgent.onEvent(MyApplication.getContext(), "evidence_detail_seePdf");
                    break;
            }
    }
}
