/*
 * Each invocation returns the given activity's default ViewModelProvider.Factory, in the function
 * type that lazy ViewModel lookups expect.
 */
package cn.ixsarex.rights.viewer.video

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * 提供 Activity 默认的 ViewModelProvider.Factory
 */
class VideoEvidenceActivityDefaultFactory(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
