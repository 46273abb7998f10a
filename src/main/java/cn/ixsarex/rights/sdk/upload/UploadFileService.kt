/*
 * Runs evidence file uploads one at a time as a started service. Each start intent carries an
 * evidence item and a file Uri, and is either queued or uploaded to OSS in 200 KB resumable parts.
 * After the upload, the object key, size and bucket are reported to the REST backend, and
 * TsaUtils.checkErrors checks the reply. Delete and pause intents cancel the running OSS task, and
 * a failure-flag intent moves the queue on. uploadQueue holds (item id, intent) pairs, and
 * uploadNextPhotoOrFinish replays the head intent through onStartCommand; the KEY_HAS_UPLOAD_START
 * extra written onto each intent makes that replay upload at once instead of queueing again.
 */
package cn.ixsarex.rights.sdk.upload

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.IBinder
import android.util.Log

import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.utils.FileUtils

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.taldavo.tsa.App

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

class UploadFileService : Service() {

    private val uploadMonitor = UploadMonitor.sharedInstance()
    /**
     * Set when an upload starts and cleared in uploadNextPhotoOrFinish; while it is set, a new
     * intent without KEY_HAS_UPLOAD_START is only queued.
     */
    private var uploadInProgress: Boolean = false

    private var currentEvidenceUri: Uri? = null
    private var currentEvidenceItem: EvidenceItem? = null
    private var silentMode: Boolean = false

    /**
     * The running OSS upload. Pause and delete cancel it only while it is not completed, and a
     * failure-flag intent moves the queue on only when this is null or completed.
     */
    private var currentTask: OSSAsyncTask<*>? = null

    var uploadId: String = ""
    private var currentProgress: Int = 0

    /**
     * Pairs of evidence item id (a random UUID when the intent has no item) and the start intent.
     * A fresh item is added by the posted block in onStartCommand and removed by id on success; a
     * replayed item is taken off the head by uploadNextPhotoOrFinish.
     */
    private val uploadQueue: Queue<Pair<String, Intent>> = LinkedList()

    private val compositeDisposable: CompositeDisposable = CompositeDisposable()

    var pauseUpload = false

    var error = 0

    var hasUploadStart = false

    /**
     * Set by the error handler and read by doAfterTerminate, which runs after it: when true, the
     * queue is not moved on and the flag is cleared.
     */
    var failureUpload = false

    /**
     * Request of the current upload, rebuilt each time the Observable from resumableUploadFile is
     * subscribed.
     */
    var put: ResumableUploadRequest? = null

    /**
     * Size string sent as fileSize in the backend callback.
     */
    private var filesize = ""


    companion object {
        private val CLASS_NAME = UploadFileService::class.java.simpleName
        /**
         * Intent extra keys, each prefixed with the class's simple name.
         */
        val EXTRA_EVIDENCE_URI = "$CLASS_NAME.EXTRA_EVIDENCE_URI"
        val EXTRA_EVIDENCE_ITEM = "$CLASS_NAME.EXTRA_EVIDENCE_ITEM"
        val KEY_DELETE_UPLOAD = "$CLASS_NAME.KEY_DELETE_UPLOAD"
        val KEY_PAUSE_UPLOAD = "$CLASS_NAME.KEY_PAUSE_UPLOAD"
        val KEY_HAS_UPLOAD_START = "$CLASS_NAME.KEY_HAS_UPLOAD_START"

        val KEY_HAS_UPLOAD_FAILURE = "$CLASS_NAME.KEY_HAS_UPLOAD_FAILURE"
    }

    /**
     * 删除uploadId
     */
    private fun deleteUploadId() {
        // Rebuilds the request with the same bucket, object key, file path, record directory and
        // part size as resumableUploadFile, so the abort targets that upload's recorded state;
        // recordDirectory holds whatever the last resumableUploadFile call set.
        val request = ResumableUploadRequest(
                OSSWrapper.sharedInstance().bucketName(),
                "mobile/${currentEvidenceItem?.customerId}/${currentEvidenceItem?.evidenceFileName}",
                currentEvidenceUri?.path,
                recordDirectory)
        request.setPartSize((1024 * 200).toLong())
        val ossClient = OSSWrapper.sharedInstance().getOSSClient()
        // Needed because cancelling alone keeps the multipart upload, as
        // setDeleteUploadOnCancelling(false) is set on uploads.
        ossClient?.abortResumableUpload(request)
        Log.e("uploadId", "删除uploadid")
    }

    var recordDirectory: String? = ""
    /**
     * Wraps one OSS resumable upload in an Observable. It emits the result once and completes,
     * errors on any non-cancel failure, and emits nothing when the task is cancelled. The upload
     * starts when the Observable is subscribed, not when this method is called.
     */
    private fun resumableUploadFile(): Observable<ResumableUploadResult> {

        // Checkpoint directory passed to the OSS request so an upload can resume; created if
        // missing.
        recordDirectory = Environment.getExternalStorageDirectory().absolutePath + "/oss_record/"
        val file = File(recordDirectory)
        if (!file.exists()) {
            file.mkdirs()
        }
        return Observable.create { subscriber ->
            val ossClient = OSSWrapper.sharedInstance().getOSSClient()

            put = ResumableUploadRequest(
                    OSSWrapper.sharedInstance().bucketName(),
                    "mobile/${currentEvidenceItem?.customerId}/${currentEvidenceItem?.evidenceFileName}",
                    currentEvidenceUri?.path,
                    recordDirectory)
            // Keeps the server-side upload when the task is cancelled, so a paused item can
            // continue from its uploaded parts.
            put!!.setDeleteUploadOnCancelling(false)
            // 1024 * 200 = 204800-byte parts, so a 1048576-byte file goes up in 6 parts, the last
            // one 24576 bytes.
            put!!.setPartSize((1024 * 200).toLong())
            val metadata = ObjectMetadata()
            metadata.setContentType("application/octet-stream")
            // Downloads of the object are saved under the evidence file name.
            metadata.setContentDisposition("attachment;filename=${currentEvidenceItem?.evidenceFileName}")
            put!!.setMetadata(metadata)

            put!!.progressCallback = object : OSSProgressCallback<ResumableUploadRequest> {
                override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                    // Progress is forwarded to the monitor through App.mainHandler rather than
                    // from the callback's own thread.
                    App.mainHandler.post {
                        currentEvidenceItem?.apply {
                            uploadMonitor.notifyProgressUpdate(
                                    this,
                                    currentSize,
                                    totalSize
                            )
                        }
                    }
                }
            }

            // Kept so onStartCommand can cancel it on pause or delete.
            currentTask = ossClient?.asyncResumableUpload(put,
                    object : OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
                        override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult) {
                            Log.e("上传", "上传回调成功")
                            subscriber.onNext(result)
                            subscriber.onComplete()
                        }

                        override fun onFailure(request: ResumableUploadRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {

                            // A server-side failure reports only serviceException
                            if (clientExcepion == null || !clientExcepion.isCanceledException) {
                                // A cancelled task from pause or delete signals nothing, so the
                                // chain stays open. A client error takes precedence over a service
                                // error.
                                subscriber.onError(clientExcepion ?: serviceException!!)
                                Log.e("上传","上传失败")
                            }
                            Log.e("上传","上传${clientExcepion?.message ?: serviceException?.message}")

                        }
                    })
        }
    }

    /**
     * Clears uploadInProgress, then replays the head intent through onStartCommand with startId
     * -1, or stops the service when the queue is empty.
     */
    private fun uploadNextPhotoOrFinish() {
        uploadInProgress = false
        if (!uploadQueue.isEmpty())
            onStartCommand(uploadQueue.remove().second, -1, -1)
        else {
            Log.e("上传", "--No upload in queue, stopping service")
            stopSelf()
        }
    }

    /**
     * Binding is not supported; the service is driven only by start intents.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Handles, in order: the failure flag, delete, pause, and otherwise a start. Example: A starts
     * with an empty queue, uploads, and the posted block makes the queue [A]. B arrives
     * mid-upload, is queued as [A, B] and reported as waiting. A's success removes A, and the
     * replay takes B off the head and uploads it.
     */
    override fun onStartCommand(b: Intent?, flags: Int, startId: Int): Int {

        // NetworkService's restart: a failed upload keeps its queue entry, so the queue runs again.
        if (b?.getBooleanExtra(KEY_HAS_UPLOAD_FAILURE, false) == true) {
            // isCompleted != false holds when there is no task or it has completed, so a running
            // upload is not cut short.
            if (currentTask?.isCompleted != false) uploadNextPhotoOrFinish()
            return Service.START_NOT_STICKY
        }
        var deleteUpload = b?.getBooleanExtra(KEY_DELETE_UPLOAD, false) ?: false
        pauseUpload = b?.getBooleanExtra(KEY_PAUSE_UPLOAD, false) ?: false
        var localEvidenceItem = b?.getSerializableExtra(EXTRA_EVIDENCE_ITEM)



        var evidenceItem = localEvidenceItem as? EvidenceItem
        var uri = b?.getParcelableExtra<Uri>(EXTRA_EVIDENCE_URI)
        // True for intents replayed from the queue, since the posted block below writes this extra
        // onto every intent it handles.
        hasUploadStart = b?.getBooleanExtra(KEY_HAS_UPLOAD_START, false) ?: false
        val iter = uploadQueue.iterator()
        // With deleteUpload set, drops every queued entry for the item and cancels its task if it
        // is the current upload; otherwise nothing is removed.
        while (iter.hasNext()) {
            val item = iter.next()
            if (evidenceItem?.id == item.first && deleteUpload) {
                iter.remove()


                uploadMonitor.notifyUploadItemState(evidenceItem)

                //取消正在上传的此任务
                if (currentEvidenceItem?.id == evidenceItem?.id) {
                    //有当前任务
                    currentTask?.apply {
                        if (!this.isCompleted) {
                            //取消当前任务
                            this.cancel()
                        }
                    }
                }
            }
        }

        //删除该任务
        if (deleteUpload) {
            // Only deleting the current item aborts its OSS upload and moves to the next item; a
            // queued item was already dropped above.
            if (currentEvidenceItem?.id == evidenceItem?.id ?: null) {
                //有当前任务
                currentTask?.apply {
                    if (!this.isCompleted) {
                        //取消当前任务
                        this.cancel()
                        Log.e("上传", "删除服务2")
                    }
                }
                //删除uploadId
                deleteUploadId()
                // Needed because a cancelled task never signals the chain, so its doAfterTerminate
                // will not move the queue on.
                uploadNextPhotoOrFinish()
            }
            return Service.START_NOT_STICKY
        } else if (pauseUpload) {
            //暂停该任务
            if (currentEvidenceItem?.id == evidenceItem?.id) {

                //有当前任务
                currentTask?.apply {

                    // Pausing cancels without aborting, so the recorded parts stay for a later
                    // restart; the queue does not move on here.
                    if (!this.isCompleted) {
                        this.cancel()
                        evidenceItem?.let { uploadMonitor.notifyUploadPause(it) }
                        Log.e("上传", "暂停服务" + currentEvidenceItem?.evidenceFileName ?: null)
                    }
                }
            }
            return Service.START_NOT_STICKY
        }


        // Posted rather than run inline, so uploadInProgress and the queue are read when it runs,
        // after the code below may have changed them.
        App.mainHandler.post {
            Log.e("上传", "--hasUploadStart-_" + hasUploadStart+"---")
            if (!hasUploadStart) {
                // Marks the intent object itself; the same object sits in the queue, so its later
                // replay is treated as a restart.
                b?.putExtra(KEY_HAS_UPLOAD_START, true)
                Log.e("上传", "----Notifying upload started")
                // Another upload is running and entries are queued, so this item is reported as
                // waiting. Otherwise it is announced as started and queued, so success can remove
                // it by id.
                if (uploadInProgress && uploadQueue.size > 0) {
                    Log.e("上传", "有上传任务，任务修改等待状态")
                    evidenceItem?.let { uploadMonitor.notifyUploadState(it, uri, silentMode) }
                } else {
                    Log.e("上传", "无上传任务，上传状态")
                    evidenceItem?.let { uploadMonitor.notifyUploadStarted(it, uri, silentMode) }
                    b?.apply {
                        uploadQueue.add(Pair(evidenceItem?.id ?: UUID.randomUUID().toString(), this))
                    }

                }
            } else {
                b?.putExtra(KEY_HAS_UPLOAD_START, true)
                evidenceItem?.let { uploadMonitor.notifyUploadReStart(it) }
                Log.e("上传", "----Notifying upload restarted"+evidenceItem?.evidenceFileName)
            }


        }

        // A new item during another upload is only queued; replayed intents, with hasUploadStart
        // true, go straight on.
        if (uploadInProgress && !hasUploadStart) {
            Log.e("上传", "--Active upload already in progress, queueing up")
            if (b == null) {
                return Service.START_NOT_STICKY
            }
            b?.apply {
                uploadQueue.add(Pair(evidenceItem?.id ?: UUID.randomUUID().toString(), this))
            }
            return Service.START_NOT_STICKY
        }

        uploadInProgress = true
        currentProgress = 0
        currentEvidenceUri = uri
        currentEvidenceItem = evidenceItem


        // With ignoreCase false, only the exact string "old" measures the file when fileSize is
        // null; other versions fall back to "0".
        if (currentEvidenceItem!!.rightsSystemVersion.equals("old", false)) {
            val evidenceFilePath = currentEvidenceItem!!.evidenceFilePath

            filesize =
                    currentEvidenceItem?.fileSize ?: FileUtils.getFileSize(File(evidenceFilePath))
        } else {
            filesize = currentEvidenceItem?.fileSize ?: "0"
        }
        // Upload, then report to the backend, then check its reply. Trampoline subscribes on the
        // current thread, and handlers run on the main thread.
        val uploadDisposable = resumableUploadFile()
                .flatMap {
                    val map = RestQueryMap("id", currentEvidenceItem?.id ?: 0,
                            "uploadOssStatus", 1,
                            "evidenceType", 9,
                            "fileType", 6,
                            "fileName", currentEvidenceItem?.evidenceFileName ?: UUID.randomUUID().toString(),
                            "fileExtension", (currentEvidenceItem?.fileExtension ?: ""),
                            "fileSize", filesize,
                            "ossUrl", "mobile/${currentEvidenceItem?.customerId}/${currentEvidenceItem?.evidenceFileName}",
                            "bucketName", OSSWrapper.sharedInstance().bucketName())
                    RestManager.sharedInstance().callBackEvidence(map)
                }
                .flatMap { TsaUtils.checkErrors(it) }
                .subscribeOn(Schedulers.trampoline())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate {
                    // Runs after the success or error handler, so failureUpload already reflects
                    // this run. After a failure, the queue waits for a KEY_HAS_UPLOAD_FAILURE
                    // intent.
                    Log.e("上传", "---uploadNextPhotoOrFinish--")
                    if(!failureUpload){
                        Log.e("上传", "---uploadNext--")
                        uploadNextPhotoOrFinish()
                    }else{
                        Log.e("上传", "---uploadCancel--")
                        failureUpload = false
                    }

                }
                .subscribe({ result ->
                    Log.e("上传", "---Upload successful----" + currentEvidenceItem?.id)
                    currentEvidenceItem?.apply {
                        uploadMonitor.notifyUploadComplete(this, true, silentMode)
                    }



                    // Removes every queue entry with this item's id.
                    val iter = uploadQueue.iterator()
                    while (iter.hasNext()) {
                        val item = iter.next()
                        if (item.first == currentEvidenceItem?.id) {
                            iter.remove()
                        }
                    }
                }, { e ->
                    Log.e("上传", "--Error thrown when uploading file")
                    failureUpload = true

                    // A replayed item lost its queue entry when it was taken from the queue, so it
                    // gets one back here. On error that entry is not removed, and the failure is
                    // reported while the item has it.
                    if (b != null && uploadQueue.none { it.first == currentEvidenceItem?.id }) {
                        uploadQueue.add(Pair(currentEvidenceItem?.id ?: UUID.randomUUID().toString(), b))
                    }
                    // Reports the failure once per queue entry with the current id; when b is not
                    // null, the re-add above guarantees at least one.
                    if (!uploadQueue.isEmpty()) {
                        uploadQueue.forEach {
                            if (it.first == currentEvidenceItem?.id) {
                                currentEvidenceItem?.apply {
                                    uploadMonitor.notifyUploadComplete(this, false, silentMode)
                                }
                            }
                        }
                    }


                })
        compositeDisposable.add(uploadDisposable)


        return Service.START_NOT_STICKY
    }

}
