package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ixsarex.activity.GudiceWebViewActivity;
import cn.ixsarex.activity.InvestMoneyActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;

import standin.server.BackEnd;
import standin.server.ProfileAndSettings;

/** The checks every capture tile of the 取证 tab runs before its screen opens, each refusal once. */
@RunWith(RobolectricTestRunner.class)
public class CaptureGateTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final BackEnd backEnd = TestServer.get().backEnd;
    private BackEnd.Account account;

    @Before
    public void loggedIn() {
        backEnd.reset();
        ProfileAndSettings.withdrawRelease();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        account = backEnd.newAccount();
        account.fields.put("appStatus", "1");
        account.fields.put("balance", "20");
        Ui.logIn(app, backEnd, account);
    }

    @Test
    public void loggedOutGoesToLogIn() {
        SPUtils.put(app, "isLogin", false);
        Main2Activity main = CaptureSteps.home();
        CaptureSteps.tapTile(main, R.id.camera_layout);
        assertEquals(OnceLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noNetworkShowsItsNotice() {
        Main2Activity main = CaptureSteps.home();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        CaptureSteps.tapTile(main, R.id.radio_layout);
        assertEquals("网络异常,请稍后重试!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void forcedUpdateBlocks() {
        Main2Activity main = CaptureSteps.home();
        Dialog before = ShadowDialog.getLatestDialog();
        ProfileAndSettings.publishRelease(Integer.parseInt(Tools.getVersionCode(app)) + 1, true, "新版本", "必须更新", "http://localhost/app.apk");
        CaptureSteps.tapTile(main, R.id.camera_layout);
        Await.until("update dialog", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(String.join("\n", backEnd.log).contains("identification/info"));
    }

    @Test
    public void notVerifiedAsksToVerifyAndLearnMoreOpensTheGuide() {
        account.fields.put("appStatus", "0");
        Main2Activity main = CaptureSteps.home();
        CaptureSteps.tapTile(main, R.id.camera_layout);
        Dialog dialog = CaptureSteps.awaitDialog("您还未完成实名认证，完成认证后即可取证");
        dialog.findViewById(R.id.cancel_button).performClick();
        Intent guide = shadowOf(main).getNextStartedActivity();
        assertEquals(GudiceWebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertTrue(guide.getStringExtra("url").endsWith("/m/guidance.html"));
    }

    @Test
    public void underReviewShowsItsNotice() {
        account.fields.put("appStatus", "3");
        Main2Activity main = CaptureSteps.home();
        CaptureSteps.tapTile(main, R.id.camera_layout);
        Await.until("review notice", () -> "您的实名认证正在审核中，请耐心等待".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noBalanceOffersToBuy() {
        account.fields.put("balance", "0");
        Main2Activity main = CaptureSteps.home();
        CaptureSteps.tapTile(main, R.id.camera_layout);
        Dialog dialog = CaptureSteps.awaitDialog("您的时间戳余额不足，请购买后再取证");
        dialog.findViewById(R.id.confirm_button).performClick();
        assertEquals(InvestMoneyActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fewLeftWarnsOfTheMinutesThenRecords() {
        account.fields.put("balance", "3");
        Main2Activity main = CaptureSteps.home();
        CaptureSteps.tapTile(main, R.id.radio_layout);
        Dialog dialog = CaptureSteps.awaitDialog("当前可用次数为3次，预计可录制时长为15分钟，若您需要录制更长时间，请充值后再取证");
        assertEquals("去取证", ((TextView) dialog.findViewById(R.id.cancel_button)).getText().toString());
        dialog.findViewById(R.id.cancel_button).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(cn.ixsarex.activity.SoundRecordingActivity.class.getName(), next.getComponent().getClassName());
    }
}
