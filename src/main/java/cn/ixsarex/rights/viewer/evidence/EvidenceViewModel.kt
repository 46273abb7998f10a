/*
 * Tracks in-flight uploads from the shared UploadMonitor and publishes through hasUploadLiveData
 * whether any remain. The listener is registered at construction and removed in onCleared. A
 * started batch replaces the local list, each completion removes one entry, and onUploadClick
 * empties it; every change then republishes isNotEmpty().
 */
package cn.ixsarex.rights.viewer.evidence

import androidx.lifecycle.ViewModel

import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.upload.FileUploadState
import cn.ixsarex.rights.sdk.upload.UploadMonitor

class EvidenceViewModel : ViewModel() {
    private val uploadMonitor = UploadMonitor.sharedInstance()
    /**
     * Only the listener callbacks and onUploadClick change this list, and each change is followed
     * by updateUploadStates.
     */
    private val uploadStates: MutableList<FileUploadState> = mutableListOf()
    val hasUploadLiveData = TsaLiveData<Boolean>()

    private val uploadMonitorListener = object : UploadMonitor.UploadMonitorListener {
        override fun onBeginMonitoringUploads(fileUploadStates: List<FileUploadState>) {}

        override fun onUploadStarted(fileUploadStates: List<FileUploadState>) {
            uploadStates.clear()
            uploadStates.addAll(fileUploadStates)
            updateUploadStates()
        }

        override fun onUploadComplete(fileUploadState: FileUploadState, success: Boolean) {
            // Removal depends on FileUploadState equality, and the success flag is ignored, so
            // failed uploads leave the list too.
            uploadStates.remove(fileUploadState)
            updateUploadStates()
        }
    }

    init {
        uploadMonitor.subscribe(uploadMonitorListener)
    }

    private fun updateUploadStates() {
        hasUploadLiveData.value = uploadStates.isNotEmpty()
    }

    override fun onCleared() {
        uploadMonitor.unsubscribe(uploadMonitorListener)
    }

    fun onUploadClick() {
        uploadStates.clear()
        updateUploadStates()
    }
}
