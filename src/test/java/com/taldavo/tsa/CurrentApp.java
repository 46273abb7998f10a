package com.taldavo.tsa;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * App.context is taken once, lazily, for the life of the process (App.kt: {@code by lazy}). Robolectric makes a new
 * application, with empty settings, for every test, so what the app reads through App.context (the Authorization
 * header RestManager adds, SharedPrefs.userId/isLogin, SharedPrefs.clearUser) would go to the settings of the first
 * test of the run. Tests that rely on those point App.context at the application of the running test.
 */
final class CurrentApp {
    private CurrentApp() {
    }

    static void pointAppContextAtThisTest() {
        try {
            Field delegate = App.class.getDeclaredField("context$delegate");
            delegate.setAccessible(true);
            Object lazy = delegate.get(null);
            Field value = lazy.getClass().getDeclaredField("_value");
            value.setAccessible(true);
            value.set(lazy, RuntimeEnvironment.getApplication());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
