/*
 * Contact page with rows for phone, online chat, website and Weibo, all sent through one
 * NoDoubleClickListener to onMultiClick. The phone row opens a ShowphonePop; confirming it asks
 * PermissionsUtils for CALL_PHONE, and PermissionsUtils calls permissionCallback to place the call
 * or report the refusal. onRequestPermissionsResult passes the system's answer to PermissionsUtils
 * so that this flow can finish. Each tap on a contact row also logs a MobclickAgent event.
 */
package cn.ixsarex.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import cn.ixsarex.rights.sdk.rest.RestManager;
import cn.ixsarex.utils.NoDoubleClick;
import cn.ixsarex.utils.NoDoubleClickListener;
import cn.ixsarex.utils.PermissionsUtils;
import cn.ixsarex.utils.ToastUtil;
import cn.ixsarex.utils.Tools;
import cn.ixsarex.view.ShowphonePop;

import com.githang.statusbar.StatusBarCompat;
import com.umeng.analytics.MobclickAgent;
import com.taldavo.tsa.MyApplication;
import com.taldavo.tsa.R;

public class ContactusActivity extends BaseActivity implements NoDoubleClick {
    private NoDoubleClickListener doubleClickListener;
    RelativeLayout qqRow, phoneRow, backRow;
    TextView websiteText, weiboText;

    String[] permissions = {Manifest.permission.CALL_PHONE};

    private void callPhone() {
        PermissionsUtils.getInstance().chekPermissions(ContactusActivity.this, permissions, permissionCallback);
    }

    /**
     * passPermissons checks CALL_PHONE again before firing ACTION_CALL, which needs that
     * permission. The mobile_num string resource is parsed as the call URI unchanged, so it must
     * include its scheme.
     */
    PermissionsUtils.IPermissionsResult permissionCallback = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {
            if (ActivityCompat.checkSelfPermission(ContactusActivity.this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri uri = Uri.parse(getResources().getString(R.string.mobile_num));
                intent.setData(uri);
                startActivity(intent);
            }
        }

        @Override
        public void forbitPermissons() {
            // Called when the permission is refused; it shows a failure dialog and does not place
            // a call.
            ToastUtil.ShowDialog(ContactusActivity.this, "获取权限失败!");
        }
    };

    private void init() {
        setTitlename("联系我们");
        setTitleLeftimg(R.mipmap.back);

        // A single listener instance serves all five views, so every tap, including back, goes
        // through onMultiClick.
        doubleClickListener = new NoDoubleClickListener(this);

        qqRow = (RelativeLayout) findViewById(R.id.rl_qq);
        phoneRow = (RelativeLayout) findViewById(R.id.rl_cellphone);
        websiteText = (TextView) findViewById(R.id.tv2);
        weiboText = (TextView) findViewById(R.id.tv4);
        backRow = (RelativeLayout) findViewById(R.id.rl_back);

        websiteText.setOnClickListener(doubleClickListener);
        weiboText.setOnClickListener(doubleClickListener);
        qqRow.setOnClickListener(doubleClickListener);
        phoneRow.setOnClickListener(doubleClickListener);
        backRow.setOnClickListener(doubleClickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactus);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#3988fe"), true);
        init();
    }

    @Override
    public void onMultiClick(View v) {
        // The website and Weibo branches are the only ones that fill in this shared Intent; the
        // chat branch builds its own.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.rl_cellphone:
                // 弹出拨号确认框，确认后拨打电话
                new ShowphonePop(this).setOnClickListener(new ShowphonePop.OnButtonClickListener() {
                    @Override
                    public void OnRightCilck() {
                        callPhone();
                    }
                });
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_contact_tel");
                break;
            case R.id.rl_qq:
                // The chat address comes from RestManager at tap time and opens with a plain
                // ACTION_VIEW.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RestManager.sharedInstance().zhiChiUrl())));
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_contact_qq");
                break;
            case R.id.tv2:
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("http://www.contact.example"));
                startActivity(intent);
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_contact_website");
                break;
            case R.id.tv4:
                // The explicit component targets a profile screen inside the Weibo app, so the
                // install check comes first. The analytics event is logged whether or not the app
                // is installed.
                if (Tools.isWeiboInstalled(this)) {
                    ComponentName componentName = new ComponentName("com.sina.weibo", "com.sina.weibo.page.ProfileInfoActivity");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setComponent(componentName);
                    intent.putExtra("uid", "sample_account");
                    startActivity(intent);
                } else {
                    ToastUtil.ShowDialog(this, "未检测到微博，无法完成跳转!");
                }
                MobclickAgent.onEvent(MyApplication.getContext(),"mine_contact_weibo");
                break;
            default:
                break;
        }
    }

    /**
     * Passes the result on to PermissionsUtils, which decides whether to call passPermissons or
     * forbitPermissons.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionsUtils.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
