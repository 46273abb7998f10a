package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ixsarex.activity.CertificationresultsActivity;
import cn.ixsarex.activity.PhoneRealNameAuthenActivity;
import cn.ixsarex.activity.RealnameAuthenticationActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** Real-name verification of a person or an enterprise, from the Me tab's 去认证, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    static final String NAME = "张三";
    /** Well formed: 17 digits and the GB 11643 check character. */
    static final String ID_NUMBER = "110101199003071233";
    static final String PHONE = "13800000031";

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackEnd backEnd;
    private BackEnd.Account account;

    @Before
    public void setUp() {
        backEnd = TestServer.get().backEnd;
        backEnd.reset();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
        account = backEnd.newAccount();
        account.phone = "13800000030";
        SPUtils.put(app, "ISTUREREMOVEREDEVENLPOES", true);
        Ui.logIn(app, backEnd, account);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The main screen on its Me tab, once the tab has the back end's verification status. */
    static View meTab(Main2Activity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navbar)).setSelectedItemId(R.id.navbar_personal_center);
        ViewPager pager = main.findViewById(R.id.view_pager);
        Fragment me = ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(Main2Activity.POS_TAB_PERSONAL);
        Await.until("patterns stored", () -> (Boolean) SPUtils.get(RuntimeEnvironment.getApplication(), "FISRSTPHONETYPE", false));
        return me.requireView();
    }

    /** 我的 → 去认证: the verification screen, on its personal page. */
    RealnameAuthenticationActivity startVerification() {
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        View me = meTab(main);
        Await.until("unverified shown", () -> "去认证".equals(((TextView) me.findViewById(R.id.my_renzheng)).getText().toString()));
        shadowOf(main).clearNextStartedActivities();
        Ui.tap(me.findViewById(R.id.btn_go_real));
        return Ui.follow(main, RealnameAuthenticationActivity.class);
    }

    /** Taps the button of the dialog (AuthenticationPop) showing now. */
    static void tapDialogButton(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog shows", dialog);
        Ui.tap(dialog.findViewById(id));
    }

    static void awaitDialog(String what, int shownView) {
        Await.until(what, () -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(shownView) != null
                    && dialog.findViewById(shownView).getVisibility() == View.VISIBLE;
        });
    }

    /** Sends the SMS code from a screen: its send view opens the slider, the user passes it, the code arrives. */
    String sendCode(Activity screen, int phoneField, int sendView, String phone) {
        type(screen, phoneField, phone);
        Ui.tap(screen.findViewById(sendView));
        Slider.pass(screen);
        Await.until("code sent", () -> backEnd.lastCode(phone) != null);
        return backEnd.lastCode(phone);
    }

    @Test
    public void personByPhoneIsVerifiedAndTheMeTabSaysSo() {
        RealnameAuthenticationActivity verification = startVerification();
        type(verification, R.id.et_name, NAME);
        type(verification, R.id.et_cardno, ID_NUMBER);
        Ui.tap(verification.findViewById(R.id.submit_btn));
        PhoneRealNameAuthenActivity phone = Ui.follow(verification, PhoneRealNameAuthenActivity.class);

        String code = sendCode(phone, R.id.edit_phone, R.id.btn_sendcode, PHONE);
        type(phone, R.id.edit_code, code);
        Ui.tap(phone.findViewById(R.id.activity_sure));
        awaitDialog("success shown", R.id.rl_success);
        assertEquals("1", account.fields.get("appStatus"));
        assertEquals(NAME, account.realName);
        assertEquals(ID_NUMBER, account.idNumber);

        tapDialogButton(R.id.btn_sure);
        CertificationresultsActivity result = Ui.follow(phone, CertificationresultsActivity.class);
        Ui.tap(result.findViewById(R.id.activity_certification_result_go_root));
        Main2Activity main = Ui.follow(result, Main2Activity.class);
        View me = meTab(main);
        Await.until("verified shown", () -> "已认证".equals(((TextView) me.findViewById(R.id.my_renzheng)).getText().toString()));
        assertEquals(NAME, ((TextView) me.findViewById(R.id.text_name)).getText().toString());
        assertEquals("1", SPUtils.get(app, "appStatus", "0"));
    }
}
