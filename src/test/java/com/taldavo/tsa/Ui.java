package com.taldavo.tsa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.robolectric.Robolectric;

import cn.ixsarex.utils.SPUtils;

import standin.server.BackEnd;

/** What the account tests do as the user and as the app's log-in: start screens, tap, be logged in. */
final class Ui {
    private static long lastTap;

    private Ui() {
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the screen that the given one started last, which must be of the given type. */
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("a screen was started", next);
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** Taps the view. NoDoubleClickListener drops a tap within a second of the one before, by the real clock. */
    static void tap(View view) {
        long wait = lastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        view.performClick();
        lastTap = System.currentTimeMillis();
    }

    /** Logs the account in on the app the way its log-in leaves it: a token of the back end and the login flags. */
    static void logIn(Context app, BackEnd backEnd, BackEnd.Account account) {
        SPUtils.put(app, "access_token", backEnd.issueTokens(account)[0]);
        SPUtils.put(app, "customerId", account.id);
        SPUtils.put(app, "isLogin", true);
    }
}
