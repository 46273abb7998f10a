/*
 * A single shared listener for time picker changes; it keeps no state and ignores the chosen date.
 */
package cn.ixsarex.rights.viewer.evidence

import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener

import java.util.Date

internal object EvidencePosterTimeSelectListener : OnTimeSelectChangeListener {
    override fun onTimeSelectChanged(date: Date?) {
    }

}
