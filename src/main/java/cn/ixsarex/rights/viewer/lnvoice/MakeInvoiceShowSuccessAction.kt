/*
 * On confirmation, posts a LoginSuccessdEvent carrying the refresh message string on the default
 * EventBus and then finishes the activity, in that order.
 */
package cn.ixsarex.rights.viewer.lnvoice

import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.rights.sdk.utils.ReopenAlertDialogFragment

import com.taldavo.tsa.R

import de.greenrobot.event.EventBus

internal class MakeInvoiceShowSuccessAction(private val fragment: ReopenAlertDialogFragment, private val activity: MakeInvoiceActivity) : () -> Unit {
	override fun invoke() {
	    EventBus.getDefault().post(LoginSuccessdEvent(fragment.resources.getString(R.string.refresh_message)))
	    activity.finish()
	}
}
