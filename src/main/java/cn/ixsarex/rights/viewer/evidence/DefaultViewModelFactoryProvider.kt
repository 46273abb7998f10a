/*
 * Supplies the activity's default ViewModel factory as a no-argument function, reading it from the
 * activity on each call.
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

class DefaultViewModelFactoryProvider(private val activity: ComponentActivity) :
    Function0<ViewModelProvider.Factory> {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
