/*
 * Dialog callback that checks connectivity with the fragment's context: when connected it shows a
 * wait dialog and asks the activity's view model to make the invoice from the activity's queryMap;
 * otherwise it shows a network-error toast.
 */
package cn.ixsarex.rights.viewer.lnvoice

import cn.ixsarex.rights.sdk.utils.MakeInfoAlertDialogFragment
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.ToastUtil

internal class MakeInvoiceShowDialogAction1(private val fragment: MakeInfoAlertDialogFragment, private val activity: MakeInvoiceActivity) : () -> Unit {
	override fun invoke() {
        if (NetWorkUtil.isNetworkConnected(fragment.context)) {
            activity.showWaitDialog(fragment.context, "网络请求中")
            activity.viewModel.getMakeInvoice(activity.queryMap)
        } else {
            ToastUtil.ShowDialog("网络异常,请稍后重试!")
        }
	}
}
