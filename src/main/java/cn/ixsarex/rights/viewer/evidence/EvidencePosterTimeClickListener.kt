/*
 * A single shared click listener whose handler does nothing with the clicked view.
 */
package cn.ixsarex.rights.viewer.evidence

import android.view.View

internal object EvidencePosterTimeClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }

}
