package com.taldavo.tsa;

/**
 * The legacy client's receiver flag, which the first commit lacks: LoginActivity clears it when the user gives up
 * logging in. No other part of the legacy client that is left reads or sets it.
 */
public class BroadcastReceiver {
    public static boolean flag = false;
}
