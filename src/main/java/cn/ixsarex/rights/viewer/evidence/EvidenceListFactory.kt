/*
 * Ignores modelClass and always returns an EvidenceListViewModel built with the isSearchModel
 * flag.
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class EvidenceListFactory(private val isSearchModel: Boolean): ViewModelProvider.Factory  {

    override fun <T : ViewModel?> create(modelClass: Class<T>): T {
        return EvidenceListViewModel(isSearchModel) as T
    }
}
