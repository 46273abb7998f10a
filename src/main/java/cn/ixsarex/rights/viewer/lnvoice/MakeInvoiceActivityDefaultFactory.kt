/*
 * Supplies the activity's default ViewModel factory as a no-argument function, reading it from the
 * activity each time it is invoked.
 */
package cn.ixsarex.rights.viewer.lnvoice

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

internal class MakeInvoiceActivityDefaultFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
	override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
