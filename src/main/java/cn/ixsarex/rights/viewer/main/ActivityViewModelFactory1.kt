/*
 * Wraps the activity's default ViewModel factory as a zero-argument function.
 */
package cn.ixsarex.rights.viewer.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory1(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    /**
     * Reads the factory at call time, not when constructed.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
