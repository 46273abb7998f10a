/*
 * Passes one evidence item into EvidenceDetailsViewModel's constructor; create ignores modelClass
 * and always builds that view model.
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import cn.ixsarex.rights.sdk.models.EvidenceItem

class EvidenceDetailsFactory(private val evidenceItem: EvidenceItem) : ViewModelProvider.Factory {
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel?> create(modelClass: Class<T>): T {
    return EvidenceDetailsViewModel(evidenceItem) as T
  }
}
