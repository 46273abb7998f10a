/*
 * Keeps the download list for DownListFragment in step with DownMonitor. On creation it loads the
 * stored FileDownState list and subscribes. Start events replace the whole list, and a successful
 * completion posts that single item and then deletes it from the store.
 */
package cn.ixsarex.rights.viewer.down

import androidx.lifecycle.ViewModel
import cn.ixsarex.rights.core.livedata.TsaLiveData
import cn.ixsarex.rights.sdk.down.DownMonitor
import cn.ixsarex.rights.sdk.down.FileDownState
import cn.ixsarex.rights.sdk.rest.ApiResponse
import com.ixnoto.sdk.jackie.Jackie

/**
 * A view model for the download list.
 */
class DownListViewModel : ViewModel() {

    val fileDownStatesLiveData = TsaLiveData<ApiResponse<List<FileDownState>>>()
    val removeFileDownStateLiveData = TsaLiveData<ApiResponse<FileDownState>>()

    private val downMonitor = DownMonitor.sharedInstance()

    /**
     * A listener used to receive download transfer updates.
     */
    private val downMonitorListener = object : DownMonitor.DownMonitorListener {

        // Posts the monitor's full list, replacing the rows the fragment shows.
        override fun onUploadStarted(fileUploadStates: List<FileDownState>) {
            fileDownStatesLiveData.value = ApiResponse.success(fileUploadStates)

        }
        // Failed transfers stay listed; only successful ones are removed.
        override fun onUploadComplete(fileUploadState: FileDownState, success: Boolean) {
            if (success) {
                removeItem(fileUploadState)
            }
        }

        override fun onBeginMonitoringUploads(fileUploadStates: List<FileDownState>) {
        }

    }

    init {
        // The stored list is posted before subscribing, so the first value comes from the store
        // rather than from a monitor event.
        val list = Jackie.chan().getList<FileDownState>(DownMonitor.DOWN_MONITOR_JACKIE_OBSERVER_ID)
        fileDownStatesLiveData.value = ApiResponse.success(list)
        downMonitor.subscribe(downMonitorListener)
    }

    /**
     * Removes the item from the view following a successful completion.
     * @param fileUploadState The FileDownState associated with the item.
     */
    private fun removeItem(fileUploadState: FileDownState) {

        removeFileDownStateLiveData.value = ApiResponse.success(fileUploadState)

        Jackie.chan().remove(fileUploadState)
    }

    override fun onCleared() {
        // Ends the subscription made in init.
        downMonitor.unsubscribe(downMonitorListener)
    }
}
