package com.taldavo.tsa;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.taldavo.config.BaseConfig;
import com.taldavo.config.TsaConfig;
import com.taldavo.http.model.LoginInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

import standin.server.BackEnd;

/**
 * The oldest client (com.taldavo.*): its log-in, home, verification and help screens, each started by its intent,
 * against the legacy paths of the stand-in back end (j/login, j/gettsa, j/verify).
 */
@RunWith(RobolectricTestRunner.class)
public class OldestClientTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private static final String USER = "oldhand";
    private static final String PASSWORD = "secret88";

    private final BackEnd backEnd = TestServer.get().backEnd;
    private BackEnd.Account account;

    @Before
    public void setUp() {
        // the legacy folders are on the external storage, which is there
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        backEnd.reset();
        account = backEnd.newAccount();
        account.username = USER;
        account.password = PASSWORD;
        account.realName = "张三";
        account.fields.put("balance", "3");
        BaseConfig.loginStatus = false;
        TsaConfig.loginInfo = new LoginInfo();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static LoginActivity logInAs(String password) {
        LoginActivity login = Ui.start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        ((EditText) login.findViewById(R.id.login_account)).setText(USER);
        ((EditText) login.findViewById(R.id.login_secret)).setText(password);
        Ui.tap(login.findViewById(R.id.login_btn));
        return login;
    }

    /** The app as the legacy log-in leaves it. */
    private static void loggedIn() {
        TsaConfig.loginInfo.userName = USER;
        TsaConfig.loginInfo.secret = PASSWORD;
        BaseConfig.loginStatus = true;
    }

    private static String sha1(byte[] bytes) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(bytes)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    @Test
    public void logInOpensTheLegacyHomeWithTheAccount() {
        LoginActivity login = logInAs(PASSWORD);
        Await.until("the main screen", () -> login.isFinishing());

        MainActivity main = Ui.follow(login, MainActivity.class);
        assertEquals("您好, " + USER, text(main, R.id.username));
        Ui.tap(main.findViewById(R.id.tab_account));
        assertEquals("账户管理", text(main, R.id.top_bar_title));
        assertEquals(USER, text(main, R.id.userNameText));
        assertEquals("张三", text(main, R.id.realNameText));
        assertEquals("3次时间戳认证", text(main, R.id.accountBalanceText));
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginActivity login = logInAs("wrong-one");
        Await.until("the refusal", () -> "用户名或密码错误！".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(BaseConfig.loginStatus);
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void photoFromTheCameraAppIsTimestamped() throws Exception {
        loggedIn();
        MainActivity main = Ui.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Ui.tap(main.findViewById(R.id.photograph));

        // the camera app takes the photo into the file it was given, and answers
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        byte[] bytes = "a photo the run provides".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Await.until("the timestamp", () -> "时间戳申请成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backEnd.evidenceOf(account, false).size());
        BackEnd.Evidence item = backEnd.evidenceOf(account, false).get(0);
        assertEquals(sha1(bytes), item.hash);
        assertEquals(photo.getName(), item.name);
        assertEquals("2", account.fields.get("balance"));
        assertNull(backEnd.tsa.check(item.token, bytes));
        // the token is kept beside the photo
        assertArrayEquals(item.token, Files.readAllBytes(new File(photo.getPath() + ".tsa").toPath()));
    }

    @Test
    public void aTokenLeftUnderThePhotosNameIsReplaced() throws Exception {
        loggedIn();
        MainActivity main = Ui.start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Ui.tap(main.findViewById(R.id.photograph));
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        File photo = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Files.write(photo.toPath(), "a photo the run provides".getBytes(StandardCharsets.UTF_8));
        File token = new File(photo.getPath() + ".tsa");
        Files.write(token.toPath(), "an earlier token".getBytes(StandardCharsets.UTF_8));
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Await.until("the timestamp", () -> "时间戳申请成功！".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(backEnd.evidenceOf(account, false).get(0).token, Files.readAllBytes(token.toPath()));
    }

    @Test
    public void evidenceIsVerifiedAgainstItsCertificate() throws Exception {
        loggedIn();
        File photo = new File(BaseConfig.TSA_IMG_PATH, "TSA_IMG_20260101120000.jpg");
        photo.getParentFile().mkdirs();
        byte[] bytes = "evidence".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        BackEnd.Evidence item = backEnd.newEvidence(account);
        item.name = photo.getName();
        item.hash = sha1(bytes);
        item.token = backEnd.tsa.stamp(MessageDigest.getInstance("SHA-1").digest(bytes), "SHA1");
        Files.write(new File(photo.getPath() + ".tsa").toPath(), item.token);

        VerifyActivity verify = Ui.start(VerifyActivity.class, new Intent(RuntimeEnvironment.getApplication(), VerifyActivity.class));
        Ui.tap(verify.findViewById(R.id.select_file));
        ShadowActivity.IntentForResult pick = shadowOf(verify).getNextStartedActivityForResult();
        FileManagerActivity files = Ui.follow(verify, FileManagerActivity.class);
        shadowOf(files).setCallingActivity(verify.getComponentName());
        ListView list = files.findViewById(R.id.file_list);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(files.isFinishing());
        shadowOf(verify).receiveResult(pick.intent, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        assertEquals(photo.getPath() + ".tsa", text(verify, R.id.select_tsa));

        Ui.tap(verify.findViewById(R.id.verify_btn));
        Await.until("the result", () -> shadowOf(verify).peekNextStartedActivity() != null);
        ResultActivity result = Ui.follow(verify, ResultActivity.class);
        String shown = text(result, R.id.content_text);
        assertTrue(shown, shown.startsWith("验证成功"));
        assertTrue(shown, shown.contains(item.hash) && shown.contains(photo.getName()) && shown.contains("张三"));

        // a changed file no longer matches its certificate
        Files.write(photo.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
        Ui.tap(verify.findViewById(R.id.verify_btn));
        Await.until("the result", () -> shadowOf(verify).peekNextStartedActivity() != null);
        assertTrue(text(Ui.follow(verify, ResultActivity.class), R.id.content_text).startsWith("验证失败"));
    }

    @Test
    public void helpRowOpensItsPage() {
        ExplainActivity help = Ui.start(ExplainActivity.class, new Intent(RuntimeEnvironment.getApplication(), ExplainActivity.class));
        Ui.tap(help.findViewById(R.id.control_explain));
        ContentActivity page = Ui.follow(help, ContentActivity.class);
        assertEquals(help.getString(R.string.control_explain), text(page, R.id.top_bar_title));
        assertEquals(help.getString(R.string.control_explain_content), text(page, R.id.content_text));
    }
}
