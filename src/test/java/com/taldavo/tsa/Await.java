package com.taldavo.tsa;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/**
 * Idles the main looper until a condition holds. OkGo and Retrofit answer on the main thread after a real
 * socket round trip to the stand-in back end, so a test waits for the answer by letting the looper run.
 */
final class Await {
    private static final long TIMEOUT_MS = 30_000;

    private Await() {
    }

    /** Idles the main looper until {@code condition} holds; fails with {@code what} after thirty seconds. */
    static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for: " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError("interrupted waiting for: " + what);
            }
        }
    }
}
