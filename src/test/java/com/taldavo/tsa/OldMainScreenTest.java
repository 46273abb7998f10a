package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import cn.ixsarex.activity.AccountActivity;
import cn.ixsarex.activity.EnterpriseauthenticationActiivty;
import cn.ixsarex.activity.InvitingFriendsActivity;
import cn.ixsarex.activity.MainActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.activity.RealnameAuthenticationActivity;
import cn.ixsarex.activity.SoundRecordingActivity;
import cn.ixsarex.fragment.HomeFragment;
import cn.ixsarex.fragment.MyFragment;
import cn.ixsarex.rights.viewer.camera.CameraEvidenceActivity;
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment;
import cn.ixsarex.utils.SPUtils;

import standin.server.BackEnd;

/** The older main screen, started by its intent with an account its stored password logs in again. */
@RunWith(RobolectricTestRunner.class)
public class OldMainScreenTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final BackEnd backEnd = TestServer.get().backEnd;
    private BackEnd.Account account;

    @Before
    public void loggedInWithStoredPassword() {
        backEnd.reset();
        account = backEnd.newAccount();
        account.phone = "13900000012";
        account.password = "secret12";
        account.fields.put("appStatus", "0");
        account.fields.put("balance", "20");
        Ui.logIn(app, backEnd, account);
        SPUtils.put(app, "USER_NAME", account.phone);
        SPUtils.put(app, "PASSWORD", account.password);
        SPUtils.put(app, "ISEXITLOGIN", true);
        SPUtils.put(app, "ISTUREREMOVEREDEVENLPOES", true);
    }

    private MainActivity start() {
        return Ui.start(MainActivity.class, new Intent(app, MainActivity.class));
    }

    private Fragment tab(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return fragment;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private Intent awaitStarted(MainActivity main, Class<?> type) {
        Intent[] next = new Intent[1];
        Await.until(type.getSimpleName() + " started", () -> (next[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    @Test
    public void logsInAgainShowsTheReminderAndSwitchesTabs() {
        MainActivity main = start();
        Await.until("rights log-in", () -> backEnd.log.contains("account " + account.id + " logged in to the rights server"));
        Dialog reminder = CaptureSteps.awaitDialog("用户协议与隐私保护");
        reminder.findViewById(R.id.tv_quxiao).performClick();
        assertEquals("1", SPUtils.get(app, "privacy", "0"));
        assertTrue(tab(main, HomeFragment.class).isVisible());

        Ui.tap(main.findViewById(R.id.rl_my));
        Await.until("My tab", () -> tab(main, MyFragment.class).isVisible() && !tab(main, HomeFragment.class).isVisible());
        Ui.tap(main.findViewById(R.id.rl_zhengju));
        Await.until("Evidence tab", () -> tab(main, EvidenceFragment.class).isVisible());
    }

    @Test
    public void wrongStoredPasswordLogsOut() {
        SPUtils.put(app, "PASSWORD", "changed1");
        MainActivity main = start();
        awaitStarted(main, OnceLoginActivity.class);
        assertFalse((Boolean) SPUtils.get(app, "isLogin", true));
    }

    @Test
    public void homeTileRefusesUnverifiedThenOpensCapture() throws InterruptedException {
        SPUtils.put(app, "privacy", "1");
        MainActivity main = start();
        shadowOf(main).clearNextStartedActivities();
        Ui.tap(main.findViewById(R.id.rl_camera));
        Dialog ask = CaptureSteps.awaitDialog("为了保障您的合法权益,请在取证之前进行实名认证。");
        ask.findViewById(R.id.dialog_confirm).performClick();
        awaitStarted(main, RealnameAuthenticationActivity.class);

        account.fields.put("appStatus", "1");
        Ui.tap(main.findViewById(R.id.rl_camera));
        awaitStarted(main, CameraEvidenceActivity.class);
        assertTrue((Boolean) SPUtils.get(app, "ISAUTHENEVIDENCE", false));

        // with one timestamp left the recorder warns as soon as it records, as its last five minutes have begun
        account.fields.put("balance", "1");
        Ui.tap(main.findViewById(R.id.rl_radio));
        CaptureSteps.awaitDialog("当前可用次数为1次，预计可录制时长为5分钟，若您需要录制更长时间，请充值后再取证")
                .findViewById(R.id.dialog_cancel).performClick();
        shadowOf((Application) app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the microphone hears silence, in real time
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 16);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        SoundRecordingActivity sound = Ui.start(SoundRecordingActivity.class, awaitStarted(main, SoundRecordingActivity.class));
        // Robolectric's window manager never reports the window shown, so a Chronometer (the recorder's timer)
        // would not tick: the test reports it as the system does
        ReflectionHelpers.callInstanceMethod(sound.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        Ui.tap(sound.findViewById(R.id.activity_soundrecording_play));
        // a second passes on the wall clock the recorder times with, and on the looper's that ticks its timer
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        CaptureSteps.awaitDialog("剩余可录制时间不足5分钟，请终止录制，并进行固化！超出时间后将导致固化失败！");
        Ui.tap(sound.findViewById(R.id.activity_soundrecording_cancel));
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void myRowsOpenWalletInvitationsAndEnterpriseStatus() {
        SPUtils.put(app, "privacy", "1");
        account.fields.put("appStatus", "3");
        MainActivity main = start();
        Ui.tap(main.findViewById(R.id.rl_my));
        TextView status = main.findViewById(R.id.fragment_my_tvsstatus);
        Await.until("review status", () -> "审核中".equals(status.getText().toString()));
        shadowOf(main).clearNextStartedActivities();

        Ui.tap(main.findViewById(R.id.rl2));
        awaitStarted(main, AccountActivity.class);
        Ui.tap(main.findViewById(R.id.rl6));
        awaitStarted(main, InvitingFriendsActivity.class);
        Ui.tap(main.findViewById(R.id.rl1));
        awaitStarted(main, EnterpriseauthenticationActiivty.class);
    }
}
