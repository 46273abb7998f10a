package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import cn.ixsarex.activity.AccountinformationActivity;
import cn.ixsarex.activity.CertificateExamplesActivity;
import cn.ixsarex.activity.JobActivity;
import cn.ixsarex.activity.PersonalDataActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** The Me tab of a logged-in user, the applicant data and the profile fields the user edits (JobActivity). */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private BackEnd backEnd;

    @Before
    public void setUp() {
        backEnd = TestServer.get().backEnd;
        backEnd.reset();
        SPUtils.put(app, "AGREENTYINSIXIEYI", true);
    }

    /** A personally verified account of the back end, logged in on the app as its log-in leaves it. */
    private BackEnd.Account loggedIn() {
        BackEnd.Account account = backEnd.newAccount();
        account.phone = "13800000021";
        account.realName = "张三";
        account.idType = "101";
        account.idNumber = "110101199003071234";
        account.fields.put("appStatus", "1");
        account.fields.put("randNo", "20240521");
        account.fields.put("redPackets", "1");
        SPUtils.put(app, "access_token", backEnd.issueTokens(account)[0]);
        SPUtils.put(app, "customerId", account.id);
        SPUtils.put(app, "randNo", "20240521");
        SPUtils.put(app, "REAL_NAME", "张三");
        SPUtils.put(app, "appStatus", "1");
        SPUtils.put(app, "ISTUREREMOVEREDEVENLPOES", true);
        SPUtils.put(app, "isLogin", true);
        return account;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The main screen on its Me tab, once the tab shows the back end's answers. */
    private Fragment meTab(Main2Activity main) {
        ((BottomNavigationView) main.findViewById(R.id.bottom_navbar)).setSelectedItemId(R.id.navbar_personal_center);
        ViewPager pager = main.findViewById(R.id.view_pager);
        Fragment me = ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(Main2Activity.POS_TAB_PERSONAL);
        TextView balance = me.requireView().findViewById(R.id.my_text_num);
        Await.until("balance shown", () -> !"-".equals(balance.getText().toString()) && balance.getText().length() > 0);
        return me;
    }

    /** JobActivity with the extras the screen that edits that field hands on. */
    private JobActivity jobScreen(String field, String extra, String value) {
        Intent intent = new Intent(app, JobActivity.class).putExtra("name", field);
        if (extra != null) {
            intent.putExtra(extra, value);
        }
        return Ui.start(JobActivity.class, intent);
    }

    private static void toast(String text) {
        Await.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void submit(JobActivity screen, String input) {
        ((EditText) screen.findViewById(R.id.activity_name_edtext)).setText(input);
        Ui.tap(screen.findViewById(R.id.activity_name_submit));
    }

    @Test
    public void meTabShowsTheLoggedInUsersData() {
        BackEnd.Account account = loggedIn();
        account.fields.put("balance", "25");
        TestServer.get().backEnd.newMessage(account, "TEXT");
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));

        View me = meTab(main).requireView();
        TextView name = me.findViewById(R.id.text_name);
        Await.until("verification shown", () -> "已认证".equals(((TextView) me.findViewById(R.id.my_renzheng)).getText().toString()));
        assertEquals("张三", name.getText().toString());
        assertEquals("ID : 20240521", ((TextView) me.findViewById(R.id.text_id)).getText().toString());
        assertEquals("25", ((TextView) me.findViewById(R.id.my_text_num)).getText().toString());
        assertEquals(View.GONE, me.findViewById(R.id.fragment_my_tv).getVisibility());
        Await.until("rows of the server's config", () -> me.findViewById(R.id.rl_duihuanma).getVisibility() == View.VISIBLE
                && me.findViewById(R.id.courtesy_invitation).getVisibility() == View.VISIBLE);
        // the unread messages of the account mark the message tab
        Await.until("unread badge", () -> {
            View badge = main.findViewById(R.id.unread_badge_image);
            return badge != null && badge.getVisibility() == View.VISIBLE;
        });
        // the start also fetched the input patterns the back end takes
        Await.until("patterns stored", () -> (Boolean) SPUtils.get(app, "FISRSTPHONETYPE", false));
        assertEquals("^1\\d{10}$", SPUtils.get(app, "PHONETYPE", ""));
    }

    @Test
    public void applicantInformationShowsTheVerifiedPersonAndTheExample() {
        loggedIn();
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        View me = meTab(main).requireView();
        Await.until("verification shown", () -> "已认证".equals(((TextView) me.findViewById(R.id.my_renzheng)).getText().toString()));
        shadowOf(main).clearNextStartedActivities();

        Ui.tap(me.findViewById(R.id.layout_applicant_information));
        PersonalDataActivity data = Ui.follow(main, PersonalDataActivity.class);
        Await.until("applicant data", () -> text(data, R.id.activity_personal_cardnum).length() > 0);
        assertEquals("申请人信息", text(data, R.id.title_name));
        assertEquals("张三", text(data, R.id.activity_personal_name));
        assertEquals("身份证", text(data, R.id.activity_personal_cardtype));
        assertEquals("110101199003071234", text(data, R.id.activity_personal_cardnum));

        Ui.tap(data.findViewById(R.id.rl_name));
        assertEquals("张三", text(Ui.follow(data, JobActivity.class), R.id.activity_name_edtext));

        Ui.tap(data.findViewById(R.id.cat_example));
        CertificateExamplesActivity example = Ui.follow(data, CertificateExamplesActivity.class);
        assertEquals("验证结果示例", text(example, R.id.title_name));
    }

    @Test
    public void realNameIsChangedAndChecked() {
        BackEnd.Account account = loggedIn();
        JobActivity screen = jobScreen("姓名", "context", "张三");
        assertEquals("修改真实姓名", text(screen, R.id.title_name));
        assertEquals("张三", text(screen, R.id.activity_name_edtext));

        submit(screen, "");
        toast("真实姓名不能为空");

        submit(screen, "张3");
        toast("真实姓名为2-30个字符，汉字或英文");
        assertFalse(screen.isFinishing());
        assertEquals("张三", account.realName);

        submit(screen, " 李四 ");
        Await.until("screen closed", screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("李四", account.realName);
    }

    @Test
    public void idTypeIsPickedFromTheServersListWithTheNumber() {
        BackEnd.Account account = loggedIn();
        JobActivity screen = jobScreen("证件类型", "cardtype", "身份证");
        assertEquals("修改证件类型", text(screen, R.id.title_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_cardtype).getVisibility());

        submit(screen, "");
        toast("证件号码不能为空");

        // the picker lists the types /customer/identify answered once they have arrived
        ListView[] types = new ListView[1];
        Await.until("ID types listed", () -> {
            Ui.tap(screen.findViewById(R.id.re_down));
            Dialog picker = ShadowDialog.getLatestDialog();
            types[0] = picker.findViewById(R.id.dialog_newidenty_listview);
            if (types[0].getCount() > 0) {
                return true;
            }
            picker.dismiss();
            return false;
        });
        assertEquals(9, types[0].getCount());
        int passport = 2;
        types[0].performItemClick(types[0].getChildAt(passport), passport, passport);
        assertEquals("护照", text(screen, R.id.activity_cardtypename));

        submit(screen, "E12345678");
        Await.until("screen closed", screen::isFinishing);
        assertEquals("103", account.idType);
        assertEquals("E12345678", account.idNumber);
    }

    @Test
    public void occupationIsChangedUpToTwentyCharacters() {
        BackEnd.Account account = loggedIn();
        JobActivity screen = jobScreen("职业", "job", "未填写");
        assertEquals("修改职业", text(screen, R.id.title_name));
        assertEquals("", text(screen, R.id.activity_name_edtext));

        submit(screen, "律师律师律师律师律师律师律师律师律师律师律");
        toast("信息过长，请重新输入");
        assertNull(account.occupation);

        submit(screen, "律师");
        Await.until("screen closed", screen::isFinishing);
        assertEquals("律师", account.occupation);
    }

    @Test
    public void userNameIsSetFromTheAccountScreenOnceAndNotTaken() {
        BackEnd.Account account = loggedIn();
        BackEnd.Account other = backEnd.newAccount();
        other.username = "法务2024";
        AccountinformationActivity info = Ui.start(AccountinformationActivity.class, new Intent(app, AccountinformationActivity.class));
        Ui.tap(info.findViewById(R.id.rl_changename));
        Intent next = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(JobActivity.class.getName(), next.getComponent().getClassName());
        JobActivity screen = Ui.start(JobActivity.class, next);
        assertEquals("设置用户名", text(screen, R.id.title_name));

        submit(screen, "法务2024");
        toast("该用户名已被使用");
        assertFalse(screen.isFinishing());

        submit(screen, "法务2025");
        Await.until("screen closed", screen::isFinishing);
        assertEquals("法务2025", account.username);
        assertTrue(backEnd.find("法务2025") == account);
    }
}
