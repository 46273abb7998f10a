package cn.ixsarex.rights.sdk.base

import android.content.Context
import androidx.fragment.app.Fragment
import cn.ixsarex.view.LoadingAlertDialog

open class BaseFragment : Fragment() {

    private var dialog: LoadingAlertDialog? = null

    fun showWaitDialog(context: Context, text: String) {
        // A new dialog replaces the field on every call, so dismissWaitDialog only ever acts on
        // the most recently shown one.
        dialog = LoadingAlertDialog(context, text)
        if (dialog == null || !dialog!!.dialogshowing()) {
            dialog?.show()
        }
    }

    fun dismissWaitDialog() {
        if (dialog != null && dialog!!.dialogshowing()) {
            dialog?.dialogdimss()
        }
    }
}
