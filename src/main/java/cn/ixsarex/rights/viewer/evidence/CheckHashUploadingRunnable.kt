/*
 * Runs on the main handler after CheckHashAction posts it: it sets the fragment's upload label to
 * the uploading text and calls changeAlpha(true).
 */
package cn.ixsarex.rights.viewer.evidence

import android.widget.TextView

import com.taldavo.tsa.R

internal class CheckHashUploadingRunnable(
    private val outer: CheckHashAction,
) : Runnable {
    override fun run() {
        // With no view or no such label, the text change is skipped, but changeAlpha still runs.
        outer.evidenceFragment.view?.findViewById<TextView?>(R.id.tv_upload)?.text = outer.evidenceFragment.resources.getString(
            R.string.uploading
        )
        outer.evidenceFragment.changeAlpha(true)
    }
}
