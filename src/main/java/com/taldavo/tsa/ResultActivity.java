package com.taldavo.tsa;

import android.os.Bundle;
import android.widget.TextView;

import cn.ixsarex.bean.TsaVerifyInfo;

/**
 * The legacy verification's result, which the first commit lacks (the current VerifySuccessActivity reads another
 * bean and a capture type that VerifyTsaTask does not hand on). Extras: "success"; with it "data" (TsaVerifyInfo)
 * and "file" (the evidence file's path, or "").
 */
public class ResultActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legacy_activity_text);
        ((TextView) findViewById(R.id.top_bar_title)).setText("验证结果");
        TextView text = findViewById(R.id.content_text);
        TsaVerifyInfo info = (TsaVerifyInfo) getIntent().getSerializableExtra("data");
        if (!getIntent().getBooleanExtra("success", false) || info == null) {
            text.setText("验证失败：证据文件与时间戳证书不符");
            return;
        }
        text.setText("验证成功\n文件：" + getIntent().getStringExtra("file")
                + "\n文件名称：" + info.dataName
                + "\n数字指纹：" + info.dataHash
                + "\n时间戳时间：" + info.time
                + "\n申请人：" + info.obligeeRealName
                + "\n证件：" + info.identityName + " " + info.identityCard
                + "\n位置：纬度" + info.latitude + " 经度" + info.longitude);
    }
}
