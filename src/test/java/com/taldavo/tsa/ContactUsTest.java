package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.ixsarex.activity.ContactusActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** 联系我们 from the Me tab: the hotline after its confirmation, the online service, Weibo only with its app. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        BackEnd backEnd = TestServer.get().backEnd;
        backEnd.reset();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        Ui.logIn(app, backEnd, backEnd.newAccount());
    }

    @Test
    public void rowsOpenTheirChannels() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // WeChat is installed, Weibo is not
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        Ui.tap(WalletTest.meTab(main).findViewById(R.id.contact_us));
        ContactusActivity contact = Ui.follow(main, ContactusActivity.class);

        Ui.tap(contact.findViewById(R.id.rl_cellphone));
        View confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        confirm.findViewById(R.id.dialog_confirm).performClick();
        Intent call = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-000-0000", call.getDataString());

        Ui.tap(contact.findViewById(R.id.rl_qq));
        Intent online = shadowOf(contact).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, online.getAction());
        assertTrue(online.getDataString().startsWith(TestServer.get().baseUrl()));

        Ui.tap(contact.findViewById(R.id.tv4));
        assertNull(shadowOf(contact).getNextStartedActivity());
    }
}
