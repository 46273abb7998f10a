/*
 * Supplies a ViewModelStore by calling the owner producer on every invoke and reading that owner's
 * store, so the owner is looked up only when needed.
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

internal class ViewModelStoreProvider(
    private val ownerProducer: () -> ViewModelStoreOwner,
) : () -> ViewModelStore {

    /**
     * Wraps a fixed activity as the owner producer.
     */
    constructor(activity: ComponentActivity) : this({ activity })

    override fun invoke(): ViewModelStore = ownerProducer().viewModelStore
}
