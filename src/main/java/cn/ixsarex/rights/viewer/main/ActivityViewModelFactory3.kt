/*
 * Exposes the activity's default ViewModel factory through a zero-argument function, fetched anew
 * on each call.
 */
package cn.ixsarex.rights.viewer.main

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class ActivityViewModelFactory3(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    /**
     * No caching, so each call returns the activity's current default factory.
     */
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
