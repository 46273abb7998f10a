/*
 * Receives each Intent that DeepLinkHelper hands over to be launched.
 */
package cn.ixsarex.rights.sdk.utils

import android.content.Intent

interface DeepLinkListener {
    fun launchActivityWithIntent(intent: Intent)
}
