package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import cn.ixsarex.activity.EvidenceDetailsActivity;
import cn.ixsarex.activity.EvidenceManagementActivity;
import cn.ixsarex.activity.OnceLoginActivity;
import cn.ixsarex.utils.Conts;
import cn.ixsarex.utils.SPUtils;

import standin.server.BackEnd;

/**
 * The older evidence management, started by its own intent (nothing in the program starts it): its local page lists
 * the files of the account's evidence folder with the notes the back end keeps, opens their details and notes them.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderEvidenceManagementTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();
    private final BackEnd backEnd = TestServer.get().backEnd;
    private BackEnd.Account account;
    private File folder;
    private static final String PHOTO = "TSA_IMG_20261201_090000";
    private EvidenceManagementActivity screen;

    @Before
    public void loggedInWithAFolder() {
        backEnd.reset();
        account = backEnd.newAccount();
        Ui.logIn(app, backEnd, account);
        SPUtils.put(app, "randNo", "42");
        folder = new File(Conts.TSA_ROOT_New_personal_PATH, "TSA42");
    }

    private File place(String dir, String name, long modified) throws Exception {
        File file = new File(folder, dir + "/" + name);
        assertTrue(file.getParentFile().exists() || file.getParentFile().mkdirs());
        Files.write(file.toPath(), name.getBytes("UTF-8"));
        assertTrue(file.setLastModified(modified));
        return file;
    }

    private BackEnd.Evidence recorded(String name, String remark) {
        BackEnd.Evidence item = backEnd.newEvidence(account);
        item.name = name;
        item.remark = remark;
        return item;
    }

    /** Starts the screen; its filter reaches the local page 100 ms after it starts. */
    private ListView start() {
        screen = Ui.start(EvidenceManagementActivity.class, new Intent(app, EvidenceManagementActivity.class));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return screen.findViewById(R.id.evidence_man__list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The row of the list showing the given name, once the list has laid it out. */
    private static View row(ListView list, String name) {
        View[] found = new View[1];
        Await.until("a row " + name, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (name.equals(text(list.getChildAt(i), R.id.item_localfragment_tvname))) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits until the row of the given name shows the note. */
    private static void awaitNote(ListView list, String name, String note) {
        Await.until(name + " noted " + note, () -> note.equals(text(row(list, name), R.id.item_localfragment_tvbeizhu)));
    }

    /** Opens the row's action bar as the user does, by tapping the row. */
    private static void open(ListView list, View row) {
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_localfragment_li).getVisibility());
    }

    @Test
    public void localPageListsTheEvidenceFolderNewestFirstWithTheKeptNotes() throws Exception {
        File photo = place("picture", PHOTO + ".jpg", 1_000_000_000_000L);
        Files.write(new File(photo.getPath() + ".tsa").toPath(), new byte[]{1, 2, 3});
        place("radio", "TSA_RECORD_20261202_090000.wav", 1_100_000_000_000L);
        place("wap", "TSA_WEB_20261203_090000.pdf", 1_200_000_000_000L);
        recorded(photo.getName(), "门店招牌");

        ListView list = start();
        awaitNote(list, PHOTO, "门店招牌");
        assertEquals("the .tsa and the .pdf are no rows", 2, list.getAdapter().getCount());
        assertEquals("TSA_RECORD_20261202_090000", text(list.getChildAt(0), R.id.item_localfragment_tvname));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.imageView_tsa).getVisibility());
        assertEquals(View.VISIBLE, row(list, PHOTO).findViewById(R.id.imageView_tsa).getVisibility());
    }

    @Test
    public void detailsOfARowShowTheFile() throws Exception {
        File photo = place("picture", PHOTO + ".jpg", 1_000_000_000_000L);
        ListView list = start();
        View row = row(list, PHOTO);
        open(list, row);

        Ui.tap(row.findViewById(R.id.item_localfragment_rlxiangqing));
        EvidenceDetailsActivity details = Ui.follow(screen, EvidenceDetailsActivity.class);
        assertEquals(photo.getName(), ((TextView) details.findViewById(R.id.pop_detalis_name)).getText().toString());
        assertEquals("图片", ((TextView) details.findViewById(R.id.pop_detalis_type)).getText().toString());
    }

    @Test
    public void eachRowOpensOnItsOwnTap() throws Exception {
        place("picture", PHOTO + ".jpg", 1_000_000_000_000L);
        place("radio", "TSA_RECORD_20261202_090000.wav", 1_100_000_000_000L);
        ListView list = start();
        row(list, PHOTO);
        // every refresh of the start has had its answer, so the list is built for the last time
        Thread.sleep(1000);
        View photo = row(list, PHOTO);
        View record = row(list, "TSA_RECORD_20261202_090000");
        open(list, photo);
        open(list, record);
    }

    @Test
    public void aNoteSearchUnderAllEvidenceListsTheNotedFile() throws Exception {
        recorded(place("picture", PHOTO + ".jpg", 1_000_000_000_000L).getName(), "门店招牌");
        start();
        Ui.tap(screen.findViewById(R.id.rl_search));
        ((EditText) screen.findViewById(R.id.ed_sousou)).setText("门店招牌");
        Ui.tap(screen.findViewById(R.id.rl_sousou));
        ListView found = screen.findViewById(R.id.evidence_list);
        assertEquals("门店招牌", text(row(found, PHOTO), R.id.item_localfragment_tvbeizhu));
        assertEquals(1, found.getAdapter().getCount());
    }

    /** Writes the note in the row's 备注 editor, which shows the note it has, and confirms it. */
    private void writeNote(View row, String had, String note) {
        Ui.tap(row.findViewById(R.id.item_localfragment_rlbeizhu));
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText input = pop.findViewById(R.id.tv_message);
        assertEquals(had, input.getText().toString());
        input.setText(note);
        assertEquals(note.length() + "/30", ((TextView) pop.findViewById(R.id.tv_size)).getText().toString());
        Ui.tap(pop.findViewById(R.id.btn_right));
    }

    @Test
    public void aNoteIsKeptOnTheEvidenceAndShown() throws Exception {
        BackEnd.Evidence item = recorded(place("picture", PHOTO + ".jpg", 1_000_000_000_000L).getName(), "现场");
        ListView list = start();
        awaitNote(list, PHOTO, "现场");
        View row = row(list, PHOTO);
        open(list, row);

        writeNote(row, "现场", "合同签署现场");
        awaitNote(list, PHOTO, "合同签署现场");
        assertEquals("合同签署现场", item.remark);
    }

    @Test
    public void aNoteOnAFileTheBackEndHoldsNoEvidenceOfIsRefused() throws Exception {
        place("picture", PHOTO + ".jpg", 1_000_000_000_000L);
        BackEnd.Evidence other = recorded(place("picture", "TSA_IMG_20261130_090000.jpg", 900_000_000_000L).getName(), "现场");
        ListView list = start();
        awaitNote(list, "TSA_IMG_20261130_090000", "现场");
        View row = row(list, PHOTO);
        open(list, row);

        writeNote(row, "", "合同签署现场");
        Await.until("the refusal", () -> "云端没有该文件的证据记录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(row(list, PHOTO), R.id.item_localfragment_tvbeizhu));
        assertEquals("现场", other.remark);
    }

    @Test
    public void aFrozenAccountsAnswerAfterTheScreenIsLeftStillLogsOut() {
        account.frozen = true;
        ActivityController<EvidenceManagementActivity> left = Robolectric.buildActivity(EvidenceManagementActivity.class,
                new Intent(app, EvidenceManagementActivity.class)).setup();
        // the local page asks for the notes 100 ms after the start; the screen is left before the answer
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        left.pause().stop().destroy();

        Await.until("the log-in screen", () -> shadowOf(left.get()).peekNextStartedActivity() != null);
        assertEquals(OnceLoginActivity.class.getName(), shadowOf(left.get()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("该帐号已被冻结,请联系客服！", ShadowToast.getTextOfLatestToast());
        assertEquals("", SPUtils.get(app, "access_token", "kept"));
    }
}
