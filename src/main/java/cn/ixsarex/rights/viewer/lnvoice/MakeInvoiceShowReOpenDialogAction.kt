/*
 * Dialog callback that requests reopening of an invoice application: it adds the activity's
 * invoice id to the shared queryMap, then sends the reopen request through the view model if the
 * network is up, or shows an error toast otherwise.
 */
package cn.ixsarex.rights.viewer.lnvoice

import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.ToastUtil

internal class MakeInvoiceShowReOpenDialogAction(private val fragment: TsaAlertDialogFragment, private val activity: MakeInvoiceActivity) : () -> Unit {
	override fun invoke() {
        val invoiceId = activity.invoiceId
        // The applyId is written only for a non-null id; with a null id the map is sent as it
        // already stands.
        if (invoiceId != null) {
            activity.queryMap.put("applyId", invoiceId)
        }
        if (NetWorkUtil.isNetworkConnected(fragment.context)) {
            activity.showWaitDialog(fragment.context, "网络请求中")
            activity.viewModel.getApplyReopen(activity.queryMap)
        } else {
            ToastUtil.ShowDialog("网络异常,请稍后重试!")
        }
	}
}
