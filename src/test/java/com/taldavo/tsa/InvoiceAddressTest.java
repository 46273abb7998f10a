package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.ixsarex.rights.viewer.lnvoice.ReceivinginformationsActivity;
import cn.ixsarex.utils.SPUtils;

/** The older recipient screen (ReceivinginformationsActivity), started by its startActivity(context) intent. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceAddressTest {

    @Rule
    public final AppRule appRule = new AppRule();

    private final Context app = RuntimeEnvironment.getApplication();

    static ReceivinginformationsActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ReceivinginformationsActivity.startActivity(caller);
        return Ui.follow(caller, ReceivinginformationsActivity.class);
    }

    static TextView region(Activity screen) {
        return screen.findViewById(R.id.receiving_information_recipient_address_qu_text);
    }

    static void lists(View view, List<ListView> found) {
        if (view instanceof ListView) {
            found.add((ListView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                lists(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Taps the row of the list that shows the text. */
    static void choose(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                return;
            }
        }
        throw new AssertionError(text + " not offered");
    }

    static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void pickedRegionIsShownAndSavedWithTheAddress() {
        ReceivinginformationsActivity screen = open();
        Await.until("regions read", () -> "请选择省/市/区".contentEquals(String.valueOf(region(screen).getHint())));
        Ui.tap(region(screen));
        Dialog picker = ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        List<ListView> levels = new ArrayList<>();
        lists(picker.getWindow().getDecorView(), levels);
        assertEquals(3, levels.size());
        choose(levels.get(0), "广东省");
        assertEquals(2, levels.get(1).getAdapter().getCount());
        choose(levels.get(1), "深圳市");
        choose(levels.get(2), "南山区");
        View confirm = withText(picker.getWindow().getDecorView(), "确定");
        assertNotNull(confirm);
        Ui.tap(confirm);
        assertEquals("广东省-深圳市-南山区", region(screen).getText().toString());

        AuthenticationTest.type(screen, R.id.receiving_information_recipient_address_value, "科技园路1号");
        AuthenticationTest.type(screen, R.id.receiving_information_recipient_name_value, "李四");
        AuthenticationTest.type(screen, R.id.receiving_information_recipient_phone_value, "13800000051");
        Ui.tap(screen.findViewById(R.id.content_receiving_information_confirmation_button));
        assertTrue(screen.isFinishing());
        assertEquals("广东省", SPUtils.get(app, app.getString(R.string.province), ""));
        assertEquals("深圳市", SPUtils.get(app, app.getString(R.string.city), ""));
        assertEquals("南山区", SPUtils.get(app, app.getString(R.string.district), ""));
        assertEquals("科技园路1号", SPUtils.get(app, app.getString(R.string.recipient_address), ""));
        assertEquals("李四", SPUtils.get(app, app.getString(R.string.recipient_name), ""));

        // opened again, it shows what was saved
        ReceivinginformationsActivity again = open();
        Await.until("saved region shown", () -> "广东省-深圳市-南山区".equals(region(again).getText().toString()));
        assertEquals("13800000051", AuthenticationTest.text(again, R.id.receiving_information_recipient_phone_value));

        // confirmed again with only the name changed, it keeps the saved region
        AuthenticationTest.type(again, R.id.receiving_information_recipient_name_value, "王五");
        Ui.tap(again.findViewById(R.id.content_receiving_information_confirmation_button));
        assertEquals("王五", SPUtils.get(app, app.getString(R.string.recipient_name), ""));
        assertEquals("广东省", SPUtils.get(app, app.getString(R.string.province), ""));
        assertEquals("南山区", SPUtils.get(app, app.getString(R.string.district), ""));
    }
}
