package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.ixsarex.activity.CourtesyinvitationActivity;
import cn.ixsarex.activity.InvitingFriendsActivity;
import cn.ixsarex.fragment.FriendListFragment;
import cn.ixsarex.rights.viewer.main.Main2Activity;
import cn.ixsarex.utils.SPUtils;
import standin.server.BackEnd;

/** The red packet of the main screen leading to the invited friends; the Me tab's invitation page with the code. */
@RunWith(RobolectricTestRunner.class)
public class InvitationsTest {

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
        account.phone = "13800000093";
        Ui.logIn(app, backEnd, account);
    }

    @Test
    public void redPacketThenInvitedFriendsListed() {
        BackEnd.Account friend = backEnd.newAccount();
        friend.phone = "13912345678";
        friend.fields.put("invitedBy", account.id);
        friend.fields.put("invitedAt", String.valueOf(System.currentTimeMillis()));
        backEnd.newAccount().phone = "13700000000";
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));

        Dialog packet = ShadowDialog.getShownDialogs().stream()
                .filter(d -> d.findViewById(R.id.red_envlpoes_btn) != null).findFirst().get();
        packet.findViewById(R.id.red_envlpoes_btn).performClick();
        Await.until("packet opened", () -> packet.findViewById(R.id.rl_openrednvenlopes).getVisibility() == View.VISIBLE);
        assertEquals("30元时间戳红包", ((TextView) packet.findViewById(R.id.tv4)).getText().toString());
        assertEquals("3", account.fields.get("balance"));

        packet.findViewById(R.id.red_envlpoesopen_conturebtn).performClick();
        InvitingFriendsActivity invite = Ui.follow(main, InvitingFriendsActivity.class);
        Ui.tap(invite.findViewById(R.id.fragment_frendlist));
        Fragment list = invite.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof FriendListFragment).findFirst().get();
        ListView friends = list.requireView().findViewById(R.id.list_view);
        Await.until("friend listed", () -> friends.getAdapter() != null && friends.getAdapter().getCount() == 1);
        assertTrue(((TextView) list.requireView().findViewById(R.id.tv_num)).getText().toString().startsWith("1"));
        View row = friends.getAdapter().getView(0, null, friends);
        assertEquals("139****5678", ((TextView) row.findViewById(R.id.tv_phone)).getText().toString());
    }

    @Test
    public void invitationPageCarriesTheCode() {
        SPUtils.put(app, "ISTUREREMOVEREDEVENLPOES", true);
        account.inviterCode = "K7Q2";
        Main2Activity main = Ui.start(Main2Activity.class, new Intent(app, Main2Activity.class));
        Ui.tap(WalletTest.meTab(main).findViewById(R.id.courtesy_invitation));
        CourtesyinvitationActivity page = Ui.follow(main, CourtesyinvitationActivity.class);
        WebView web = page.findViewById(R.id.map);
        Await.until("page with the code", () -> (TestServer.get().baseUrl() + "rights/m/inviterActivity.html?inviterCode=K7Q2")
                .equals(shadowOf(web).getLastLoadedUrl()));
    }
}
