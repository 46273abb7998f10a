/*
 * Wraps the activity's ViewModel store as a zero-argument function.
 */
package cn.ixsarex.rights.viewer.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

class ActivityViewModelStore2(private val activity: ComponentActivity) :
    Function0<ViewModelStore> {
    /**
     * Fetches the store on each call rather than holding it.
     */
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
