/*
 * Runs a full-screen camera screen that takes a JPEG with CameraX, shows it for review during a
 * view-model countdown, then asks for a timestamp on the saved file and closes when an EventBus
 * event reports success. Control flows from onCreate through the permission check to setUpCamera,
 * which gets the camera provider, binds the preview and capture use cases, and attaches the touch
 * gestures. takePhoto saves on a single-thread executor and hands the file Uri back on the main
 * thread to the view model, whose LiveData streams switch the review controls and start the
 * request. The isApply flag keeps the observers, buttons and dialog from starting a second request
 * while one is pending. showNoInternetDialogCount allows three offline retry dialogs before the
 * screen gives up.
 */
package cn.ixsarex.rights.viewer.camera

import android.Manifest
import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraInfoUnavailableException
import androidx.camera.core.CameraSelector
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.FocusMeteringResult
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.MeteringPoint
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.http.GetFileTsaUtils
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.ui.ScalableListener
import cn.ixsarex.rights.viewer.video.CameraXCustomPreviewView
import cn.ixsarex.rights.viewer.video.FocusImageView
import cn.ixsarex.utils.LoadImage
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import com.google.common.util.concurrent.ListenableFuture
import com.nostra13.universalimageloader.core.download.ImageDownloader
import com.taldavo.tsa.R
import de.greenrobot.event.EventBus
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.ExecutorService
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Holds the camera, the last saved photo Uri and the request state, so it must stay on the main
 * thread except inside the capture and focus callbacks.
 */
class CameraEvidenceActivity : BaseActivity() {

    companion object {
        private const val TAG = "camera-evidence"
        private const val REQUEST_CODE_PERMISSIONS = 10
        /**
         * All three must be granted; allPermissionsGranted checks every entry, and if any is
         * refused the screen closes in onRequestPermissionsResult.
         */
        private val REQUIRED_PERMISSIONS = arrayOf(
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        /**
         * These are the long-to-short side ratios that aspectRatio compares the display against.
         */
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0

        @JvmStatic
        fun getOutputDirectory(): File {
            // Photos go into a "picture" subfolder of the TsaUtils folder, which is created on
            // first use.
            val mediaDir = File(TsaUtils.getTsaFolderName() + File.separator + "picture")
            if (!mediaDir.exists()) {
                mediaDir.mkdirs()
            }
            return mediaDir
        }

        @JvmStatic
        fun startActivity(context: Context) {
            context.startActivity(Intent(context, CameraEvidenceActivity::class.java))
        }

        /** The newer dashboard's form: the starting activity is the context. */
        fun startActivity(context: Context, activity: android.app.Activity) = startActivity(activity)
    }

    /**
     * Supplies the review countdown, the reinforce signal and the offline-dialog countdown as
     * LiveData, and starts or cancels those countdowns.
     */
    private val viewModel: CameraEvidenceViewModel by viewModels()
    /**
     * True from the moment a timestamp request is started until onEvent, a dialog cancel, an
     * offline branch or onDestroy clears it; every automatic retry path checks it first.
     */
    private var isApply = false
    /**
     * Stays null until the provider future completes in setUpCamera; the camera presence checks
     * return false and bindCameraUseCases throws while it is null.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Stays null until a bind succeeds; the touch listener is only attached when it is set,
     * because those handlers dereference it with !!.
     */
    private var camera: Camera? = null
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK
    private var flashMode = ImageCapture.FLASH_MODE_OFF
    private var imageCapture: ImageCapture? = null
    private lateinit var outputDirectory: File
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Holds the file Uri of the most recent saved photo, set on the main thread in onImageSaved;
     * checkNetwork, cancel and the review preview all read it.
     */
    private var imageUri: Uri? = null
    private var alertDialog: AlertDialog? = null
    private var timeText: TextView? = null
    private var contentText: TextView? = null
    /**
     * Counts shown offline dialogs. With a start of 0, failures one to three show a dialog (counts
     * 1, 2, 3), and the fourth failure finishes the screen.
     */
    private var showNoInternetDialogCount: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        window.decorView.setBackgroundColor(ContextCompat.getColor(this, R.color.black))
        setContentView(R.layout.activity_camera_evidence)
        // Clears the preference so that reinforcePhoto will send a request for this screen's
        // photo.
        SPUtils.put(this, "Controlrequestonetsa", false)
        cameraExecutor = Executors.newSingleThreadExecutor()
        outputDirectory = getOutputDirectory()
        setUpListeners()
        setUpObservers()
        if (allPermissionsGranted()) {
            // The post defers setup until the preview view is attached, so its display is
            // available when bindCameraUseCases reads metrics and rotation from it.
            findViewById<CameraXCustomPreviewView>(R.id.preview_view).post { setUpCamera() }
        } else {
            ActivityCompat.requestPermissions(
                this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS
            )
        }
        EventBus.getDefault().register(this)
    }

    /**
     * Dismisses the dialog so no window outlives the activity, and clears isApply along with it.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        EventBus.getDefault().unregister(this)
        isApply = false
        alertDialog?.dismiss()
        alertDialog = null
    }

    /**
     * Picks whichever CameraX ratio is nearest the screen's. For example, 1080×2340 gives 2.17,
     * which is 0.83 from 4:3 and 0.39 from 16:9, so the result is 16:9. 1080×1440 gives exactly
     * 1.33 and therefore 4:3. A tie goes to 4:3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        return if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * EventBus calls this by its method name. A message ending in SuccessMessage or DefaultMessage
     * closes the screen, and any other non-empty message counts as a failed request. An empty
     * message returns early, leaving the wait dialog and isApply as they are.
     */
    fun onEvent(event: LoginSuccessdEvent) {
        val result = event.msg
        if (TextUtils.isEmpty(result)) return
        if (result.endsWith("SuccessMessage")
            || result.endsWith("DefaultMessage")
        ) {
            dismissWaitDialog()
            isApply = false
            finish()
        } else {
            dismissWaitDialog()
            isApply = false
            ToastUtil.ShowDialog(this, "网络异常，申请时间戳失败")
        }
    }

    private fun bindCameraUseCases() {
        // Uses real display metrics, including system bars, so the ratio matches the full-screen
        // window.
        val metrics = DisplayMetrics().also { findViewById<CameraXCustomPreviewView>(R.id.preview_view).display.getRealMetrics(it) }
        val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)
        val width = findViewById<CameraXCustomPreviewView>(R.id.preview_view).width
        val height = findViewById<CameraXCustomPreviewView>(R.id.preview_view).height
        val rotation = findViewById<CameraXCustomPreviewView>(R.id.preview_view).display.rotation
        // Throws if it is called before setUpCamera has stored the provider.
        val cameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")

        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        // The ratio is written portrait-first (width:height) because ConstraintLayout's
        // dimensionRatio sizes the preview view in that order.
        val ratioStr = when (screenAspectRatio) {
            AspectRatio.RATIO_16_9 -> "9:16"
            else -> "3:4"
        }
        val params = findViewById<CameraXCustomPreviewView>(R.id.preview_view).layoutParams
        if (params is ConstraintLayout.LayoutParams) {
            params.dimensionRatio = ratioStr
        }
        val preview = Preview.Builder()
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build().also {
                it.setSurfaceProvider(findViewById<CameraXCustomPreviewView>(R.id.preview_view).surfaceProvider)
            }
        // Preview and capture share the same ratio and rotation, so the saved image frames what
        // the preview showed.
        imageCapture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
            .setFlashMode(flashMode)
            .setTargetAspectRatio(screenAspectRatio)
            .setTargetRotation(rotation)
            .build()

        // Unbinding first lets a lens switch replace the old use cases. If binding then fails,
        // camera keeps its earlier value, which on first setup is null.
        cameraProvider.unbindAll()
        try {
            camera = cameraProvider.bindToLifecycle(
                this, cameraSelector, preview, imageCapture
            )
        } catch (exc: Exception) {
            Log.e(TAG, "Use case binding failed", exc)
            ToastUtil.ShowDialog("相机启动失败")
        }
    }

    /**
     * Shows the wait dialog that onEvent later dismisses. When online it sends a request only if a
     * photo Uri exists; when offline it either opens the next retry dialog or, after three
     * dialogs, closes the screen.
     */
    private fun checkNetwork() {
        alertDialog?.dismiss()
        showWaitDialog(this, "正在获取时间戳，请稍候")
        if (NetWorkUtil.isNetworkConnected(this)) {
            imageUri?.let {
                reinforcePhoto(it)
            }
        } else {
            dismissWaitDialog()
            if (showNoInternetDialogCount < 3) {
                isApply = false
                showNoInternetDialog()
            } else {
                ToastUtil.ShowDialog(this, "网络异常，申请时间戳失败")
                isApply = false
                finish()
            }
        }
    }

    private fun hasBackCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    private fun hasFrontCamera(): Boolean {
        return cameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

    /**
     * Taps focus at the given point and zooms scale the current ratio. Both do nothing while
     * camera is null.
     */
    private val eventListener = object : ScalableListener.EventListener {
        override fun click(x: Float, y: Float) {
            val meteringPoint = findViewById<CameraXCustomPreviewView>(R.id.preview_view).meteringPointFactory.createPoint(x, y)
            val autoFocusAction = FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF).setAutoCancelDuration(3, TimeUnit.SECONDS).build()
            val future = camera?.cameraControl?.startFocusAndMetering(autoFocusAction)
            future?.addListener(Runnable {
            }, cameraExecutor)
        }

        override fun zoom(param: Float) {
            val zoomRatio = camera?.cameraInfo?.zoomState?.value?.zoomRatio
            if (zoomRatio != null) {
                camera?.cameraControl?.setZoomRatio(zoomRatio * param)
            }
        }
    }

    private fun initCameraListener() {
        // Requires a bound camera. The zoom state is read from the current camera at each
        // gesture, so zoom uses the current ratio.
        findViewById<CameraXCustomPreviewView>(R.id.preview_view).setCustomTouchListener(object :
            CameraXCustomPreviewView.CustomTouchListener {
            override fun zoom(param: Float) {
                // Scales the current ratio by the gesture factor; for example, 2.0 × 1.1 asks for
                // 2.2.
                val pinchScale = camera!!.cameraInfo.zoomState.value!!.zoomRatio * param
                camera!!.cameraControl.setZoomRatio(pinchScale)
            }

            @SuppressLint("UnsafeExperimentalUsageError")
            override fun click(x: Float, y: Float) {
                val meteringPoint: MeteringPoint = findViewById<CameraXCustomPreviewView>(R.id.preview_view).meteringPointFactory.createPoint(x, y)
                val autoFocusAction: FocusMeteringAction = FocusMeteringAction.Builder(meteringPoint, FocusMeteringAction.FLAG_AF).setAutoCancelDuration(3, TimeUnit.SECONDS).build()
                // The focus ring is drawn right away, and the result listener later marks it as
                // succeeded or failed.
                findViewById<FocusImageView>(R.id.focusView).startFocus(Point(x.toInt(), y.toInt()))
                val future: ListenableFuture<FocusMeteringResult> = camera!!.cameraControl.startFocusAndMetering(autoFocusAction)
                // Runs on the main executor because it updates FocusImageView. A failed or
                // interrupted result also cancels the pending focus action.
                future.addListener(Runnable {
                    try {
                        val result: FocusMeteringResult = future.get()
                        if (result.isFocusSuccessful) {
                            findViewById<FocusImageView>(R.id.focusView).onFocusSuccess()
                        } else {
                            findViewById<FocusImageView>(R.id.focusView).onFocusFailed()
                        }
                    } catch (e: ExecutionException) {
                        findViewById<FocusImageView>(R.id.focusView).onFocusFailed()
                        camera!!.cameraControl.cancelFocusAndMetering()
                        Log.e("拍照异常", e.toString())
                    } catch (e: InterruptedException) {
                        findViewById<FocusImageView>(R.id.focusView).onFocusFailed()
                        camera!!.cameraControl.cancelFocusAndMetering()
                        Log.e("拍照异常", e.toString())
                    }
                }, ContextCompat.getMainExecutor(this@CameraEvidenceActivity))
            }

            // Works as a toggle. When zoomed past the minimum it returns to linear zoom 0;
            // otherwise it jumps to the linear midpoint, 0.5.
            override fun doubleClick(x: Float, y: Float) {
                val currentZoom = camera!!.cameraInfo.zoomState.value!!
                if (currentZoom.zoomRatio > currentZoom.minZoomRatio) {
                    camera!!.cameraControl.setLinearZoom(0f)
                } else {
                    camera!!.cameraControl.setLinearZoom(0.5f)
                }
            }

            override fun longClick(x: Float, y: Float) {
            }
        })
    }

    /**
     * Splits the file path into a name and a directory with a trailing separator for
     * GetFileTsaUtils, then triggers a media scan of the file. It does nothing while the
     * "Controlrequestonetsa" preference is true.
     */
    private fun reinforcePhoto(imageUri: Uri) {
        if (!(SPUtils.get(this, "Controlrequestonetsa", false) as Boolean)) {
            val imageNamefile = File(imageUri.path)
            val filename = imageNamefile.name
            val imagePath = imageNamefile.parentFile.absolutePath + File.separator
            GetFileTsaUtils.getFileShaMethod(this, filename, imagePath, "1", "JPG", "1", "00:00:00")
            Tools.scanFileAsync(this, imageUri.path)
        }
    }

    /**
     * The listener runs on the main executor, so provider access and view updates share the UI
     * thread. The back lens is preferred, then the front; with neither it throws. The touch
     * listener is attached only after a successful bind.
     */
    private fun setUpCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(Runnable {
            cameraProvider = cameraProviderFuture.get()
            lensFacing = when {
                hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                else -> throw IllegalStateException("Back and front camera are unavailable")
            }
            updateFlashImage()
            updateCameraSwitchButton()
            bindCameraUseCases()
            if (camera != null) {
                initCameraListener()
            }
        }, ContextCompat.getMainExecutor(this))
    }

    private fun setUpListeners() {
        findViewById<ImageButton>(R.id.close_button)
            .setOnClickListener {
                finish()
            }
        findViewById<ImageButton>(R.id.flash_mode_button)
            .setOnClickListener {
                // Each tap cycles the flash mode AUTO → ON → OFF → AUTO.
                flashMode = when (flashMode) {
                    ImageCapture.FLASH_MODE_AUTO -> ImageCapture.FLASH_MODE_ON
                    ImageCapture.FLASH_MODE_ON -> ImageCapture.FLASH_MODE_OFF
                    else -> ImageCapture.FLASH_MODE_AUTO
                }
                updateFlashImage()
                imageCapture?.flashMode = flashMode
                // The torch is lit only in ON mode, so AUTO and OFF turn it off in the preview.
                camera?.cameraControl?.enableTorch(flashMode == ImageCapture.FLASH_MODE_ON)
            }
        findViewById<ImageButton>(R.id.switch_camera_button)
            .apply {
                // Starts disabled; updateCameraSwitchButton enables it once the provider shows
                // both lenses.
                this.isEnabled = false
            }
            .setOnClickListener {
                if (!hasBackCamera() || !hasFrontCamera()) return@setOnClickListener
                lensFacing = if (lensFacing == CameraSelector.LENS_FACING_FRONT)
                    CameraSelector.LENS_FACING_BACK
                else {
                    updateFlashImage()
                    imageCapture?.flashMode = ImageCapture.FLASH_MODE_OFF
                    CameraSelector.LENS_FACING_FRONT
                }
                // Rebinding rebuilds the preview and imageCapture for the new lens.
                bindCameraUseCases()
            }
        findViewById<ImageButton>(R.id.cancel_take_photo_button)
            .setOnClickListener {
                // Stops the review countdown, then deletes the photo and rescans its path so the
                // media store drops the file.
                viewModel.cancelCountdown()
                imageUri?.path?.let {
                    Tools.deleteFile(it)
                    Tools.scanFileAsync(this, it)
                }
            }
        findViewById<ImageButton>(R.id.take_photo_button)
            .setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
                override fun onMultiClick(v: View) {
                    takePhoto()
                }
            }))
        findViewById<ImageButton>(R.id.reinforce_photo_button)
            .setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
                override fun onMultiClick(v: View) {
                    // Stops the countdown and starts a request at once, then hides the review
                    // controls.
                    viewModel.cancelCountdown()
                    checkNetwork()
                    updateReinforcePhotoState(false)
                }
            }))
    }

    private fun setUpObservers() {
        // LOADING_INITIAL_PAGE opens the review controls, and each SUCCESS shows the seconds left,
        // for example "5s".
        viewModel.countdownLiveData.observe(this, Observer { response ->
            when (response.status) {
                ApiResponse.Status.LOADING_INITIAL_PAGE -> {
                    updateReinforcePhotoState(true)
                }
                ApiResponse.Status.SUCCESS -> {
                    findViewById<TextView>(R.id.countdown_text_view).text = "${response.data}s"
                }
                else -> {}
            }
        })
        // Any emission hides the review controls. SUCCESS starts a request unless isApply shows
        // one is already pending.
        viewModel.reinforcePhotoLiveData.observe(this, Observer { response ->
            updateReinforcePhotoState(false)
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    if (!isApply) {
                        isApply = true
                        checkNetwork()
                    }
                }
                else -> {}
            }
        })
        // Updates the timer in the open offline dialog. When it reaches 0 it retries, unless the
        // confirm button has already done so.
        viewModel.checkNetworkCountDownLiveData.observe(this, Observer { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    val data = response.data
                    timeText?.text = "${data}s"
                    if (data != null && data == 0L && !isApply) {
                        isApply = true
                        checkNetwork()
                    }
                }
                else -> {}
            }
        })
    }

    /**
     * The count goes up before the message is chosen, so dialogs one to three show their matching
     * text. The dialog cannot be cancelled, so the user must choose retry or close, and the
     * countdown started at the end triggers an automatic retry.
     */
    private fun showNoInternetDialog() {
        alertDialog?.dismiss()
        showNoInternetDialogCount++
        val alertDialogBuilder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(
            R.layout.dialog_newconfirm, null
        )
        alertDialog = alertDialogBuilder.setCancelable(false)
            .setView(view).show()
        timeText = view.findViewById(R.id.tvq) as TextView
        timeText?.visibility = View.VISIBLE
        contentText = view.findViewById(R.id.alert_content) as TextView
        when (showNoInternetDialogCount) {
            1 -> contentText?.setText(R.string.errormessagetv1)
            2 -> contentText?.setText(R.string.errormessagetv2)
            3 -> contentText?.setText(R.string.errormessagetv3)
        }
        view.findViewById<Button>(R.id.dialog_confirm)
            .setOnClickListener {
                alertDialog?.dismiss()
                if (!isApply) {
                    isApply = true
                    checkNetwork()
                }
            }
        view.findViewById<Button>(R.id.dialog_cancel)
            .setOnClickListener {
                alertDialog?.dismiss()
                isApply = false
                finish()
            }
        viewModel.startCheckNetworkCountDown()
    }

    private fun takePhoto() {
        // The file name uses the local time down to the second, inside the directory prepared in
        // onCreate.
        val photoFile = File(
            outputDirectory,
            "TSA_IMG_${Tools.getTimeByFormat("yyyyMMddHHmmss")}.jpg"
        )

        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // Nothing happens if capture is not yet bound. Callbacks run on cameraExecutor, so UI work
        // and the imageUri update are moved to the main thread.
        imageCapture?.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    runOnUiThread {
                        ToastUtil.ShowDialog("拍照失败")
                    }
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    val uri = Uri.fromFile(photoFile)
                    runOnUiThread {
                        imageUri = uri
                        // Handing the Uri to the view model starts the review countdown that
                        // drives the observers.
                        viewModel.startCountDown(uri)
                    }
                }
            })
    }

    private fun updateCameraSwitchButton() {
        try {
            // The button is enabled only when both lenses exist; an unavailable camera info
            // disables it.
            findViewById<ImageButton>(R.id.switch_camera_button).isEnabled = hasBackCamera() && hasFrontCamera()
        } catch (exception: CameraInfoUnavailableException) {
            findViewById<ImageButton>(R.id.switch_camera_button).isEnabled = false
        }
    }

    private fun updateFlashImage() {
        findViewById<ImageButton>(R.id.flash_mode_button)
            .setImageResource(
                when (flashMode) {
                    ImageCapture.FLASH_MODE_AUTO -> R.mipmap.flashlamzidong
                    ImageCapture.FLASH_MODE_ON -> R.mipmap.flashlampopen
                    else -> R.mipmap.flashlampclose
                }
            )
    }

    /**
     * True shows the review controls and disables flash and lens switching. The shutter uses
     * INVISIBLE so it keeps its layout space. False reverses all of this.
     */
    private fun updateReinforcePhotoState(isShow: Boolean) {
        findViewById<TextView>(R.id.countdown_text_view).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.cancel_take_photo_button).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.cancel_take_photo_text_view).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.take_photo_button).visibility = if (isShow) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(R.id.recapture_hint_text_view).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.reinforce_photo_button).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.reinforce_text_view).visibility = if (isShow) View.VISIBLE else View.GONE
        findViewById<ImageButton>(R.id.flash_mode_button).isEnabled = !isShow
        findViewById<ImageButton>(R.id.switch_camera_button).isEnabled = !isShow
        if (imageUri != null) {
            findViewById<ImageView>(R.id.photo_image_view).visibility = if (isShow) View.VISIBLE else View.GONE
            // Loads the saved file into the preview image through the image loader's file scheme.
            LoadImage.displayImage(ImageDownloader.Scheme.FILE.wrap(imageUri?.path), findViewById<ImageView>(R.id.photo_image_view), R.color.black)
        } else {
            findViewById<ImageView>(R.id.photo_image_view).visibility = View.GONE
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        // Only this screen's request code is handled. A grant starts the camera, and a refusal
        // shows a message and closes the screen.
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                setUpCamera()
            } else {
                ToastUtil.ShowDialog("没有获取到拍照权限")
                finish()
            }
        }
    }

    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }
}
