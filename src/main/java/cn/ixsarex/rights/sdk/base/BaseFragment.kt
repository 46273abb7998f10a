package cn.ixsarex.rights.sdk.base

import android.content.Context
import androidx.fragment.app.Fragment
import cn.ixsarex.view.LoadingAlertDialog

open class BaseFragment : Fragment() {

    private var dialog: LoadingAlertDialog? = null

    fun showWaitDialog(context: Context, text: String) {
        // Any dialog still showing is dismissed before a new one replaces the field, so
        // dismissWaitDialog always acts on the only one on screen.
        dismissWaitDialog()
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
