/*
 * Wraps the activity's ViewModelStore in a function, so the store is looked up on every
 * invocation.
 */
package cn.ixsarex.rights.viewer.lnvoice

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class MakeInvoiceActivityViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore {
	override fun invoke(): ViewModelStore = activity.viewModelStore
}
