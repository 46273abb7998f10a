/*
 * Exposes the activity's ViewModel store through a zero-argument function.
 */
package cn.ixsarex.rights.viewer.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore4(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    /**
     * The store is looked up at call time, not stored.
     */
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
