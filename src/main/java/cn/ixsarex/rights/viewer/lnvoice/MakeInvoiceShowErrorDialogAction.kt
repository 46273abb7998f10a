/*
 * Provides a shared single-instance callback that does nothing when run.
 */
package cn.ixsarex.rights.viewer.lnvoice

internal object MakeInvoiceShowErrorDialogAction : () -> Unit {
	override fun invoke() {
	    // Intentionally empty.
	}
}
