package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import cn.ixsarex.activity.CertificationresultsActivity;
import cn.ixsarex.activity.EnterpriseAccountBankActivity;
import cn.ixsarex.activity.EnterpriseContactActivity;
import cn.ixsarex.activity.EnterpriseInformationActivity;
import cn.ixsarex.activity.EnterpriseauthenticationActiivty;
import cn.ixsarex.activity.FourElementsBankActivity;
import cn.ixsarex.activity.GudiceWebViewActivity;
import cn.ixsarex.activity.NewEnterpriseauthenticationActiivty;
import cn.ixsarex.activity.PhoneRealNameAuthenActivity;
import cn.ixsarex.activity.RealnameAuthenticationActivity;
import cn.ixsarex.rights.sdk.utils.AuthencationAlertDialogFragment;
import cn.ixsarex.rights.viewer.authentication.RealNameAuthenticationActivity;
import cn.ixsarex.rights.viewer.camera.CameraEvidenceActivity;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.rights.viewer.main.MainPagerAdapter;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;
import standin.server.Identification;
import standin.server.ProfileAndSettings;

/** Real-name verification of a person or an enterprise, from the Me tab's 去认证, against the stand-in back end. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticationTest {
    static final String NAME = "张三";
    /** Well formed: 17 digits and the GB 11643 check character. */
    static final String ID_NUMBER = "110101199003071233";
    static final String PHONE = "13800000031";
    /** Well formed: 17 characters and the GB 32100 check character. */
    static final String USCC = "91110108MA01ABCDEN";
    static final String COMPANY = "北京某某科技有限公司";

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

    @After
    public void tearDown() {
        ProfileAndSettings.withdrawRelease();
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

    /** Like Await.until, letting the app's clock run too (for the screens' postDelayed steps). */
    static void awaitTicking(String what, java.util.function.BooleanSupplier condition) {
        Await.until(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static String meStatus(View me) {
        return ((TextView) me.findViewById(R.id.my_renzheng)).getText().toString();
    }

    /** The main screen on its 取证 tab, with the release check answered so that a tile goes on to the real-name gate. */
    Fragment homeTab(Main2Activity main) {
        ProfileAndSettings.publishRelease(Integer.MAX_VALUE, false, "新版本", "", "");
        ViewPager pager = main.findViewById(R.id.view_pager);
        return ((MainPagerAdapter) pager.getAdapter()).getFragmentAtIndex(Main2Activity.POS_TAB_ACQUIRE);
    }

    /** Taps the button of the dialog (AuthenticationPop) showing now. */
    static void tapDialogButton(int id) {
        View button = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                button = dialog.findViewById(id);
            }
        }
        assertNotNull("a dialog shows the button", button);
        Ui.tap(button);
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

    @Test
    public void personByBankCardIsVerified() {
        RealnameAuthenticationActivity verification = startVerification();
        type(verification, R.id.et_name, NAME);
        type(verification, R.id.et_cardno, ID_NUMBER);
        Ui.tap(verification.findViewById(R.id.rl_banck));
        Ui.tap(verification.findViewById(R.id.submit_btn));
        FourElementsBankActivity bank = Ui.follow(verification, FourElementsBankActivity.class);

        type(bank, R.id.activity_fourelementsbank_num, "6222020200112233445");
        String code = sendCode(bank, R.id.activity_fourelementsbank_phone, R.id.activity_fourelementsbank_sendcode, PHONE);
        leave(bank.findViewById(R.id.activity_fourelementsbank_phone));
        type(bank, R.id.activity_fourelementsbank_code, code);
        Ui.tap(bank.findViewById(R.id.activity_fourelementsbank_sure));
        awaitTicking("success shown", () -> "1".equals(account.fields.get("appStatus")) && successShown());
        assertEquals("6222020200112233445", account.fields.get("personalBankNo"));
        assertEquals(ID_NUMBER, account.idNumber);

        tapDialogButton(R.id.btn_sure);
        Ui.follow(bank, CertificationresultsActivity.class);
    }

    /** The user leaves a field (its focus moves on). */
    static void leave(View field) {
        field.getOnFocusChangeListener().onFocusChange(field, false);
    }

    static boolean successShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            View success = dialog.isShowing() ? dialog.findViewById(R.id.rl_success) : null;
            if (success != null && success.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    static String failure() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.rl_fail) == null
                || dialog.findViewById(R.id.rl_fail).getVisibility() != View.VISIBLE) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void faceVerificationReportsThatNoFaceWasVerified() {
        RealnameAuthenticationActivity verification = startVerification();
        type(verification, R.id.et_name, NAME);
        type(verification, R.id.et_cardno, ID_NUMBER);
        Ui.tap(verification.findViewById(R.id.rl_face));
        Ui.tap(verification.findViewById(R.id.submit_btn));

        // the back end gave the order; the face SDK could not verify a face, and the screen says so
        Await.until("SDK result shown", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("登录刷脸sdk失败！"));
        assertEquals(ID_NUMBER, account.fields.get("faceIdCard"));
        assertEquals("0", account.fields.getOrDefault("appStatus", "0"));
        assertNull(account.idNumber);
    }

    @Test
    public void wrongSmsCodeIsRefused() {
        Intent intent = new Intent(app, PhoneRealNameAuthenActivity.class).putExtra("name", NAME).putExtra("code", ID_NUMBER);
        SPUtils.put(app, "PHONETYPE", "^(1)\\d{10}$");
        PhoneRealNameAuthenActivity phone = Ui.start(PhoneRealNameAuthenActivity.class, intent);
        String code = sendCode(phone, R.id.edit_phone, R.id.btn_sendcode, PHONE);
        type(phone, R.id.edit_code, code.equals("000000") ? "111111" : "000000");
        Ui.tap(phone.findViewById(R.id.activity_sure));
        Await.until("refusal shown", () -> failure() != null);
        assertEquals("验证码错误", failure());
        assertEquals("0", account.fields.getOrDefault("appStatus", "0"));
        assertNull(account.idNumber);
    }

    @Test
    public void malformedIdNumberIsRefused() {
        String wrongCheck = ID_NUMBER.substring(0, 17) + "5";
        Intent intent = new Intent(app, FourElementsBankActivity.class).putExtra("name", NAME).putExtra("code", wrongCheck);
        SPUtils.put(app, "PHONETYPE", "^(1)\\d{10}$");
        FourElementsBankActivity bank = Ui.start(FourElementsBankActivity.class, intent);
        type(bank, R.id.activity_fourelementsbank_num, "6222020200112233445");
        String code = sendCode(bank, R.id.activity_fourelementsbank_phone, R.id.activity_fourelementsbank_sendcode, PHONE);
        leave(bank.findViewById(R.id.activity_fourelementsbank_phone));
        type(bank, R.id.activity_fourelementsbank_code, code);
        Ui.tap(bank.findViewById(R.id.activity_fourelementsbank_sure));
        awaitTicking("refusal shown", () -> failure() != null);
        assertEquals("身份证号码格式错误", failure());
        assertNull(account.idNumber);
    }

    /** A photo the camera took, as the run provides it: a JPEG at the address the screen asked the camera for. */
    static byte[] takePhoto(File at) throws IOException {
        at.getParentFile().mkdirs();
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3988FE);
        try (FileOutputStream out = new FileOutputStream(at)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return java.nio.file.Files.readAllBytes(at.toPath());
    }

    @Test
    public void enterpriseApplicationIsReviewedAndTheMeTabShowsTheStatus() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RealnameAuthenticationActivity verification = startVerification();
        Ui.tap(verification.findViewById(R.id.activity_reanlname_qiye));
        type(verification, R.id.activity_qiyname_edtext, COMPANY);
        type(verification, R.id.activity_code_edtext, USCC);
        // the licence photo: 拍照 in the picker dialog, then the camera's result
        Ui.tap(verification.findViewById(R.id.fragment_qiye_imageview));
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_camera));
        ShadowActivity.IntentForResult camera = shadowOf(verification).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        takePhoto(new File(Conts.TSA_ROOT_New_personal_PATH, "photoqiye.jpeg"));
        shadowOf(verification).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        Await.until("licence taken", () -> MyApplication.getInstance().getImageByte() != null);
        byte[] licence = MyApplication.getInstance().getImageByte();
        Ui.tap(verification.findViewById(R.id.activity_sure));

        EnterpriseAccountBankActivity bank = Ui.follow(verification, EnterpriseAccountBankActivity.class);
        type(bank, R.id.activity_qiyeaccount_edtext, "中国银行");
        type(bank, R.id.activity_qiyezhanghu_edtext, "110123456789");
        type(bank, R.id.account_opening_branch_text, "海淀支行");
        Ui.tap(bank.findViewById(R.id.activity_sure));

        EnterpriseContactActivity contact = Ui.follow(bank, EnterpriseContactActivity.class);
        type(contact, R.id.contact_name_text, "李四");
        String code = sendCode(contact, R.id.contact_phone_text, R.id.send_verification_code, PHONE);
        type(contact, R.id.verification_code_text, code);
        type(contact, R.id.activity_email_edtext, "li@example.com");
        Ui.tap(contact.findViewById(R.id.activity_sure));

        EnterpriseInformationActivity information = Ui.follow(contact, EnterpriseInformationActivity.class);
        Ui.tap(information.findViewById(R.id.activity_sure));
        awaitTicking("application made", () -> "3".equals(account.fields.get("appStatus")));
        assertEquals(COMPANY, account.fields.get("enterpriseName"));
        assertEquals(USCC, account.fields.get("uscc"));
        assertEquals("li@example.com", account.fields.get("email"));
        assertTrue("the licence put is the photo", Arrays.equals(licence, Identification.licenceAt(account, account.fields.get("businessUrl"))));

        Await.until("under review shown", () -> EnterpriseFormsTest.nextPastSlider(information) != null);
        NewEnterpriseauthenticationActiivty waiting = Ui.follow(information, NewEnterpriseauthenticationActiivty.class);
        Ui.tap(waiting.findViewById(R.id.activity_new_enterprise_sure));
        Main2Activity main = Ui.follow(waiting, Main2Activity.class);
        View me = meTab(main);
        Await.until("under review shown", () -> "审核中".equals(meStatus(me)));

        Identification.review(account, true);
        Main2Activity later = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        View meLater = meTab(later);
        Await.until("approved shown", () -> "已认证".equals(meStatus(meLater)));
        assertEquals(COMPANY, ((TextView) meLater.findViewById(R.id.text_name)).getText().toString());
        assertEquals("2", SPUtils.get(app, "appStatus", "0"));
    }

    @Test
    public void enterpriseApplicationUnderReviewIsCancelled() {
        account.fields.put("appStatus", "3");
        account.fields.put("enterpriseName", COMPANY);
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        View me = meTab(main);
        Await.until("under review shown", () -> "审核中".equals(meStatus(me)));
        shadowOf(main).clearNextStartedActivities();
        Ui.tap(me.findViewById(R.id.layout_applicant_information));
        NewEnterpriseauthenticationActiivty waiting = Ui.follow(main, NewEnterpriseauthenticationActiivty.class);

        Ui.tap(waiting.findViewById(R.id.activity_new_enterprise_cancel));
        Await.until("cancelled", () -> "取消认证成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", account.fields.get("appStatus"));
        Ui.follow(waiting, Main2Activity.class);
    }

    @Test
    public void afterPersonalVerificationTheCaptureGateLetsACaptureThrough() {
        account.fields.put("balance", "20");
        Intent intent = new Intent(app, PhoneRealNameAuthenActivity.class).putExtra("name", NAME).putExtra("code", ID_NUMBER);
        SPUtils.put(app, "PHONETYPE", "^(1)\\d{10}$");
        PhoneRealNameAuthenActivity phone = Ui.start(PhoneRealNameAuthenActivity.class, intent);
        type(phone, R.id.edit_code, sendCode(phone, R.id.edit_phone, R.id.btn_sendcode, PHONE));
        Ui.tap(phone.findViewById(R.id.activity_sure));
        Await.until("verified", () -> "1".equals(account.fields.get("appStatus")));

        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        Fragment home = homeTab(main);
        shadowOf(main).clearNextStartedActivities();
        Ui.tap(home.requireView().findViewById(R.id.camera_layout));
        Await.until("capture started", () -> {
            Intent next = shadowOf(main).peekNextStartedActivity();
            return next != null && CameraEvidenceActivity.class.getName().equals(next.getComponent().getClassName());
        });
        assertNull(home.getChildFragmentManager().findFragmentByTag(AuthencationAlertDialogFragment.class.getSimpleName()));
    }

    @Test
    public void guidanceFromTheCaptureGateLeadsToVerificationOrBack() throws IOException {
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        Fragment home = homeTab(main);
        Ui.tap(home.requireView().findViewById(R.id.camera_layout));
        String tag = AuthencationAlertDialogFragment.class.getSimpleName();
        Await.until("verify-first dialog", () -> home.getChildFragmentManager().findFragmentByTag(tag) != null);
        shadowOf(main).clearNextStartedActivities();
        Fragment dialog = home.getChildFragmentManager().findFragmentByTag(tag);
        Ui.tap(dialog.requireView().findViewById(R.id.cancel_button));
        Intent guidanceIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(GudiceWebViewActivity.class.getName(), guidanceIntent.getComponent().getClassName());

        GudiceWebViewActivity guidance = Ui.start(GudiceWebViewActivity.class, guidanceIntent);
        WebView page = guidance.findViewById(R.id.map);
        String url = shadowOf(page).getLastLoadedUrl();
        assertEquals(TestServer.get().baseUrl() + "rights/m/guidance.html", url);
        String html;
        try (InputStream in = new URL(url).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(html.contains("href=\"http://www.jumpverify/\"") && html.contains("href=\"http://backhome/\""));
        // the page's links as the WebView hands them to the screen
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.jumpverify/"));
        assertEquals(RealnameAuthenticationActivity.class.getName(), shadowOf(guidance).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guidance.isFinishing());

        GudiceWebViewActivity again = Ui.start(GudiceWebViewActivity.class, guidanceIntent);
        WebView pageAgain = again.findViewById(R.id.map);
        assertTrue(shadowOf(pageAgain).getWebViewClient().shouldOverrideUrlLoading(pageAgain, "http://backhome/"));
        assertTrue(again.isFinishing());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void olderEnterpriseStatusScreenShowsTheTransferAndCancels() {
        account.fields.put("appStatus", "3");
        account.fields.put("enterpriseName", COMPANY);
        account.fields.put("bankName", "中国银行");
        account.fields.put("bankNo", "110123456789");
        // started as the older Me tab starts it, for a result
        EnterpriseauthenticationActiivty status = Ui.start(EnterpriseauthenticationActiivty.class, new Intent(app, EnterpriseauthenticationActiivty.class));
        Await.until("instructions shown", () -> text(status, R.id.activity_enterpriseauthentication_conten).contains("尾号为6789"));
        assertTrue(text(status, R.id.activity_enterpriseauthentication_conten).contains(COMPANY + "的中国银行账户"));
        assertEquals(View.VISIBLE, status.findViewById(R.id.cancel_authen).getVisibility());

        Ui.tap(status.findViewById(R.id.cancel_authen));
        Await.until("cancelled", status::isFinishing);
        assertEquals("取消认证成功!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", account.fields.get("appStatus"));
    }

    @Test
    public void newerVerificationScreenHandsTheFaceOrderToTheSdk() {
        // the intent its startActivity(context) sends
        RealNameAuthenticationActivity screen = Ui.start(RealNameAuthenticationActivity.class,
                new Intent(app, RealNameAuthenticationActivity.class));
        type(screen, R.id.edit_name, NAME);
        type(screen, R.id.edit_card, ID_NUMBER);
        Ui.tap(screen.findViewById(R.id.btn_real_next));
        Await.until("SDK result shown", () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("登录刷脸sdk失败！"));
        assertEquals(ID_NUMBER, account.fields.get("faceIdCard"));
        assertEquals("0", account.fields.getOrDefault("appStatus", "0"));
    }
}
