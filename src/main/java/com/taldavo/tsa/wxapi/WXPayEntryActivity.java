package com.taldavo.tsa.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.ixsarex.activity.PayResultActivity;

/**
 * WeChat Pay's answer to the PayReq that ConfirmPaymentNewActivity sends: WeChat starts this screen (package
 * applicationId + ".wxapi"). The request's extData, "paidMode:amount:orderId", comes back here and is handed to
 * PayResultActivity as the Alipay path does: the paid mode and amount only when WeChat reports success (errCode 0).
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp instanceof PayResp) {
            String[] data = String.valueOf(((PayResp) resp).extData).split(":", 3);
            boolean paid = resp.errCode == 0 && data.length == 3;
            Intent intent = new Intent(this, PayResultActivity.class);
            intent.putExtra("counttype", paid ? data[0] : "");
            intent.putExtra("amount", paid ? data[1] : "");
            intent.putExtra("orderId", data[data.length - 1]);
            startActivity(intent);
        }
        finish();
    }
}
