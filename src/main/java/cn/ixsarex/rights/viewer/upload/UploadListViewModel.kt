/*
 * Connects the shared UploadMonitor to the list screen through two LiveData values. On
 * construction it loads the upload states stored under the monitor's observer id, publishes them,
 * and subscribes. onCleared unsubscribes the same listener. Started uploads replace the published
 * list, and each successful completion is published on its own and deleted from Jackie.
 */
package cn.ixsarex.rights.viewer.upload

import androidx.lifecycle.ViewModel
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.upload.FileUploadState
import cn.ixsarex.rights.sdk.upload.UploadMonitor
import com.ixnoto.sdk.jackie.Jackie

class UploadListViewModel : ViewModel() {

    /**
     * The full list of tracked uploads. It is set once in init and again each time the monitor
     * reports started uploads.
     */
    private val fileUploadStatesLiveData: TsaLiveData<ApiResponse<List<FileUploadState>>> = TsaLiveData()

    override fun onCleared() {
        uploadMonitor.unsubscribe(uploadMonitorListener)
    }

    /**
     * Carries one upload that finished successfully, for the screen to drop.
     */
    private val removeFileUploadStateLiveData: TsaLiveData<ApiResponse<FileUploadState>> = TsaLiveData()

    private val uploadMonitor = UploadMonitor.sharedInstance()
    /**
     * Declared above init so it is already set when subscribe runs, because Kotlin runs property
     * initialisers and init blocks in source order.
     */
    private val uploadMonitorListener = object : UploadMonitor.UploadMonitorListener {
        override fun onBeginMonitoringUploads(fileUploadStates: List<FileUploadState>) {
        }

        // Failed uploads stay in the list, and only successful ones are removed.
        override fun onUploadComplete(fileUploadState: FileUploadState, success: Boolean) {
            if (success) {
                removeItem(fileUploadState)
            }
        }

        override fun onUploadStarted(fileUploadStates: List<FileUploadState>) {
            getFileUploadStatesLiveData().setValue(ApiResponse.success(fileUploadStates))
        }

    }

    init {
        val list = Jackie.chan().getList<FileUploadState>(UploadMonitor.UPLOAD_MONITOR_JACKIE_OBSERVER_ID)
        fileUploadStatesLiveData.setValue(ApiResponse.success(list))
        uploadMonitor.subscribe(uploadMonitorListener)
    }

    private fun removeItem(fileUploadState: FileUploadState) {
        removeFileUploadStateLiveData.setValue(ApiResponse.success(fileUploadState))
        Jackie.chan().remove(fileUploadState)
    }

    fun getFileUploadStatesLiveData(): TsaLiveData<ApiResponse<List<FileUploadState>>> {
        return fileUploadStatesLiveData
    }

    fun getRemoveFileUploadStateLiveData(): TsaLiveData<ApiResponse<FileUploadState>> {
        return removeFileUploadStateLiveData
    }
}
