/*
 * Click action that opens the system wireless settings screen from the dialog fragment.
 */
package cn.ixsarex.rights.viewer.main

import android.content.Intent
import android.provider.Settings

import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment

internal class CheckNetWorkAction(private val fragment: TsaAlertDialogFragment) :

    () -> Unit {
    override fun invoke() {
        // The settings intent is implicit, so it needs no context and the fragment launches it
        // directly.
        fragment.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
    }
}
