/*
 * Downloads evidence files one at a time from the URL carried in each start intent, and reports
 * progress and outcome to DownMonitor and EventBus. Each intent either deletes an item (cancelling
 * its request and purging it from the queue) or starts a download, which is queued when one is
 * already running. `uploadInProgress`, `downQueue` and `currentEvidenceItem` are shared between
 * `onStartCommand` and the OkGo callbacks. Each finished, failed or skipped download calls
 * `uploadNextPhotoOrFinish`, which replays the next queued intent through `onStartCommand` or
 * stops the service when the queue is empty. Monitor notifications are posted to
 * `App.mainHandler`.
 */
package cn.ixsarex.rights.sdk.down

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.upload.UploadFileService
import com.facebook.stetho.common.LogUtil
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.FileCallback
import com.lzy.okgo.model.Progress
import com.lzy.okgo.model.Response
import com.taldavo.tsa.App
import de.greenrobot.event.EventBus
import java.io.File
import java.util.LinkedList
import java.util.UUID

/**文件下载服务
 *
 */
class DownService : Service() {

    private val downMonitor = DownMonitor.sharedInstance()
    /**
     * Each entry pairs the item id with the intent to replay. A random UUID is used when the
     * intent has no item, so such entries never match a delete request. `remove()` takes entries
     * in FIFO order.
     */
    private val downQueue = LinkedList<Pair<String, Intent>>()
    /**
     * Set when a download starts and cleared only by `uploadNextPhotoOrFinish`; while it is set,
     * new start intents are queued.
     */
    private var uploadInProgress: Boolean = false
    private var silentMode: Boolean = false
    private var currentProgress: Int = 0
    /**
     * The callbacks read this at the moment they run, not when the request was made, so they see
     * whichever item is current then.
     */
    private var currentEvidenceItem: EvidenceItem? = null
    val TAG: String = "下载"

    private var deleteUpload = false
    private var hasUploadStart = false

    fun getDeleteUpload(): Boolean = deleteUpload

    fun getHasUploadStart(): Boolean = hasUploadStart

    fun setDeleteUpload(deleteUpload: Boolean) {
        this.deleteUpload = deleteUpload
    }

    fun setHasUploadStart(hasUploadStart: Boolean) {
        this.hasUploadStart = hasUploadStart
    }

    /**
     * The busy flag is cleared before replaying, so the re-entered `onStartCommand` starts the
     * queued intent instead of queuing it again.
     */
    private fun uploadNextPhotoOrFinish() {
        uploadInProgress = false
        if (!downQueue.isEmpty()) {
            onStartCommand(downQueue.remove().second, -1, -1)
        } else {
            stopSelf()
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every intent overwrites these shared flags, including intents that end up queued.
        deleteUpload = intent?.getBooleanExtra(UploadFileService.KEY_DELETE_UPLOAD, false) ?: false
        val item = intent?.getSerializableExtra(UploadFileService.EXTRA_EVIDENCE_ITEM) as? EvidenceItem
        hasUploadStart = intent?.getBooleanExtra(UploadFileService.KEY_HAS_UPLOAD_START, false) ?: false

        //删除请求时，从队列中移除对应的任务
        val queueIterator = downQueue.iterator()
        // Removes every queued entry whose key equals the item's id. A null item never matches,
        // because queue keys are non-null strings.
        while (queueIterator.hasNext()) {
            val queued = queueIterator.next()
            if (item?.id == queued.first) {
                if (deleteUpload) {
                    queueIterator.remove()
                    // `item` is non-null here, since the id comparison above only succeeds for a
                    // real item.
                    downMonitor.notifyUploadItemState(item!!)
                    if (currentEvidenceItem?.id == item?.id) {
                        OkGo.getInstance().cancelTag(currentEvidenceItem?.id)
                        "删除名字111${currentEvidenceItem?.name}"
                    }
                }
            }
        }

        // A delete of a merely queued item ends after the purge above. Only when it targets the
        // active item is the request cancelled by tag and the queue advanced.
        if (deleteUpload) {//取消当前的下载
            if (currentEvidenceItem?.id == item?.id) {
                OkGo.getInstance().cancelTag(currentEvidenceItem?.id)
                "删除名字2222${currentEvidenceItem?.id}"

                //下一个下载
                uploadNextPhotoOrFinish()
            }
            return Service.START_NOT_STICKY
        } else {

            LogUtil.e("-----onStartCommand-")
            // Chooses between the started and restart notifications from this intent's
            // `hasUploadStart`, and writes the flag into the intent so that a later replay of the
            // same intent carries it.
            App.mainHandler.post(object : Runnable {
                override fun run() {
                    LogUtil.e("--hasUploadStart-_" + hasUploadStart + "---")
                    if (!hasUploadStart) {
                        //第一次开始
                        intent?.putExtra(KEY_HAS_UPLOAD_START, true)
                        item?.let { downMonitor.notifyUploadStarted(it, silentMode) }
                        LogUtil.e("----Notifying downed started")
                    } else {
                        //重新开始
                        intent?.putExtra(KEY_HAS_UPLOAD_START, true)
                        item?.let { downMonitor.notifyDownReStart(it) }
                    }
                }
            })


            // The start notification above has already been posted even for an intent that is only
            // queued here.
            if (uploadInProgress) {
                LogUtil.e("--Active downed already in progress, queueing up")
                // 下载正在进行中，将当前的意图排队
                intent?.let { downQueue.add(Pair(item?.id ?: UUID.randomUUID().toString(), it)) }
                return Service.START_NOT_STICKY
            }
            uploadInProgress = true
            // Reset so progress reporting for the new item begins from zero.
            currentProgress = 0



            currentEvidenceItem = item
            // 开始处理新项目

            if (!TextUtils.isEmpty(currentEvidenceItem?.applyFileUrl)) {


                // The request is tagged with the item id so that cancelTag in the delete path can
                // stop it. The file is written to evidencePath under evidenceFileName.
                // The tag is kept here too: a network failure gives onError no rawResponse to read it from.
                val requestTag = currentEvidenceItem?.id
                OkGo.get<File>(currentEvidenceItem?.applyFileUrl).tag(currentEvidenceItem?.id).execute(object : FileCallback(currentEvidenceItem?.evidencePath, currentEvidenceItem?.evidenceFileName ?: null) {
                    // Byte counts are forwarded on the main thread; `progress` is dereferenced
                    // without a null check.
                    override fun downloadProgress(progress: Progress?) {
                        super.downloadProgress(progress)
                        TAG
                        "progress$progress"
                        App.mainHandler.post(object : Runnable {
                            override fun run() {
                                currentEvidenceItem?.let { downMonitor.notifyProgressUpdate(it, progress!!.currentSize, progress!!.totalSize) }
                            }
                        })
                    }

                    override fun onError(response: Response<File>) {
                        super.onError(response)
                        TAG
                        "下载失败---------不删除${currentEvidenceItem?.id}"

                        // Skips cleanup when the failing request's tag is no longer the current
                        // item, so a stale callback neither deletes another item's file nor
                        // advances the queue.
                        if (requestTag != null && requestTag == currentEvidenceItem?.id) {
                            // The path is a plain concatenation, so it names the downloaded file
                            // only when `evidencePath` ends with a separator.
                            if (
                                    File(currentEvidenceItem?.evidencePath + currentEvidenceItem?.evidenceFileName).exists()
                            ) {
                                File(currentEvidenceItem?.evidencePath + currentEvidenceItem?.evidenceFileName).delete()
                                TAG
                                "下载失败---------删除成功${currentEvidenceItem?.evidenceFileName}"
                            }
                            // Listeners tell failure from success by the event's string, the
                            // counterpart of `detailsEvidenceRefresh` on success.
                            EventBus.getDefault().post(LoginSuccessdEvent("detailsEvidenceRefreshError"))
                            if (currentEvidenceItem != null) currentEvidenceItem?.let { downMonitor.notifyDownFailed(it, false, silentMode) }
                            uploadNextPhotoOrFinish()
                        }
                    }


                    override fun onSuccess(response: Response<File>) {

                        TAG
                        TAG
                        "---downed successful----" + currentEvidenceItem?.id

                        EventBus.getDefault().post(LoginSuccessdEvent("detailsEvidenceRefresh"))
                        if (currentEvidenceItem != null) currentEvidenceItem?.let { downMonitor.notifyDownComplete(it, true, silentMode) }

                        // Drops queued duplicates of the item just finished, so an identical
                        // request that arrived during the download is not fetched again.
                        val iterator = downQueue.iterator()
                        while (iterator.hasNext()) {
                            if (iterator.next().first == currentEvidenceItem?.id) {
                                iterator.remove()
                            }
                        }
                        uploadNextPhotoOrFinish()
                    }
                })
            } else {
                uploadNextPhotoOrFinish()
            }


            return Service.START_NOT_STICKY
        }
    }


    /**
     * Keys are prefixed with `UploadFileService`'s simple name, not this class's.
     */
    companion object {

        private val CLASS_NAME = UploadFileService::class.java.simpleName
        val EXTRA_EVIDENCE_URI = CLASS_NAME + ".EXTRA_EVIDENCE_URI"
        val EXTRA_EVIDENCE_ITEM = CLASS_NAME + ".EXTRA_EVIDENCE_ITEM"
        val KEY_DELETE_UPLOAD = CLASS_NAME + ".KEY_DELETE_UPLOAD"
        val KEY_HAS_UPLOAD_START = CLASS_NAME + ".KEY_HAS_UPLOAD_START"
        val KEY_HAS_UPLOAD_FAILURE = CLASS_NAME + ".KEY_HAS_UPLOAD_FAILURE"
        val EXTRA_EVIDENCE_BID = CLASS_NAME + ".EXTRA_EVIDENCE_BID"
    }
}
