/*
 * Tracks the state of evidence file uploads in one shared, lazily built instance and relays each
 * change to subscribed listeners through the jackie channel. The upload code first calls
 * notifyUploadStarted or notifyUploadState, which builds a FileUploadState, stores it under the
 * evidence id and appends it to the channel. After that, the progress, pause, restart, id and
 * completion calls look up that stored state, change it and push updates. Each subscriber is
 * wrapped in a ListObserver that turns list appends and removals into listener callbacks.
 */
package cn.ixsarex.rights.sdk.upload

import android.net.Uri
import android.util.Log

import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.rights.sdk.utils.TsaUtils

import com.ixnoto.sdk.jackie.Jackie
import com.ixnoto.sdk.jackie.ListObserver

/**
 * The private constructor means sharedInstance() is the only way to get an instance, so every
 * caller shares the same uploads and listener maps.
 */
class UploadMonitor private constructor() {
    private var jackie: Jackie = Jackie.chan()
    /**
     * Holds the observer made for each listener, so unsubscribe can hand jackie the same object
     * that subscribe registered.
     */
    private val listeners: MutableMap<UploadMonitorListener, ListObserver<FileUploadState>> =
        LinkedHashMap()
    /**
     * Records the observer id in force when each listener subscribed. The id depends on the
     * current user id, so unsubscribe uses this stored value to leave the channel it actually
     * joined.
     */
    private val subscribedIds: MutableMap<UploadMonitorListener, String> = LinkedHashMap()
    /**
     * Maps evidence id to its upload state. Every notify method except notifyUploadItemState
     * throws a RuntimeException when its id is missing here.
     */
    private val uploads: MutableMap<String, FileUploadState> = LinkedHashMap()

    interface UploadMonitorListener {
        fun onUploadStarted(fileUploadStates: List<FileUploadState>)
        fun onUploadComplete(
            fileUploadState: FileUploadState,
            success: Boolean
        )

        fun onBeginMonitoringUploads(fileUploadStates: List<FileUploadState>)
    }

    /**
     * Adapts a listener to the list callbacks. Appends report the whole current list, not just the
     * new items, and removals report each removed item on its own.
     */
    private fun toListObserver(uploadMonitorListener: UploadMonitorListener): ListObserver<FileUploadState> {
        return object : ListObserver<FileUploadState>() {
            override fun onItemsAppended(
                itemList: MutableList<FileUploadState>,
                appendedItems: List<FileUploadState>
            ) {
                uploadMonitorListener.onUploadStarted(itemList)
            }

            override fun onItemsRemoved(
                itemList: MutableList<FileUploadState>,
                removedItems: List<FileUploadState>
            ) {
                for (item in removedItems) {
                    // The removed item counts as a success only when its state is COMPLETED. In
                    // this file only successful completions remove items, so this path reports
                    // success.
                    val uploadSucceeded =
                        item.uploadState == FileUploadState.UploadState.COMPLETED
                    uploadMonitorListener.onUploadComplete(item, uploadSucceeded)
                }
            }

            override fun onNext(
                itemList: MutableList<FileUploadState>,
                appendedItems: List<FileUploadState>,
                removedItems: List<FileUploadState>
            ) {
                uploadMonitorListener.onBeginMonitoringUploads(itemList)
            }
        }
    }


    /**
     * Throttles to one recalculation per 200 ms window. For example, a fresh state gets its
     * timestamp 1000 on the first call and nothing is pushed. A call at 1150 is skipped because
     * 150 ≤ 200. A call at 1300 with 5000 of 20000 bytes computes the speed over 300 ms and 5000
     * bytes, sets progress to 25 and pushes the update.
     */
    fun notifyProgressUpdate(evidenceItem: EvidenceItem, currentSize: Long, totalSize: Long) {
        Log.e("上传", "上传进度${currentSize}-----${totalSize}${evidenceItem.evidenceFileName}")
        val upload = uploads[evidenceItem.id]
        if (upload != null) {
            Log.e("上传", "上传进度${upload.uploadState}")
            val currentTimeMillis = System.currentTimeMillis()
            val differenceTime: Long = currentTimeMillis - upload.currentTimeMillis
            // When currentTimeMillis is 0, the short-circuit skips the difference check, so the
            // first report only sets the starting timestamp.
            if (upload.currentTimeMillis == 0L || differenceTime <= 200) {
                // The timestamp is set only when no size has been recorded yet. A state whose time
                // was reset to 0 after a success but which still holds a size stays in this branch
                // and pushes nothing.
                if (upload.currentSize == 0L && upload.currentTimeMillis == 0L) {
                    upload.currentTimeMillis = currentTimeMillis
                }
            } else {
                upload.uploadSpeed =
                    TsaUtils.getSpeed(differenceTime, currentSize - upload.currentSize)
                upload.currentTimeMillis = currentTimeMillis
                // Integer division rounds down, so 199 of 200 bytes gives 99, not 100.
                upload.progress = (currentSize * 100 / totalSize).toInt()
                upload.currentSize = currentSize
                upload.totalSize = totalSize
                jackie.update(upload)
            }
        } else {
            throw RuntimeException(
                java.lang.String.format(
                    "Unable to notify upload progress on unknown evidence (id=%s, title=%s). Did you forget to call notifyUploadStarted?",
                    evidenceItem.id, evidenceItem.evidenceFileName
                )
            )
        }
    }

    /**
     * A success sets uploadOss to 1 and a failure sets it to 2. Both updates are pushed before the
     * removal, so observers see the final state of the item as it leaves the list.
     */
    fun notifyUploadComplete(evidenceItem: EvidenceItem, success: Boolean, silent: Boolean) {
        val upload = uploads[evidenceItem.id]
        if (upload != null) {
            evidenceItem.uploadOss = if (success) 1 else 2
            upload.uploadState = if (success) FileUploadState.UploadState.COMPLETED else FileUploadState.UploadState.FAILED
            upload.silent = silent
            upload.uploadSpeed = ""
            if (success) {
                // Resetting the timestamp makes the next progress cycle for this state start from
                // the initial branch again.
                upload.currentTimeMillis = 0
            }
            jackie.update(evidenceItem)
            jackie.update(upload)
            // Only successful uploads leave the observed list. Failed ones stay in it with state
            // FAILED and can later be moved back with notifyUploadReStart.
            if (success) {
                jackie.remove(UPLOAD_MONITOR_JACKIE_OBSERVER_ID, listOf(upload))
            }
        } else {
            throw RuntimeException(
                java.lang.String.format(
                    "Unable to notify upload %s on unknown evidence id=%s, title=%s. Did you forget to call notifyUploadStarted?",
                    if (success) "success" else "failure",
                    evidenceItem.id,
                    evidenceItem.evidenceFileName
                )
            )
        }
    }

    /**
     * Stores the id on the evidence item before the lookup, so the item keeps the id even when the
     * lookup fails and the method throws.
     */
    fun notifyUploadId(evidenceItem: EvidenceItem, id: String) {
        evidenceItem.uploadId = id
        val upload = uploads[evidenceItem.id]
        if (upload != null) {
            jackie.update(upload)
            jackie.update(evidenceItem)
        } else {
            throw RuntimeException(
                java.lang.String.format(
                    "Unable to notify upload progress on unknown evidence (id=%s, title=%s). Did you forget to call notifyUploadReStart?",
                    evidenceItem.id,
                    evidenceItem.evidenceFileName
                )
            )
        }
    }

    /**
     * Touches only the evidence item and its uploadOss, so unlike the other notify methods it
     * works without a stored upload state.
     */
    fun notifyUploadItemState(evidenceItem: EvidenceItem) {
        evidenceItem.uploadOss = 0
        jackie.update(evidenceItem)
    }

    /**
     * Pausing sets uploadOss to 3, and notifyUploadReStart sets it back to 2 with state UPLOADING.
     */
    fun notifyUploadPause(evidenceItem: EvidenceItem) {
        evidenceItem.uploadOss = 3
        val upload = uploads[evidenceItem.id]
        if (upload != null) {
            upload.uploadState = FileUploadState.UploadState.PAUSE
            jackie.update(upload)
            jackie.update(evidenceItem)
        } else {
            throw RuntimeException(
                java.lang.String.format(
                    "Unable to notify upload progress on unknown evidence (id=%s, title=%s). Did you forget to call notifyUploadPause?",
                    evidenceItem.id,
                    evidenceItem.evidenceFileName
                )
            )
        }
    }

    fun notifyUploadReStart(evidenceItem: EvidenceItem) {
        evidenceItem.uploadOss = 2
        val upload = uploads[evidenceItem.id]
        if (upload != null) {
            upload.uploadState = FileUploadState.UploadState.UPLOADING
            jackie.update(upload)
            jackie.update(evidenceItem)
        } else {
            throw RuntimeException(
                java.lang.String.format(
                    "Unable to notify upload progress on unknown evidence (id=%s, title=%s). Did you forget to call notifyUploadReStart?",
                    evidenceItem.id,
                    evidenceItem.evidenceFileName
                )
            )
        }
    }

    /**
     * Must run before the other notify calls for this evidence, because they look the state up by
     * evidence id. Calling it again for the same id replaces the stored state with a fresh one at
     * zero progress.
     */
    fun notifyUploadStarted(evidenceItem: EvidenceItem, evidenceUri: Uri?, silent: Boolean) {
        evidenceItem.uploadOss = 2
        val fileUploadState = FileUploadState(evidenceItem = evidenceItem, evidenceUri = evidenceUri)
        fileUploadState.silent = silent
        uploads[evidenceItem.id] = fileUploadState
        jackie.update(evidenceItem)
        jackie.append(UPLOAD_MONITOR_JACKIE_OBSERVER_ID, listOf(fileUploadState))
    }

    /**
     * Registers the upload like notifyUploadStarted but in state WAIT. Listeners receive the same
     * append callback for both methods.
     */
    fun notifyUploadState(evidenceItem: EvidenceItem, evidenceUri: Uri?, silent: Boolean) {
        evidenceItem.uploadOss = 2
        val fileUploadState = FileUploadState(evidenceItem = evidenceItem, evidenceUri = evidenceUri)
        fileUploadState.silent = silent
        fileUploadState.uploadState = FileUploadState.UploadState.WAIT
        uploads[evidenceItem.id] = fileUploadState
        jackie.update(evidenceItem)
        jackie.append(UPLOAD_MONITOR_JACKIE_OBSERVER_ID, listOf(fileUploadState))
    }

    fun subscribe(uploadMonitorListener: UploadMonitorListener) {
        val fileUploadStateListObserver = toListObserver(uploadMonitorListener)
        listeners[uploadMonitorListener] = fileUploadStateListObserver
        val observerId = UPLOAD_MONITOR_JACKIE_OBSERVER_ID
        subscribedIds[uploadMonitorListener] = observerId
        jackie.subscribe(fileUploadStateListObserver).to(observerId)
    }

    fun unsubscribe(uploadMonitorListener: UploadMonitorListener?) {
        val fileUploadStateListObserver = listeners[uploadMonitorListener]
        // Falls back to the current user's observer id when the listener has no recorded
        // subscription.
        val observerId = subscribedIds.remove(uploadMonitorListener) ?: UPLOAD_MONITOR_JACKIE_OBSERVER_ID
        jackie.unsubscribe(fileUploadStateListObserver).from(observerId)
        listeners.remove(uploadMonitorListener)
    }

    companion object {
        @JvmStatic
        fun sharedInstance(): UploadMonitor {
            return instance
        }
        private val instance: UploadMonitor by lazy {
            UploadMonitor()
        }

        /**
         * return the observer ID for our jackie CRUD operations
         */
        val UPLOAD_MONITOR_JACKIE_OBSERVER_ID: String
            get() = UploadMonitor::class.java.name + ".UPLOAD_MONITOR." + SharedPrefs.sharedInstance.userId
    }
}
