package cn.ixsarex.rights.viewer.video

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.video.FileOutputOptions
import androidx.camera.video.Quality
import androidx.camera.video.QualitySelector
import androidx.camera.video.Recorder
import androidx.camera.video.Recording
import androidx.camera.video.VideoCapture
import androidx.camera.video.VideoRecordEvent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelLazy
import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.http.GetFileTsaUtils
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.utils.FileUtils
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import com.taldavo.tsa.R
import de.greenrobot.event.EventBus
import java.io.File

/**
 * 视频取证：倒数后开始录像，停止后为视频申请时间戳。录制时长受剩余时间戳数限制。
 */
class VideoEvidenceActivity : BaseActivity() {

    companion object {
        private const val REQUEST_CODE_PERMISSIONS = 11
        private const val KEY_ACCOUNT_BALANCE = "accountBalance"
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )

        @JvmStatic
        fun getOutputDirectory(): File {
            val mediaDir = File(TsaUtils.getTsaFolderName() + File.separator + "video")
            if (!mediaDir.exists()) {
                mediaDir.mkdirs()
            }
            return mediaDir
        }

        /**
         * accountBalance 为剩余时间戳数，-1 表示不限制录制时长。
         */
        @JvmStatic
        fun startInstance(context: Context, accountBalance: Int) {
            context.startActivity(Intent(context, VideoEvidenceActivity::class.java)
                .putExtra(KEY_ACCOUNT_BALANCE, accountBalance))
        }

        /** The newer dashboard's form; the user type does not change the recording. */
        fun startInstance(context: Context, activity: android.app.Activity, accountBalance: Int,
                          userType: cn.ixsarex.rights.viewer.home.HomeViewModel.ObtainUserType) = startInstance(activity, accountBalance)
    }

    private val viewModel: VideoEvidenceModel by ViewModelLazy(
        VideoEvidenceModel::class,
        VideoEvidenceActivityViewModelStore(this),
        VideoEvidenceActivityDefaultFactory(this)
    )
    private val screenStatusReceiver = ScreenStatusReceiver()
    private var cameraProvider: ProcessCameraProvider? = null
    private var videoCapture: VideoCapture<Recorder>? = null
    private var recording: Recording? = null
    private var videoFile: File? = null
    private var durationMs = 0L
    /** 最长录制毫秒数，0 表示不限制 */
    private var limitMs = 0L
    private var discard = false
    private var isApply = false
    private var alertDialog: AlertDialog? = null
    private var timeText: TextView? = null
    private var showNoInternetDialogCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_video_evidence)
        SPUtils.put(this, "Controlrequestonetsa", false)
        val accountBalance = intent.getIntExtra(KEY_ACCOUNT_BALANCE, -1)
        // 限制录制时间为剩余可用时间-5分钟
        if (accountBalance != -1) {
            limitMs = (accountBalance * 5 * 60 - 5 * 60) * 1000L
            findViewById<TextView>(R.id.record_hint_text_view).text =
                getString(R.string.video_evidence_limit, FileUtils.getDurationString(limitMs))
        }
        setUpListeners()
        setUpObservers()
        screenStatusReceiver.screenStatusReceiver(object : ScreenStatusReceiver.ScreenStatusCallBack {
            override fun onScreenStatusChanged(screenStatus: String?) {
                // 熄屏时结束录制，已录内容照常申请时间戳
                if (Intent.ACTION_SCREEN_OFF == screenStatus) {
                    recording?.stop()
                }
            }
        })
        registerReceiver(screenStatusReceiver, IntentFilter(Intent.ACTION_SCREEN_OFF))
        if (allPermissionsGranted()) {
            findViewById<CameraXCustomPreviewView>(R.id.preview_view).post { setUpCamera() }
        } else {
            ActivityCompat.requestPermissions(this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS)
        }
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(screenStatusReceiver)
        EventBus.getDefault().unregister(this)
        discard = true
        recording?.stop()
        alertDialog?.dismiss()
        alertDialog = null
    }

    /**
     * 时间戳申请结束：成功或默认结果关闭页面，其他结果允许重新申请。
     */
    fun onEvent(event: LoginSuccessdEvent) {
        val result = event.msg
        if (TextUtils.isEmpty(result)) return
        dismissWaitDialog()
        isApply = false
        if (result.endsWith("SuccessMessage") || result.endsWith("DefaultMessage")) {
            finish()
        } else {
            ToastUtil.ShowDialog(this, getString(R.string.video_evidence_apply_failed))
        }
    }

    private fun setUpCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            try {
                cameraProvider = cameraProviderFuture.get()
                bindCameraUseCases()
            } catch (e: Exception) {
                ToastUtil.ShowDialog(this, getString(R.string.video_evidence_no_camera))
                finish()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCameraUseCases() {
        val provider = cameraProvider ?: return
        val preview = Preview.Builder().build().also {
            it.setSurfaceProvider(findViewById<CameraXCustomPreviewView>(R.id.preview_view).surfaceProvider)
        }
        val recorder = Recorder.Builder()
            .setQualitySelector(QualitySelector.from(Quality.HD))
            .build()
        videoCapture = VideoCapture.withOutput(recorder)
        provider.unbindAll()
        provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, videoCapture)
    }

    private fun setUpListeners() {
        findViewById<ImageButton>(R.id.close_button).setOnClickListener {
            viewModel.cancelCountdown()
            discard = true
            recording?.stop()
            finish()
        }
        findViewById<ImageButton>(R.id.record_button).setOnClickListener {
            when {
                recording != null -> recording?.stop()
                findViewById<TextView>(R.id.countdown_text_view).visibility == View.VISIBLE -> viewModel.cancelCountdown()
                videoCapture == null -> ToastUtil.ShowDialog(this, getString(R.string.video_evidence_no_camera))
                else -> viewModel.startCountDown()
            }
        }
    }

    private fun setUpObservers() {
        viewModel.countdownLiveData.observe(this, Observer { response ->
            val countdownText = findViewById<TextView>(R.id.countdown_text_view)
            when (response.status) {
                ApiResponse.Status.LOADING_INITIAL_PAGE -> countdownText.visibility = View.VISIBLE
                ApiResponse.Status.SUCCESS -> {
                    countdownText.text = "${response.data}"
                    if (response.data == 0L) {
                        countdownText.visibility = View.GONE
                        startRecording()
                    }
                }
                else -> countdownText.visibility = View.GONE
            }
        })
        viewModel.checkNetworkCountDownLiveData.observe(this, Observer { response ->
            if (response.status == ApiResponse.Status.SUCCESS) {
                timeText?.text = "${response.data}s"
                if (response.data == 0L && !isApply) {
                    checkNetwork()
                }
            }
        })
    }

    @SuppressLint("MissingPermission")
    private fun startRecording() {
        val capture = videoCapture ?: return
        val file = File(getOutputDirectory(), "TSA_VID_${Tools.getTimeByFormat("yyyyMMddHHmmss")}.mp4")
        videoFile = file
        discard = false
        val pending = capture.output.prepareRecording(this, FileOutputOptions.Builder(file).build())
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            pending.withAudioEnabled()
        }
        recording = pending.start(ContextCompat.getMainExecutor(this)) { event ->
            when (event) {
                is VideoRecordEvent.Start -> updateRecordingState(true)
                is VideoRecordEvent.Status -> {
                    durationMs = event.recordingStats.recordedDurationNanos / 1000000
                    findViewById<TextView>(R.id.record_time_text_view).text = FileUtils.getDurationString(durationMs)
                    if (limitMs > 0 && durationMs >= limitMs) {
                        recording?.stop()
                    }
                }
                is VideoRecordEvent.Finalize -> {
                    recording = null
                    updateRecordingState(false)
                    if (discard || event.hasError() && event.error != VideoRecordEvent.Finalize.ERROR_DURATION_LIMIT_REACHED) {
                        Tools.deleteFile(file.absolutePath)
                        if (!discard) ToastUtil.ShowDialog(this, getString(R.string.video_evidence_record_failed))
                    } else {
                        Tools.scanFileAsync(this, file.absolutePath)
                        checkNetwork()
                    }
                }
            }
        }
    }

    private fun updateRecordingState(isRecording: Boolean) {
        findViewById<ImageButton>(R.id.record_button).setImageResource(
            if (isRecording) R.mipmap.icon_stop_recording else R.mipmap.icon_start_recording)
        findViewById<TextView>(R.id.record_time_text_view).visibility = if (isRecording) View.VISIBLE else View.GONE
    }

    /**
     * 有网络时申请时间戳；无网络时前三次弹出重试对话框（60 秒后自动重试），第四次放弃并关闭页面。
     */
    private fun checkNetwork() {
        val file = videoFile ?: return
        alertDialog?.dismiss()
        if (NetWorkUtil.isNetworkConnected(this)) {
            isApply = true
            viewModel.cancelCheckNetworkCountdown()
            showWaitDialog(this, getString(R.string.video_evidence_applying))
            if (!(SPUtils.get(this, "Controlrequestonetsa", false) as Boolean)) {
                GetFileTsaUtils.getFileShaMethod(this, file.name, file.parentFile!!.absolutePath + File.separator,
                    "2", "mp4", Tools.getTimestampNumber(durationMs).toString(), FileUtils.getDurationString(durationMs))
            }
        } else if (showNoInternetDialogCount < 3) {
            isApply = false
            showNoInternetDialog()
        } else {
            ToastUtil.ShowDialog(this, getString(R.string.video_evidence_apply_failed))
            finish()
        }
    }

    private fun showNoInternetDialog() {
        showNoInternetDialogCount++
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_newconfirm, null)
        alertDialog = AlertDialog.Builder(this).setCancelable(false).setView(view).show()
        timeText = view.findViewById(R.id.tvq)
        timeText?.visibility = View.VISIBLE
        view.findViewById<TextView>(R.id.alert_content).setText(when (showNoInternetDialogCount) {
            1 -> R.string.errormessagetv1
            2 -> R.string.errormessagetv2
            else -> R.string.errormessagetv3
        })
        view.findViewById<Button>(R.id.dialog_confirm).setOnClickListener { checkNetwork() }
        view.findViewById<Button>(R.id.dialog_cancel).setOnClickListener {
            alertDialog?.dismiss()
            finish()
        }
        viewModel.startCheckNetworkCountDown()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                setUpCamera()
            } else {
                ToastUtil.ShowDialog(getString(R.string.video_evidence_no_permission))
                finish()
            }
        }
    }

    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }
}
