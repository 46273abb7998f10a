package cn.ixsarex.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;

import com.githang.statusbar.StatusBarCompat;
import com.taldavo.tsa.R;

/**
 * 网页取证：输入网址，由 WebViewScreenshotActivity 打开并截取该网页。
 */
public class WebViewUrlActivity extends BaseActivity implements NoDoubleClick {

    private static final int REQUEST_CODE_PAGE = 1;

    private EditText urlEditText;

    public static void startInstance(Context context) {
        context.startActivity(new Intent(context, WebViewUrlActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view_url);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.colorPrimary), true);
        setTitlename(getResources().getString(R.string.webpage_evidence));
        urlEditText = findViewById(R.id.et_url);
        Button openButton = findViewById(R.id.btn_open_url);
        openButton.setOnClickListener(new NoDoubleClickListener(this));
    }

    @Override
    public void onMultiClick(View v) {
        if (v.getId() != R.id.btn_open_url) {
            return;
        }
        String url = Tools.Deletespace(urlEditText.getText().toString());
        if (url.isEmpty()) {
            ToastUtil.makeShortText(this, getResources().getString(R.string.web_evidence_url_empty));
            return;
        }
        // WebViewScreenshotActivity follows only http and https links.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }
        if (!Patterns.WEB_URL.matcher(url).matches()) {
            ToastUtil.makeShortText(this, getResources().getString(R.string.web_evidence_url_invalid));
            return;
        }
        Intent intent = new Intent(this, WebViewScreenshotActivity.class);
        intent.putExtra("url", url);
        startActivityForResult(intent, REQUEST_CODE_PAGE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page screen closes with RESULT_OK once the page is stamped.
        if (requestCode == REQUEST_CODE_PAGE && resultCode == RESULT_OK) {
            finish();
        }
    }
}
