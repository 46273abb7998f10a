/*
 * Works like ViewModelStoreProvider without the activity constructor: every invoke asks the
 * producer for its owner's store.
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider2(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
