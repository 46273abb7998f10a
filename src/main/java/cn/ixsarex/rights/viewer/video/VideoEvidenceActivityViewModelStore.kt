/*
 * Each invocation returns the given activity's ViewModelStore, so ViewModels resolved through it
 * live as long as that activity.
 */
package cn.ixsarex.rights.viewer.video

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * 提供 Activity 的 ViewModelStore
 */
class VideoEvidenceActivityViewModelStore(private val activity: ComponentActivity) : () -> ViewModelStore{
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
