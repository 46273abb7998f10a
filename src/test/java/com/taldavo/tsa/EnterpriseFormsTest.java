package com.taldavo.tsa;

import static com.taldavo.tsa.AuthenticationTest.takePhoto;
import static com.taldavo.tsa.AuthenticationTest.text;
import static com.taldavo.tsa.AuthenticationTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import cn.ixsarex.activity.CompanyInformationActivity;
import cn.ixsarex.activity.EnterpriseContactActivity;
import cn.ixsarex.activity.EnterpriseInformationActivity;
import cn.ixsarex.activity.EnterpriseNewInformationActivity;
import cn.ixsarex.activity.NewEnterpriseauthenticationActiivty;
import cn.ixsarex.activity.SliderVerificationWebView;
import cn.ixsarex.rights.viewer.authentication.OcrEnterpriseContactActivity;
import cn.ixsarex.utils.SPUtils;
import cn.ixsarex.utils.Tools;
import standin.server.BackEnd;
import standin.server.Identification;

/**
 * The other enterprise forms, started by the intent their callers send: the form with licence recognition
 * (EnterpriseNewInformationActivity → OcrEnterpriseContactActivity, enterprise/ordinaryApply) and the
 * organisation form (CompanyInformationActivity → EnterpriseContactActivity → EnterpriseInformationActivity).
 */
@RunWith(RobolectricTestRunner.class)
public class EnterpriseFormsTest {
    static final String PHONE = "13800000041";
    /** A law firm's unified social credit code, well formed (GB 32100 check character). */
    static final String LAW_FIRM_USCC = "311100004000012344";
    static final String LAW_FIRM = "北京某某律师事务所";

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
        Ui.logIn(app, backEnd, account);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** The licence photo: 拍照 in the picker dialog, then the camera's picture at the address the screen gave. */
    static byte[] photographLicence(Activity screen, int imageView) throws IOException {
        Ui.tap(screen.findViewById(imageView));
        Ui.tap(ShadowDialog.getLatestDialog().findViewById(R.id.popup_camera));
        ShadowActivity.IntentForResult camera = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = takePhoto(new File(Tools.getLocalPath(), output.getLastPathSegment()));
        shadowOf(screen).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        return photo;
    }

    String sendCode(Activity screen, int phoneField, int sendView) {
        type(screen, phoneField, PHONE);
        Ui.tap(screen.findViewById(sendView));
        Slider.pass(screen);
        Await.until("code sent", () -> backEnd.lastCode(PHONE) != null);
        return backEnd.lastCode(PHONE);
    }

    /** The next screen started, past the slider's and the camera's own starts (their results were handed back). */
    static Intent nextPastSlider(Activity screen) {
        Intent next = shadowOf(screen).peekNextStartedActivity();
        if (next != null && (next.getComponent() == null || SliderVerificationWebView.class.getName().equals(next.getComponent().getClassName()))) {
            shadowOf(screen).getNextStartedActivity();
            return null;
        }
        return next;
    }

    /** A plain screen to start the forms from, as their callers do through the forms' own start helpers. */
    static Activity caller() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void typedFormWithUnrecognisedLicenceIsAppliedForReview() throws IOException {
        EnterpriseNewInformationActivity form = Ui.start(EnterpriseNewInformationActivity.class,
                new Intent(app, EnterpriseNewInformationActivity.class));
        assertFalse(form.findViewById(R.id.submitNewEnterpriseInfo).isEnabled());
        byte[] licence = photographLicence(form, R.id.image_bank_bg);
        // the licence is put and read; the OCR recognises nothing, so the fields open empty for the user to type
        Await.until("licence read", () -> form.findViewById(R.id.activity_qiyname_edtext).isEnabled());
        assertNotNull(((ImageView) form.findViewById(R.id.image_bank_bg)).getDrawable());
        assertEquals("", text(form, R.id.activity_qiyname_edtext));
        type(form, R.id.activity_qiyname_edtext, AuthenticationTest.COMPANY);
        type(form, R.id.activity_code_edtext, AuthenticationTest.USCC);
        type(form, R.id.activity_faren_edtext, "王五");
        assertTrue(form.findViewById(R.id.submitNewEnterpriseInfo).isEnabled());
        Ui.tap(form.findViewById(R.id.submitNewEnterpriseInfo));

        OcrEnterpriseContactActivity contact = Ui.follow(form, OcrEnterpriseContactActivity.class);
        type(contact, R.id.contact_name_text, "李四");
        String code = sendCode(contact, R.id.contact_phone_text, R.id.send_verification_code);
        Await.until("sent shown", () -> "验证码已发送,请注意查收!".equals(ShadowToast.getTextOfLatestToast()));
        type(contact, R.id.verification_code_text, code);
        Ui.tap(contact.findViewById(R.id.activity_sure));

        Await.until("application made", () -> "3".equals(account.fields.get("appStatus")));
        assertEquals(AuthenticationTest.COMPANY, account.fields.get("enterpriseName"));
        assertEquals(AuthenticationTest.USCC, account.fields.get("uscc"));
        assertEquals("王五", account.fields.get("legal"));
        assertEquals("李四", account.fields.get("contactsName"));
        assertEquals(PHONE, account.fields.get("contactsPhone"));
        assertTrue("the licence put is the photo", Arrays.equals(licence, Identification.licenceAt(account, account.fields.get("businessUrl"))));
        Await.until("under review shown", () -> nextPastSlider(contact) != null);
        Ui.follow(contact, NewEnterpriseauthenticationActiivty.class);
    }

    private static boolean waitShown() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && CaptureSteps.shows(dialog.getWindow().getDecorView(), "数据加载中")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void licenceThatCannotBePutClosesTheWaitAndKeepsSubmitOff() throws IOException {
        EnterpriseNewInformationActivity form = Ui.start(EnterpriseNewInformationActivity.class,
                new Intent(app, EnterpriseNewInformationActivity.class));
        // the session has expired, so the photo's upload is refused
        backEnd.revoke(account);
        photographLicence(form, R.id.image_bank_bg);
        Await.until("refusal shown", () -> "登录已过期,请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(waitShown());
        assertFalse(form.findViewById(R.id.activity_qiyname_edtext).isEnabled());
        assertFalse(form.findViewById(R.id.submitNewEnterpriseInfo).isEnabled());
    }

    @Test
    public void malformedCreditCodeIsRefused() {
        Activity caller = caller();
        String wrongCheck = AuthenticationTest.USCC.substring(0, 17) + "0";
        OcrEnterpriseContactActivity.startActivity(caller, AuthenticationTest.COMPANY, wrongCheck, "王五",
                TestServer.get().baseUrl() + "api/identification/enterprise/licence/none.jpg");
        OcrEnterpriseContactActivity contact = Ui.follow(caller, OcrEnterpriseContactActivity.class);
        type(contact, R.id.contact_name_text, "李四");
        type(contact, R.id.verification_code_text, sendCode(contact, R.id.contact_phone_text, R.id.send_verification_code));
        shadowOf(contact).clearNextStartedActivities();
        Ui.tap(contact.findViewById(R.id.activity_sure));

        Await.until("refusal shown", () -> "统一社会信用代码格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(contact).getNextStartedActivity());
        assertEquals("0", account.fields.getOrDefault("appStatus", "0"));
        assertNull(account.fields.get("uscc"));
    }

    /** The law firm's form through to its review page, the bank account typed there; the code typed is the one sent, or the one given. */
    private EnterpriseInformationActivity lawFirmReviewPage(byte[][] licence, String typedCode) throws IOException {
        Activity caller = caller();
        CompanyInformationActivity.startInstance(caller, "lvshi");
        CompanyInformationActivity form = Ui.follow(caller, CompanyInformationActivity.class);
        assertEquals("律师事务所执业许可证照", text(form, R.id.text1));
        type(form, R.id.activity_qiyname_edtext, LAW_FIRM);
        type(form, R.id.activity_code_edtext, LAW_FIRM_USCC);
        assertFalse(form.findViewById(R.id.btn).isEnabled());
        licence[0] = photographLicence(form, R.id.image_bank_bg);
        Await.until("permit shown", () -> form.findViewById(R.id.btn).isEnabled());
        Ui.tap(form.findViewById(R.id.btn));

        EnterpriseContactActivity contact = Ui.follow(form, EnterpriseContactActivity.class);
        type(contact, R.id.contact_name_text, "李四");
        String sent = sendCode(contact, R.id.contact_phone_text, R.id.send_verification_code);
        type(contact, R.id.verification_code_text, typedCode == null ? sent : typedCode);
        Ui.tap(contact.findViewById(R.id.activity_sure));

        // the review page holds the firm's name and code; its bank account is typed there
        EnterpriseInformationActivity information = Ui.follow(contact, EnterpriseInformationActivity.class);
        assertEquals(LAW_FIRM_USCC, ((EditText) information.findViewById(R.id.activity_code_edtext)).getText().toString());
        type(information, R.id.bank_account_name_text, LAW_FIRM);
        type(information, R.id.activity_qiyeaccount_edtext, "中国银行");
        type(information, R.id.activity_qiyezhanghu_edtext, "110123456789");
        type(information, R.id.account_opening_branch_text, "海淀支行");
        return information;
    }

    @Test
    public void lawFirmFormIsAppliedWithItsBankAccountForReview() throws IOException {
        byte[][] licence = new byte[1][];
        EnterpriseInformationActivity information = lawFirmReviewPage(licence, null);
        Ui.tap(information.findViewById(R.id.activity_sure));

        AuthenticationTest.awaitTicking("application made", () -> "3".equals(account.fields.get("appStatus")));
        assertEquals(LAW_FIRM, account.fields.get("enterpriseName"));
        assertEquals(LAW_FIRM_USCC, account.fields.get("uscc"));
        assertEquals("110123456789", account.fields.get("bankNo"));
        assertTrue("the licence put is the photo", Arrays.equals(licence[0], Identification.licenceAt(account, account.fields.get("businessUrl"))));
        Await.until("under review shown", () -> nextPastSlider(information) != null);
        Ui.follow(information, NewEnterpriseauthenticationActiivty.class);
    }

    @Test
    public void lawFirmApplicationWithAWrongCodeIsRefusedAndThePageGoesOn() throws IOException {
        EnterpriseInformationActivity information = lawFirmReviewPage(new byte[1][], "000000");
        Ui.tap(information.findViewById(R.id.activity_sure));
        AuthenticationTest.awaitTicking("refusal shown", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // the refusal's answer has returned: the page still takes a tap, and the back end is asked again
        ShadowToast.reset();
        Ui.tap(information.findViewById(R.id.activity_sure));
        AuthenticationTest.awaitTicking("asked again", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", account.fields.getOrDefault("appStatus", "0"));
        assertNull(nextPastSlider(information));
    }
}
