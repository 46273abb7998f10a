/*
 * Uploads evidence files to OSS storage one at a time, then reports each finished upload to the
 * REST backend. onStartCommand reads the evidence item and file URI from the intent and handles
 * duplicate and delete requests. If another upload is already running, it queues the intent;
 * otherwise it stores the item in the shared current-upload fields and subscribes to a chain. That
 * chain runs the resumable upload, then callBackEvidence, then TsaUtils.checkErrors. When the
 * chain terminates, uploadNextPhotoOrFinish replays the next queued intent through onStartCommand
 * or stops the service. Start, progress and completion events reach UploadMonitor on the main
 * thread.
 */
package cn.ixsarex.rights.sdk.upload

import android.app.Service
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.IBinder
import android.text.TextUtils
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
import com.alibaba.sdk.android.oss.model.InitiateMultipartUploadRequest
import com.alibaba.sdk.android.oss.model.ObjectMetadata
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.facebook.stetho.common.LogUtil
import com.taldavo.tsa.App

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.LinkedList
import java.util.Queue
import java.util.UUID

/**
 * Runs at most one upload at a time; NAME_SHADOWING is suppressed because the callback parameters
 * named request shadow the local request variables.
 */
@Suppress("NAME_SHADOWING")
class UploadService : Service() {

    /**
     * Extra keys are prefixed with the simple class name, for example
     * "UploadService.EXTRA_EVIDENCE_URI".
     */
    companion object {
        private val CLASS_NAME: String = UploadService::class.java.simpleName!!
        val EXTRA_EVIDENCE_URI: String = CLASS_NAME + ".EXTRA_EVIDENCE_URI"
        val EXTRA_EVIDENCE_ITEM: String = CLASS_NAME + ".EXTRA_EVIDENCE_ITEM"
        /**
         * When true, the intent removes a queued upload or cancels the running one instead of
         * starting an upload.
         */
        val KEY_DELETE_UPLOAD: String = CLASS_NAME + ".KEY_DELETE_UPLOAD"
        /**
         * Set to true on the intent once the started notification is posted, so a queued intent
         * replayed later does not notify again.
         */
        val KEY_HAS_UPLOAD_START: String = CLASS_NAME + ".KEY_HAS_UPLOAD_START"
    }

    /**
     * The current-upload fields describe the running upload only while uploadInProgress is true.
     */
    private var currentEvidenceUri: Uri? = null
    private var currentProgress: Int = 0
    /**
     * Kept so a delete request can cancel the running OSS task.
     */
    private var currentTask: OSSAsyncTask<*>? = null
    /**
     * Passed unchanged to every UploadMonitor start and completion notification.
     */
    private var silentMode = false
    /**
     * Guard checked by onStartCommand; it must be cleared before a queued intent is replayed, or
     * the replay would be queued again.
     */
    private var uploadInProgress: Boolean = false
    private val uploadMonitor = UploadMonitor.sharedInstance()
    // 等待上传的证据id与对应的Intent
    private val uploadQueue: Queue<Pair<String, Intent>> = LinkedList()

    /**
     * Holds every upload subscription so that onDestroy can dispose them together.
     */
    private val compositeDisposable: CompositeDisposable = CompositeDisposable()
    /**
     * The running upload chain, disposed when that upload is deleted.
     */
    private var currentDisposable: Disposable? = null
    /**
     * Sent to the backend as fileSize; set in onStartCommand before the chain starts.
     */
    private var filesize = ""


    private var currentEvidenceItem: EvidenceItem? = null

    /**
     * Reuses the item's stored multipart uploadId or starts a new one, so an interrupted upload
     * resumes. Both paths use the object key "mobile/<customerId>/<evidenceFileName>". The
     * Observable emits one result and completes. Disposing it cancels the OSS task.
     */
    private fun resumableUploadFile(): Observable<ResumableUploadResult> {
        return Observable.create<ResumableUploadResult> { subscriber ->
        lateinit var uploadId: String
        // TextUtils.isEmpty is true for both null and "", so either case starts a new multipart
        // upload.
        if (TextUtils.isEmpty(currentEvidenceItem?.uploadId)) {
            val uploadInitRequest = InitiateMultipartUploadRequest(OSSWrapper.sharedInstance().bucketName(), "mobile/${currentEvidenceItem?.customerId}/${currentEvidenceItem?.evidenceFileName}")
            val initResult = OSSWrapper.sharedInstance().getOSSClient()?.initMultipartUpload(uploadInitRequest)
            // A null client or result throws here; Observable.create turns the throw into onError.
            uploadId = initResult!!.uploadId
            Log.e("上传", "上传服务重新创建id值" + initResult.uploadId)
        } else {
            uploadId = currentEvidenceItem?.uploadId.toString()
            Log.e("上传", "上传服务有id值" + uploadId)
        }
        // The OSS SDK writes its resume checkpoint records to this directory, so the directory
        // must exist first.
        var path: String = Environment.getExternalStorageDirectory().absolutePath + "/oss_record/"
        val path2: File = File(path)
        if (!path2.exists()) {
            path2.mkdirs()
        }
            // 创建断点上传请求，参数中给出断点记录文件的保存路径，需是全路径。
            val request: ResumableUploadRequest = ResumableUploadRequest(OSSWrapper.sharedInstance().bucketName(), "mobile/${currentEvidenceItem?.customerId}/${currentEvidenceItem?.evidenceFileName}", currentEvidenceUri?.path, path)
            // 取消上传时保留断点记录
            request.setDeleteUploadOnCancelling(false)

            // 使用上面得到的uploadId继续断点上传
            request.uploadId = uploadId

            // Parts are 200 KB, which is 204800 bytes, so a 1 MB file (1048576 bytes) uploads as 6
            // parts.
            request.partSize = (1024 * 200).toLong()
            // Generic binary type with an attachment disposition, so the object downloads under
            // the evidence file name.
            var metadata = ObjectMetadata()
            metadata.contentType = "application/octet-stream"
            metadata.contentDisposition = "attachment;filename=" + currentEvidenceItem?.evidenceFileName
            request.metadata = metadata


            // 设置上传过程回调
            request.progressCallback = OSSProgressCallback<ResumableUploadRequest> { request, currentSize, totalSize ->
                App.mainHandler.post { currentEvidenceItem?.let { uploadMonitor.notifyProgressUpdate(it, currentSize, totalSize) } }
            }
            // The OSS callbacks run off the main thread; they pass the result or the error into
            // the Observable.
            val task = OSSWrapper.sharedInstance().getOSSClient()?.asyncResumableUpload(request, object : OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
                override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult) {
                    subscriber.onNext(result)
                    subscriber.onComplete()
                }

                override fun onFailure(request: ResumableUploadRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                    // Skips the error after disposal, for example after a deliberate cancel, and
                    // falls back to a generic exception when the SDK gives no cause.
                    if (!subscriber.isDisposed) {
                        subscriber.onError(clientExcepion ?: serviceException ?: RuntimeException("upload failed"))
                    }
                }
            })
            currentTask = task
            // The task is cancelled only if it is still running. Because deleteUploadOnCancelling
            // is false, the checkpoint survives the cancel.
            subscriber.setCancellable { if (task?.isCompleted == false) task.cancel() }


        }
    }

    /**
     * A single PUT of the whole file, with the same key and metadata but no resume support.
     */
    private fun uploadFile(): Observable<PutObjectResult> {
        return Observable.create { subscriber ->
            val request = PutObjectRequest(OSSWrapper.sharedInstance().bucketName(), "mobile/${currentEvidenceItem?.customerId}/${currentEvidenceItem?.evidenceFileName}", currentEvidenceUri?.path)
            var metadata = ObjectMetadata()
            metadata.contentType = "application/octet-stream"
            metadata.contentDisposition = "attachment;filename=" + currentEvidenceItem?.evidenceFileName
            request.metadata = metadata
            // 设置上传过程回调
            request.progressCallback = OSSProgressCallback { request, currentSize, totalSize ->
                App.mainHandler.post { currentEvidenceItem?.let { uploadMonitor.notifyProgressUpdate(it, currentSize, totalSize) } }
            }
            val task = OSSWrapper.sharedInstance().getOSSClient()?.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {

                override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                    subscriber.onNext(result)
                    subscriber.onComplete()
                }

                override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException, serviceException: ServiceException) {
                    subscriber.onError(clientExcepion)
                }
            })
            currentTask = task
        }
    }

    /**
     * Clears the busy flag first, then replays the oldest queued intent through onStartCommand,
     * passing -1 for flags and startId.
     */
    private fun uploadNextPhotoOrFinish() {
        uploadInProgress = false
        if (uploadQueue.isEmpty().not()) {
            Log.e("上传", "---Enqueueing next upload")
            onStartCommand(uploadQueue.remove().second, -1, -1)
        } else {
            Log.e("上传", "--No upload in queue, stopping service")
            stopSelf()
        }
    }

    /**
     * Started-only service; binding is not supported.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    /**
     * Disposing the subscriptions also cancels any unfinished OSS task through the cancellable.
     */
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
    }

    /**
     * Each request falls into one of four cases: drop or remove a queued duplicate, cancel the
     * current upload, queue behind a running upload, or start uploading now.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        var deleteUpload: Boolean = intent?.getBooleanExtra(UploadService.KEY_DELETE_UPLOAD, false)
                ?: false
        val evidenceItem: EvidenceItem? = intent?.getSerializableExtra(UploadService.EXTRA_EVIDENCE_ITEM) as? EvidenceItem
        val evidenceUri: Uri? = intent?.getParcelableExtra(UploadService.EXTRA_EVIDENCE_URI)
        // Matches by evidence id. The method returns right after a removal, so the iteration never
        // continues over the changed list.
        uploadQueue.forEach {
            if (it.first == evidenceItem?.id) {
                var msg = "----Repeat the upload"
                if (deleteUpload) {
                    LogUtil.e("-----delete evidence upload--")
                    uploadQueue.remove(it)
                    msg = "删除服务1"
                }
                Log.e("上传", msg)
                return Service.START_NOT_STICKY
            }
        }
        // A delete request for an id that is neither queued nor current is ignored.
        if (deleteUpload) {
            if (currentEvidenceItem?.id == evidenceItem?.id) {
                // Dispose does not trigger doAfterTerminate, so the queue has to be advanced
                // explicitly below.
                currentDisposable?.dispose()
                currentTask?.let {
                    if (it.isCompleted.not()) {
                        it.cancel()
                        Log.e("上传", "删除服务2")
                    }
                }
                uploadNextPhotoOrFinish()
            }
            return Service.START_NOT_STICKY
        }
        Log.e("上传", "-----onStartCommand-")
        // Posted to the main thread, so even intents that end up queued report "started"
        // immediately.
        App.mainHandler.post {
            var hasUploadStart: Boolean? = intent?.getBooleanExtra(UploadService.KEY_HAS_UPLOAD_START, false)
            Log.e("上传", "--hasUploadStart-_" + hasUploadStart + "---")
            if (hasUploadStart == null) {
                throw NullPointerException()
            } else if (hasUploadStart!!.not()) {
                intent?.putExtra(UploadService.KEY_HAS_UPLOAD_START, true)
                evidenceItem?.let {
                    uploadMonitor.notifyUploadStarted(it, evidenceUri, silentMode)
                }
                Log.e("上传", "----Notifying upload started")
            }
        }
        if (uploadInProgress) {
            Log.e("上传", "--Active upload already in progress, queueing up")
            if (intent != null) {
                // Intents without an id get a random key, so a later delete or duplicate request
                // cannot match them.
                var key: String = evidenceItem?.id ?: UUID.randomUUID().toString()
                uploadQueue.add((Pair(key, intent)))
            }
            return Service.START_NOT_STICKY
        }
        uploadInProgress = true
        currentProgress = 0


        currentEvidenceUri = evidenceUri
        //本地文件大小
        currentEvidenceItem = evidenceItem
       // For "old" items without a stored fileSize, the size is read from the local file; other
       // items fall back to "0".
       if (currentEvidenceItem!!.rightsSystemVersion.equals("old")){
           val evidenceFilePath = currentEvidenceItem!!.evidenceFilePath
           filesize = evidenceItem!!.fileSize ?: FileUtils.getFileSize(File(evidenceFilePath))
       }else{
           filesize = evidenceItem!!.fileSize ?: "0"
       }



        //上传
        resumableUploadFile()
                .flatMap {
                    // 参数按键、值交替排列
                    val entries: RestQueryMap = RestQueryMap("id", (currentEvidenceItem?.id ?: 0),
                            "uploadOssStatus", 1,
                            "evidenceType", 9,
                            "fileType", 6,
                            "fileName", (currentEvidenceItem?.evidenceFileName ?: UUID.randomUUID().toString()),
                            "fileExtension", (currentEvidenceItem?.fileExtension ?: ""),
                            "fileSize", filesize,
                            "ossUrl", "mobile/${currentEvidenceItem?.customerId}/${currentEvidenceItem?.evidenceFileName}",
                            "bucketName", OSSWrapper.sharedInstance().bucketName())
                    // Runs only after the OSS upload succeeds, telling the backend where the
                    // object is stored.
                    RestManager.sharedInstance().callBackEvidence(entries)
                }
                .flatMap { TsaUtils.checkErrors(it) }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doAfterTerminate {
                    // Runs after success or error, but not after dispose, and always on the main
                    // thread.
                    Log.e("上传", "---uploadNextPhotoOrFinish--")
                    uploadNextPhotoOrFinish()
                }
                .subscribe({
                    Log.e("上传", "---Upload successful----" + currentEvidenceItem?.id)
                    currentEvidenceItem?.let { uploadMonitor.notifyUploadComplete(it, true, silentMode) }
                }, {
                    Log.e("上传", "--Error thrown when uploading file")
                    currentProgress = 0
                    // A failure still advances the queue, through doAfterTerminate; the item is
                    // reported as not completed.
                    currentEvidenceItem?.let { uploadMonitor.notifyUploadComplete(it, false, silentMode) }
                })
                .let { currentDisposable = it; compositeDisposable.add(it) }

        // Returns START_NOT_STICKY, so the system does not restart a killed service with a null
        // intent.
        return Service.START_NOT_STICKY
    }


}
