/*
 * Tracks the download state of evidence items and passes it to listeners. notifyUploadStarted must
 * run first for an item. It creates the FileDownState stored in uploads under the evidence id and
 * appends it to the current user's list. notifyDownComplete, notifyDownFailed, notifyDownReStart
 * and notifyProgressUpdate throw RuntimeException when that entry is missing. Each notify call
 * changes the shared state and the item's downOss code, then hands both to jackie.update.
 * Listeners register through subscribe, which wraps each one in a ListObserver.
 */
package cn.ixsarex.rights.sdk.down

import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.utils.SharedPrefs
import cn.ixsarex.rights.sdk.utils.TsaUtils
import com.ixnoto.sdk.jackie.Jackie
import com.ixnoto.sdk.jackie.ListObserver

class DownMonitor private constructor() {
    val TAG = "DownMonitor"
    private val jackie: Jackie = Jackie.chan()

    companion object {
        @JvmStatic
        fun sharedInstance(): DownMonitor {
            return sharedInstance
        }

        // Built on the first sharedInstance() call. Kotlin's default lazy mode is synchronized, so
        // concurrent first calls still share one instance.
        private val sharedInstance by lazy {
            DownMonitor()
        }

        // The id is rebuilt from the current userId on every read. Each user gets their own list,
        // and unsubscribe uses the id that was current when the listener subscribed.
        val DOWN_MONITOR_JACKIE_OBSERVER_ID: String
            get() = DownMonitor::class.java.name + ".DOWN_MONITOR." + SharedPrefs.sharedInstance.userId
    }


    /**
     * Keeps the exact observer object made for each listener, so unsubscribe can pass that same
     * object back to jackie.
     */
    private val listeners = mutableMapOf<DownMonitorListener, ListObserver<FileDownState>>()

    private val subscribedIds = mutableMapOf<DownMonitorListener, String>()

    /**
     * Only notifyUploadStarted adds entries and nothing here removes them. A finished item's state
     * stays, and a second start for the same id replaces it.
     */
    private val uploads = mutableMapOf<String, FileDownState>()


    /**
     * On success, downOss becomes 1 and the state COMPLETED. On failure, downOss becomes 4 and the
     * state FAILED.
     */
    fun notifyDownComplete(evidenceItem: EvidenceItem, success: Boolean, silent: Boolean) {
        val state = uploads[evidenceItem.id]
                ?: throw RuntimeException(
                        String.format(
                                "Unable to notify upload %s on unknown evidence id=%s, title=%s. Did you forget to call notifyUploadStarted?",
                                if (success) "success" else "failure",
                                evidenceItem.id,
                                evidenceItem.evidenceFileName
                        )
                )


        evidenceItem.downOss = if (success) 1 else 4
        state.downState = if (success) FileDownState.DownState.COMPLETED else FileDownState.DownState.FAILED
        state.silent = silent
        state.uploadSpeed = ""//下载完成
        if (success) {
            state.currentTimeMillis = 0//下载时间清空
        }
        // The item is updated before its state. Both are updated before removal, so listeners see
        // the final values.
        jackie.update(evidenceItem)
        jackie.update(state)

        // Only a successful state leaves the list, which reaches listeners as
        // onUploadComplete(state, true). A failed one stays in the list.
        if (success) {
            jackie.remove(
                    DOWN_MONITOR_JACKIE_OBSERVER_ID,
                    listOf(state)
            )
        }
    }


    /**
     * Marks the item failed whatever success is, since that flag only picks a word in the error
     * message. Unlike notifyDownComplete it never removes the state and keeps currentTimeMillis.
     */
    fun notifyDownFailed(evidenceItem: EvidenceItem, success: Boolean, silent: Boolean) {
        val state = uploads[evidenceItem.id]
                ?: throw RuntimeException(
                        String.format(
                                "Unable to notify upload %s on unknown evidence id=%s, title=%s. Did you forget to call notifyUploadStarted?",
                                if (success) "success" else "failure",
                                evidenceItem.id,
                                evidenceItem.evidenceFileName
                        )
                )


        evidenceItem.downOss = 4
        state.downState = FileDownState.DownState.FAILED
        state.silent = silent
        state.uploadSpeed = ""
        jackie.update(evidenceItem)
        jackie.update(state)
    }

    /**
     * downOss is set before the lookup, so an unknown id leaves the item changed but not pushed.
     * Progress, sizes and timestamp are not reset.
     */
    fun notifyDownReStart(evidenceItem: EvidenceItem) {
        evidenceItem.downOss = 4
        val state = uploads[evidenceItem.id]
                ?: throw RuntimeException(
                        String.format(
                                "Unable to notify upload progress on unknown evidence (id=%s, title=%s). Did you forget to call notifyUploadReStart?",
                                evidenceItem.id,
                                evidenceItem.evidenceFileName
                        )
                )



        state.downState = FileDownState.DownState.DOWNING
        jackie.update(state)
        jackie.update(evidenceItem)

    }


    /**
     * totalSize must be nonzero, or the integer division throws ArithmeticException.
     */
    fun notifyProgressUpdate(evidenceItem: EvidenceItem, currentSize: Long, totalSize: Long) {
        val state = uploads[evidenceItem.id]
                ?: throw RuntimeException(
                        String.format(
                                "Unable to notify upload progress on unknown evidence (id=%s, title=%s). Did you forget to call notifyUploadStarted?",
                                evidenceItem.id,
                                evidenceItem.evidenceFileName
                        )
                )

        val currentTime = System.currentTimeMillis()
        val timeLong = currentTime - state.currentTimeMillis
        // Throttles updates to at most one per 200 ms. A call 150 ms after the last recorded time
        // changes nothing.
        if (state.currentTimeMillis != 0L && timeLong > 200) {
            // For example, with a last time of 1000 and a now of 1300, timeLong is 300 and the
            // speed comes from 300 ms and the bytes added since the last update.
            state.uploadSpeed =
                    TsaUtils.getSpeed(timeLong, currentSize - state.currentSize)
            state.currentTimeMillis = currentTime
            // For example, 512 of 2048 gives 512*100/2048 = 25.
            state.progress = (currentSize * 100 / totalSize).toInt()
            state.currentSize = currentSize
            state.totalSize = totalSize
            jackie.update(state)
        } else {//首次回调时记录开始时间
            // Only a fresh state, with no size and no time yet, gets a start time here. Later
            // calls inside the 200 ms window are dropped.
            if (state.currentSize == 0L && state.currentTimeMillis == 0L) {
                state.currentTimeMillis = currentTime
            }
        }


    }

    /**
     * No uploads lookup is made, so this works for items never started. It only resets downOss to
     * 0.
     */
    fun notifyUploadItemState(evidenceItem: EvidenceItem) {
        evidenceItem.downOss = 0
        jackie.update(evidenceItem)

    }


    fun notifyUploadStarted(evidenceItem: EvidenceItem, silent: Boolean) {
        evidenceItem.downOss = 4     //存证下载的时候，状态是4
        val state = FileDownState(evidenceItem = evidenceItem)
        state.silent = silent
        // Must come before append, so later notify calls find the state that listeners receive.
        uploads[evidenceItem.id] = state

        jackie.update(evidenceItem)


        jackie.append(
                DOWN_MONITOR_JACKIE_OBSERVER_ID,
                listOf(state)
        )

    }


    fun subscribe(
            uploadMonitorListener: DownMonitorListener
    ) {
        val observer = uploadMonitorListener.toListObserver()
        listeners[uploadMonitorListener] = observer
        // Read once and stored, so unsubscribe can detach from this user's list even after the
        // userId changes.
        val observerId = DOWN_MONITOR_JACKIE_OBSERVER_ID
        subscribedIds[uploadMonitorListener] = observerId
        jackie.subscribe(observer).to(
                observerId
        )
    }

    fun unsubscribe(
            uploadMonitorListener: DownMonitorListener?
    ) {
        val observer = listeners[uploadMonitorListener]
        // A listener that never subscribed has no stored id and no observer, so the current user's
        // id is used with a null observer.
        val observerId = subscribedIds.remove(uploadMonitorListener) ?: DOWN_MONITOR_JACKIE_OBSERVER_ID

        jackie.unsubscribe(
                observer
        ).from(
                observerId
        )

        listeners.remove(uploadMonitorListener)
    }


    /**
     * Maps list events onto the listener. Appends pass the whole list to onUploadStarted, and
     * removals give one onUploadComplete per removed state.
     */
    private fun DownMonitorListener.toListObserver() = object : ListObserver<FileDownState>() {
        override fun onItemsAppended(
                itemList: MutableList<FileDownState>,
                appendedItems: MutableList<FileDownState>
        ) {
            this@toListObserver.onUploadStarted(itemList)
        }

        override fun onItemsRemoved(
                itemList: MutableList<FileDownState>,
                removedItems: MutableList<FileDownState>
        ) {
            removedItems.forEach {
                // In the shown code, removal only follows a successful completion, so success is
                // true here.
                val success = it.downState == FileDownState.DownState.COMPLETED
                this@toListObserver.onUploadComplete(it, success)
            }

        }

        override fun onNext(
                itemList: MutableList<FileDownState>,
                appendedItems: MutableList<FileDownState>,
                removedItems: MutableList<FileDownState>
        ) {
            // onNext hands the whole current list to onBeginMonitoringUploads and ignores the
            // appended and removed parts.
            this@toListObserver.onBeginMonitoringUploads(itemList)
        }
    }

    interface DownMonitorListener {
        fun onBeginMonitoringUploads(fileUploadStates: List<FileDownState>)

        fun onUploadStarted(fileUploadStates: List<FileDownState>)

        fun onUploadComplete(
                fileUploadState: FileDownState,
                success: Boolean
        )
    }
}
