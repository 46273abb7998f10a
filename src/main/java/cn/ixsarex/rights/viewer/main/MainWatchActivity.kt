/*
 * Serves as the home screen where a logged-in user starts photo, sound or video evidence capture,
 * opens the evidence list or the personal page, and sees the current location as an address. A tap
 * on a capture tile passes login, network and Android 11+ all-files-access checks, makes the tile
 * unclickable and asks HomeViewModel for a version check. The versionUpdateLiveData observer then
 * either starts the update flow or calls getStatus. The status and account observers map the
 * answer to a capture activity, a balance dialog or an identity-verification dialog, calling
 * btnClick to make the tiles clickable again. State is shared through SPUtils preference keys:
 * onResume reads them to replay pending prompts and decide whether to fetch the phone and email
 * patterns, and the dialogs clear them once handled.
 */
package cn.ixsarex.rights.viewer.main

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.activity.ScreenRecordActivity
import cn.ixsarex.activity.SoundRecordingActivity
import cn.ixsarex.activity.VideoRecordingActivity
import cn.ixsarex.http.GetFileTsaUtils
import cn.ixsarex.http.UpdateUtils
import cn.ixsarex.rights.sdk.models.Account
import cn.ixsarex.rights.sdk.models.UserStatus
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.AuthencationAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.DeepLinkHelper
import cn.ixsarex.rights.sdk.utils.DeepLinkListener
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity
import cn.ixsarex.rights.viewer.camera.CameraEvidenceActivity
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment
import cn.ixsarex.rights.viewer.home.HomeViewModel
import cn.ixsarex.rights.viewer.my.MyFragment
import cn.ixsarex.rights.viewer.recycle.RecoverWebUrlActivity
import cn.ixsarex.rights.viewer.screen.ScreenRecorderActivity
import cn.ixsarex.rights.viewer.video.VideoEvidenceActivity
import cn.ixsarex.service.NewScreenRecordService
import cn.ixsarex.service.ScreenRecordService
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.PermissionsUtils
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ServiceUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import cn.ixsarex.utils.TsaLocationManager
import cn.ixsarex.view.ShowLoginStoragePop
import cn.ixsarex.view.VideoRecordingExceptionDialog
import com.alibaba.fastjson.JSON
import com.githang.statusbar.StatusBarCompat
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.message.PushAgent
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeParam
import com.zhuge.analysis.stat.ZhugeSDK
import de.greenrobot.event.EventBus
import java.util.HashMap
import kotlin.Pair

/**
 * Besides being the home screen, it receives location results from TsaLocationManager, which the
 * address row shows.
 */
class MainWatchActivity : BaseActivity(), TsaLocationManager.LocationListener {
    /**
     * Supplies phoneTypeLiveData and emailTypeLiveData, which hold the server's phone and email
     * validation patterns and are fetched from onResume.
     */
    private val viewModel by viewModels<MainViewModel>()
    /**
     * Drives the capture-start chain: getVersion, then getStatus, with getAccount as a retry. Each
     * step answers through one of the LiveData objects observed in setupObserver.
     */
    private val viewHomeModel by viewModels<HomeViewModel>()

    /**
     * Created the first time showPermissions runs and reused after that. A later call dismisses it
     * and shows it again instead of building a new one.
     */
    var authorityPop: ShowLoginStoragePop? = null
    /**
     * Reused the same way as authorityPop, by showVideoError.
     */
    var videoRecordingExceptionDialog: VideoRecordingExceptionDialog? = null
    /**
     * Time in milliseconds of the last back press that showed the exit hint. Starting at 0 makes
     * the first press always fall outside the 2000 ms window, so that press only shows the hint.
     */
    private var firstTime: Long = 0
    /**
     * Set back to null from either button, so the next showStoragePermissions call builds a new
     * popup with the text it is given.
     */
    var storagePop: ShowLoginStoragePop? = null

    /**
     * Location request used below Android 12.
     */
    var permissions = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
    )

    /**
     * Used on Android 12 and later, where the platform expects coarse location to be requested
     * along with fine location.
     */
    var permissionsLocation =
        arrayOf(
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
        )

    /**
     * Both branches write the same two flags as true. The flags therefore record that the storage
     * request has been made, not whether it was granted.
     */
    var permissionsStorageResult: PermissionsUtils.IPermissionsResult =
        object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {
                SPUtils.put(this@MainWatchActivity, "WRITE_READ_EXTERNALSTORAGE", true)
                SPUtils.put(
                    this@MainWatchActivity,
                    "PERMISSIONREADMEDIAIMAGES",
                    true
                )
            }

            override fun forbitPermissons() {
                SPUtils.put(this@MainWatchActivity, "WRITE_READ_EXTERNALSTORAGE", true)
                SPUtils.put(
                    this@MainWatchActivity,
                    "PERMISSIONREADMEDIAIMAGES",
                    true
                )
            }
        }

    /**
     * 定位权限申请回调
     */
    var permissionsResult: PermissionsUtils.IPermissionsResult =
        object : PermissionsUtils.IPermissionsResult {
            // After a grant, location is restarted so the address row can fill in without another
            // tap.
            override fun passPermissons() {
                TsaLocationManager.getSharedInstance().reStartLocation()
            }

            // A denial changes nothing; the address row keeps whatever text it had.
            override fun forbitPermissons() {
            }
        }

    /**
     * Picks the permission set by API level and routes the answer to permissionsResult. The answer
     * arrives through onRequestPermissionsResult, which forwards it to PermissionsUtils.
     */
    private fun applyLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PermissionsUtils.getInstance().chekPermissions(
                this,
                permissionsLocation,
                permissionsResult
            )
        } else {
            PermissionsUtils.getInstance().chekPermissions(
                this,
                permissions,
                permissionsResult
            )
        }
    }

    /**
     * From API 33 the Tools.permissionsImage set is requested, and Tools.permissions before that.
     * Either way the result goes to permissionsStorageResult.
     */
    private fun applyPermission() {

        if (Build.VERSION.SDK_INT >= 33) {
            PermissionsUtils.getInstance()
                .chekPermissions(this, Tools.permissionsImage, permissionsStorageResult)
        } else {
            PermissionsUtils.getInstance()
                .chekPermissions(this, Tools.permissions, permissionsStorageResult)
        }
    }

    /**
     * Checks location permission, not the GPS switch. Without the permission it offers a dialog
     * whose confirm button is handled by CheckGpsStateAction. With the permission it restarts
     * location and resets the address text.
     */
    private fun checkGpsState() {
        if (!Tools.isCheck(this, Tools.LocationPermissions())) {

            val title = resources.getString(R.string.prompt)
            val content = "未开启定位权限，取证位置信息将无法记录。"
            val btnConfirm = resources.getString(R.string.permission_settings_4)
            val btnCancel = resources.getString(R.string.cancel)
            val dialogFragment = TsaAlertDialogFragment.newInstance(
                TsaAlertDialogFragment.makeArgs(
                    title, content, btnConfirm, btnCancel
                )
            )
            dialogFragment.setConfirmDialogListener(CheckGpsStateAction(dialogFragment))
            dialogFragment.show(
                supportFragmentManager,
                TsaAlertDialogFragment::class.java.simpleName
            )
        } else {
            reStartLocation()
        }
    }

    /**
     * Only acts when offline, and then only warns. Nothing here stops the rest of onCreate.
     */
    private fun checkNetWork() {
        if (!NetWorkUtil.isNetworkConnected(this)) {
            val title = resources.getString(R.string.prompt)
            val content = "无网络连接，请检查网络是否正常"
            val btnConfirm = resources.getString(R.string.confirm)
            val btnCancel = resources.getString(R.string.cancel)
            val dialogFragment = TsaAlertDialogFragment.newInstance(
                TsaAlertDialogFragment.makeArgs(
                    title, content, btnConfirm, btnCancel
                )
            )
            dialogFragment.setConfirmDialogListener(CheckNetWorkAction(dialogFragment))
            dialogFragment.show(
                supportFragmentManager,
                TsaAlertDialogFragment::class.java.simpleName
            )
        }
    }

    /**
     * Starts location only if the permission is already held. No request is made here; asking is
     * left to the address-refresh tap.
     */
    private fun checkPermissions() {
        if (Tools.isCheck(this, Tools.LocationPermissions())) {
            TsaLocationManager.getSharedInstance().startLocation()
        }
    }

    /**
     * Only an intent carrying a data URI is handled. DeepLinkHelper works out the target and hands
     * back an Intent, which is launched from this activity.
     */
    private fun handleNotificationAndDeepLinkIntent(intent: Intent?) {
        intent?.let {
            it.data?.let { uriData ->
                val deepLinkHelper = DeepLinkHelper(
                    this,
                    object : DeepLinkListener {
                        override fun launchActivityWithIntent(intent: Intent) {
                            startActivity(intent)
                        }
                    }
                )
                deepLinkHelper.handleUrl(uriData)
            }
        }
    }

    /**
     * Wires every tile on the screen. The three capture tiles share one pattern: they turn
     * unclickable before a request and rely on btnClick, or on their own early-exit branches, to
     * become clickable again.
     */
    private fun listenerData() {
        findViewById<RelativeLayout>(R.id.rl_address_refresh).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // ADDRESSQUANXIANTANKUAN marks that the explanation step has been passed. On the
                // first tap, the row either restarts location and sets the flag if permission is
                // held, or shows the explanation popup, which sets the flag from either button.
                // After that, taps go through checkGpsState, which shows the settings dialog while
                // permission is still missing.
                if (!(SPUtils.get(this@MainWatchActivity, "ADDRESSQUANXIANTANKUAN", false) as Boolean)) {
                    if (Tools.isCheck(this@MainWatchActivity, Tools.LocationPermissions())) {
                        SPUtils.put(
                            this@MainWatchActivity,
                            "ADDRESSQUANXIANTANKUAN",
                            true
                        )
                        reStartLocation()
                    } else {
                        showPermissions()
                    }
                } else {
                    checkGpsState()
                }
                // The tap is tracked whichever branch ran.
                ZhugeSDK.getInstance()
                    .track(this@MainWatchActivity, resources.getString(R.string.zhu_ge_address))
            }
        })

        // NoDoubleClickListener wraps the handler to filter repeated taps. The isClickable switch
        // below also blocks taps while the version/status chain runs.
        findViewById<RelativeLayout>(R.id.camera_layout).setOnClickListener(
            NoDoubleClickListener(
                object : NoDoubleClick {
                    override fun onMultiClick(v: View) {
                        // When not logged in, nothing happens apart from the tracking call below.
                        if (TsaUtils.isLogin(this@MainWatchActivity)) {
                            // Disabled before any check. Each branch that stops here turns it back
                            // on itself, because no observer will call btnClick for a request that
                            // was never made.
                            findViewById<RelativeLayout>(R.id.camera_layout).isClickable = false
                            if (NetWorkUtil.isNetworkConnected(this@MainWatchActivity)) {
                                // On Android 11 and later, capture needs all-files access. Without
                                // it the user is sent to the storage-permission prompt instead of
                                // starting the chain.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                                    findViewById<RelativeLayout>(R.id.camera_layout).isClickable = true
                                    showTStoragePermissions()
                                } else {
                                    // Starts the chain for a photo. The versionUpdateLiveData
                                    // observer later passes data.first on to getStatus.
                                    viewHomeModel.getVersion(this@MainWatchActivity, HomeViewModel.ObtainEvidenceType.PHOTO)
                                }
                            } else {
                                findViewById<RelativeLayout>(R.id.camera_layout).isClickable = true
                                ToastUtil.ShowDialog(
                                    this@MainWatchActivity,
                                    "当前网络不可用,请联网后重新操作!"
                                )
                            }
                        }
                        ZhugeSDK.getInstance()
                            .track(this@MainWatchActivity, resources.getString(R.string.zhu_ge_camera))
                    }
                }
            )
        )

        // Same flow as the camera tile with the RADIO type. Once allowed, it ends in
        // SoundRecordingActivity.
        findViewById<RelativeLayout>(R.id.radio_layout).setOnClickListener(
            NoDoubleClickListener(
                object : NoDoubleClick {
                    override fun onMultiClick(v: View) {
                        if (TsaUtils.isLogin(this@MainWatchActivity)) {
                            findViewById<RelativeLayout>(R.id.radio_layout).isClickable = false
                            if (NetWorkUtil.isNetworkConnected(this@MainWatchActivity)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                                    findViewById<RelativeLayout>(R.id.radio_layout).isClickable = true
                                    showTStoragePermissions()
                                } else {
                                    viewHomeModel.getVersion(this@MainWatchActivity, HomeViewModel.ObtainEvidenceType.RADIO)
                                }
                            } else {
                                findViewById<RelativeLayout>(R.id.radio_layout).isClickable = true
                                ToastUtil.ShowDialog(
                                    this@MainWatchActivity,
                                    "当前网络不可用,请联网后重新操作!"
                                )
                            }
                        }
                        ZhugeSDK.getInstance()
                            .track(this@MainWatchActivity, resources.getString(R.string.zhu_ge_radio))
                    }
                }
            )
        )

        // Same flow as the camera tile with the VIDEO type. Once allowed, it ends in one of two
        // video activities depending on VIDEOTYPE.
        findViewById<RelativeLayout>(R.id.video_layout).setOnClickListener(
            NoDoubleClickListener(
                object : NoDoubleClick {
                    override fun onMultiClick(v: View) {
                        if (TsaUtils.isLogin(this@MainWatchActivity)) {
                            findViewById<RelativeLayout>(R.id.video_layout).isClickable = false
                            if (NetWorkUtil.isNetworkConnected(this@MainWatchActivity)) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !Environment.isExternalStorageManager()) {
                                    findViewById<RelativeLayout>(R.id.video_layout).isClickable = true
                                    showTStoragePermissions()
                                } else {
                                    viewHomeModel.getVersion(this@MainWatchActivity, HomeViewModel.ObtainEvidenceType.VIDEO)
                                }
                            } else {
                                findViewById<RelativeLayout>(R.id.video_layout).isClickable = true
                                ToastUtil.ShowDialog(
                                    this@MainWatchActivity,
                                    "当前网络不可用,请联网后重新操作!"
                                )
                            }
                        }
                        ZhugeSDK.getInstance()
                            .track(this@MainWatchActivity, resources.getString(R.string.zhu_ge_video))
                    }
                }
            )
        )

        // Needs no request, so the tile is never disabled. It opens EvidenceFragment inside
        // HeadlessFragmentStackActivity when logged in and online.
        findViewById<RelativeLayout>(R.id.evidence_layout).setOnClickListener(
            NoDoubleClickListener(
                object : NoDoubleClick {
                    override fun onMultiClick(v: View) {
                        if (TsaUtils.isLogin(this@MainWatchActivity)) {
                            if (NetWorkUtil.isNetworkConnected(this@MainWatchActivity)) {
                                HeadlessFragmentStackActivity.startInstance(
                                    this@MainWatchActivity, EvidenceFragment::class.java,
                                    EvidenceFragment.makeArgs(false)
                                )
                            } else {
                                ToastUtil.ShowDialog(
                                    this@MainWatchActivity,
                                    "当前网络不可用,请联网后重新操作!"
                                )
                            }
                        }
                    }
                }
            )
        )

        // Opens MyFragment the same way the evidence tile opens EvidenceFragment. It is not
        // tracked.
        findViewById<RelativeLayout>(R.id.my_home_layout).setOnClickListener(
            NoDoubleClickListener(
                object : NoDoubleClick {
                    override fun onMultiClick(v: View) {
                        if (TsaUtils.isLogin(this@MainWatchActivity)) {
                            if (NetWorkUtil.isNetworkConnected(this@MainWatchActivity)) {
                                HeadlessFragmentStackActivity.startInstance(
                                    this@MainWatchActivity,
                                    MyFragment::class.java,
                                    MyFragment.makeArgs(false)
                                )
                            } else {
                                ToastUtil.ShowDialog(
                                    this@MainWatchActivity,
                                    "当前网络不可用,请联网后重新操作!"
                                )
                            }
                        }
                    }
                }
            )
        )
    }

    /**
     * MAINORSUBACCOUNT decides the variant. When true, the dialog offers a buy button handled by
     * NoAccountDialogAction. When false, it shows the sub-account message with only a confirm
     * label.
     */
    private fun noAccountMethod() {
        if (SPUtils.get(this, "MAINORSUBACCOUNT", false) as Boolean) {
            showAlertNoAccountDialog()
        } else {
            showAlertNoAccountSubDialog()
        }
    }

    /**
     * Informational only: no listener is attached, so the buttons trigger no action from this
     * class.
     */
    private fun noLimitAccountMethod() {
        val title = resources.getString(R.string.hint)
        val content = resources.getString(R.string.sub_no_limit_balance_hint)
        val btnConfirm = resources.getString(R.string.confirm)
        val btnCancel = ""
        val dialogFragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, content, btnConfirm, btnCancel
            )
        )
        dialogFragment.show(
            supportFragmentManager,
            TsaAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * Puts the "locating" text in the address row until onLocationCallback replaces it with an
     * address or the failure text.
     */
    private fun reStartLocation() {
        TsaLocationManager.getSharedInstance().reStartLocation()
        findViewById<TextView>(R.id.tv_home_address).text =
                resources.getString(R.string.location)
    }

    /**
     * Must run before any request is made, so the observers are in place when the first result is
     * posted. onCreate calls it before listenerData for this reason.
     */
    private fun setupObserver() {
        viewModel.phoneTypeLiveData.observe(
            this
        ) { response ->

            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    try {
                        // Code "0001" counts as success. Its data string is stored as PHONETYPE,
                        // and FISRSTPHONETYPE set to true stops onResume from fetching again.
                        val jsonObject = JSON.parseObject(response.data)
                        if (jsonObject.getString("code") == "0001") {
                            val data = jsonObject.getString("data")
                            SPUtils.put(this@MainWatchActivity, "PHONETYPE", data)

                            SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", true)
                        } else {
                            // A "401" code also logs the user out. Any code other than "0001"
                            // clears FISRSTPHONETYPE, so the next online onResume fetches again.
                            if (jsonObject.getString("code") == "401") {
                                loginOutMethod(this@MainWatchActivity)
                                SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", false)
                            } else {
                                SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", false)
                            }
                            // Fallback phone pattern: a 1 followed by exactly ten digits. For
                            // example, 12345678901 (eleven digits) matches, while 1234567890 (ten
                            // digits) does not.
                            SPUtils.put(
                                this@MainWatchActivity,
                                "PHONETYPE",
                                "^(1)\\d{10}$"
                            )
                        }
                    } catch (e: Exception) {
                        // A response that cannot be parsed gets the same fallback. The exception
                        // is also reported to the crash service with the endpoint name as its tag.
                        SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", false)
                        SPUtils.put(this@MainWatchActivity, "PHONETYPE", "^(1)\\d{10}$")
                        CrashReport.postException(
                            e.hashCode(),
                            e.message,
                            "请求接口异常customer/regularMobile",
                            "",
                            HashMap()
                        )
                    }
                }

                // A failed request stores the fallback too, so PHONETYPE always holds some pattern
                // after a response arrives. LOADING_INITIAL_PAGE is ignored.
                ApiResponse.Status.ERROR -> {
                    SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", false)
                    SPUtils.put(this@MainWatchActivity, "PHONETYPE", "^(1)\\d{10}$")
                }

                ApiResponse.Status.LOADING_INITIAL_PAGE -> {
                }
            }
        }

        // Mirrors the phone observer for EMIALTYPE. It writes the same FISRSTPHONETYPE flag, so
        // whichever of the two responses lands last decides whether onResume fetches both again.
        viewModel.emailTypeLiveData.observe(
            this
        ) { response ->

            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    try {
                        val jsonObject = JSON.parseObject(response.data)
                        if (jsonObject.getString("code") == "0001") {
                            val data = jsonObject.getString("data")
                            SPUtils.put(this@MainWatchActivity, "EMIALTYPE", data)
                            SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", true)
                        } else {
                            if (jsonObject.getString("code") == "401") {
                                loginOutMethod(this@MainWatchActivity)
                                SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", false)
                            } else {
                                SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", false)
                            }
                            SPUtils.put(
                                this@MainWatchActivity,
                                "EMIALTYPE",
                                "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$"
                            )
                        }
                    } catch (e: Exception) {
                        SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", false)
                        SPUtils.put(
                            this@MainWatchActivity,
                            "EMIALTYPE",
                            "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$"
                        )
                        // Reported under the email endpoint tag, so the two observers' failures
                        // can be told apart.
                        CrashReport.postException(
                            e.hashCode(),
                            e.message,
                            "请求接口异常customer/regularEmail",
                            "",
                            HashMap()
                        )
                    }
                }

                ApiResponse.Status.ERROR -> {
                    SPUtils.put(this@MainWatchActivity, "FISRSTPHONETYPE", false)
                    SPUtils.put(
                        this@MainWatchActivity,
                        "EMIALTYPE",
                        "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$"
                    )
                }

                ApiResponse.Status.LOADING_INITIAL_PAGE -> {
                }
            }
        }

        // Result of getStatus. SUCCESS means the account may capture with no balance limit, so the
        // type in data.first starts capture as AUSER with time -1.
        viewHomeModel.statusLiveData.observe(
            this
        ) { resource ->

            when (resource.status) {
                ApiResponse.Status.SUCCESS -> {
                    resource.data?.let { data ->
                        btnClick()
                        startObtainEvidence(data.first, -1, HomeViewModel.ObtainUserType.AUSER)
                    }
                }

                // An ERROR carrying a Pair holds the type in first and, in second, either a
                // UserStatus (verification problem) or an Account (balance problem). The safe
                // casts below leave exactly one of them non-null.
                ApiResponse.Status.ERROR -> {
                    val errorData = resource.errorData
                    if (errorData is Pair<*, *>) {
                        btnClick()
                        val userStatus = errorData.second as? UserStatus
                        val data = errorData.second as? Account
                        if (userStatus != null) {
                            when (userStatus.userStatus) {
                                // The account is not verified. The status code is passed on as
                                // text, and showPerfect can retry through getAccount with the same
                                // type.
                                UserStatus.Status.UNAUTHORIZED -> {
                                    dismissWaitDialog()
                                    showPerfect(
                                        userStatus.status.toString(),
                                        errorData.first as HomeViewModel.ObtainEvidenceType
                                    )
                                }

                                // Verification is still under review, so only a toast is shown.
                                // The wait dialog is closed first because no capture will start.
                                UserStatus.Status.AUDIT -> {
                                    dismissWaitDialog()
                                    ToastUtil.ShowDialog(
                                        this@MainWatchActivity,
                                        resources.getString(R.string.audit)
                                    )
                                }

                                else -> {

                                }
                            }
                        } else {
                            // getAccountStateTwo picks the balance case for this capture type. The
                            // two capture cases below reach startObtainEvidence, which closes the
                            // wait dialog itself.
                            data?.let { acc ->
                                when (acc.getAccountStateTwo(errorData.first as HomeViewModel.ObtainEvidenceType)) {
                                    Account.AccountState.FEWTIMESTOEVIDENCE -> {
                                        // 无取证余额
                                        dismissWaitDialog()
                                        // Low balance: the user can still capture. tsCount becomes
                                        // the time passed on if they choose to continue.
                                        showAlertDialog(
                                            acc.tsCount!!.toInt(),
                                            errorData.first as HomeViewModel.ObtainEvidenceType,
                                            HomeViewModel.ObtainUserType.CUSER
                                        )
                                    }

                                    Account.AccountState.NOFREQUENCY -> {
                                        dismissWaitDialog()
                                        // No per-use balance at all: the dialog variant depends on
                                        // main or sub account.
                                        noAccountMethod()
                                    }

                                    Account.AccountState.NOSUBFREQUENCY -> {
                                        // 无有效期余额
                                        dismissWaitDialog()
                                        noLimitAccountMethod()
                                    }

                                    Account.AccountState.FORENSICNUM -> {
                                        //有有效期余额
                                        startObtainEvidence(
                                            errorData.first as HomeViewModel.ObtainEvidenceType,
                                            acc.tsCount!!.toInt(),
                                            HomeViewModel.ObtainUserType.BUSER
                                        )
                                    }

                                    Account.AccountState.FORENSICTHREE -> {
                                        //有两个余额 一个有有次余额 一个有有效期余额
                                        startObtainEvidence(
                                            errorData.first as HomeViewModel.ObtainEvidenceType,
                                            acc.tsCount!!.toInt(),
                                            HomeViewModel.ObtainUserType.CUSER
                                        )
                                    }

                                    else -> {

                                    }
                                }
                            }
                        }
                    } else {
                        // An ERROR without a Pair is a transport-level failure. A logged-in user
                        // gets the network toast, and anyone else is logged out.
                        btnClick()
                        dismissWaitDialog()
                        if (SPUtils.get(this@MainWatchActivity, "isLogin", false) as Boolean) {
                            ToastUtil.ShowDialog(this@MainWatchActivity, "网络异常,请稍后重试!")
                            ZhugeSDK.getInstance()
                                .track(
                                    this@MainWatchActivity,
                                    resources.getString(R.string.zhu_ge_network_error)
                                )
                        } else {
                            TsaUtils.loginOutMethod(this@MainWatchActivity)
                        }
                    }

                }

                else -> {
                    // Any status other than SUCCESS or ERROR ends the flow the same way as a
                    // network failure: tiles clickable, wait dialog closed, toast and tracking
                    // event.
                    btnClick()
                    dismissWaitDialog()
                    ToastUtil.ShowDialog(this@MainWatchActivity, "网络异常,请稍后重试!")
                    ZhugeSDK.getInstance()
                        .track(
                            this@MainWatchActivity,
                            resources.getString(R.string.zhu_ge_network_error)
                        )
                }
            }
        }

        // Result of getAccount, the retry made from showPerfect. It runs the same balance mapping
        // as the status observer, with no UserStatus branch, and re-enables the tiles before
        // reading the error.
        viewHomeModel.accountLiveData.observe(
            this
        ) { resource ->

            when (resource.status) {
                ApiResponse.Status.SUCCESS -> {
                    resource.data?.let { data ->
                        btnClick()
                        startObtainEvidence(data.first, -1, HomeViewModel.ObtainUserType.AUSER)
                    }
                }

                ApiResponse.Status.ERROR -> {
                    btnClick()
                    val errorData = resource.errorData
                    if (errorData is Pair<*, *>) {
                        val data = errorData.second as? Account
                        data?.let { acc ->
                            acc.getAccountStateTwo(errorData.first as HomeViewModel.ObtainEvidenceType)?.let { state ->
                                when (state) {
                                    Account.AccountState.FEWTIMESTOEVIDENCE -> {
                                        // 无取证余额
                                        dismissWaitDialog()
                                        showAlertDialog(
                                            acc.tsCount!!.toInt(),
                                            errorData.first as HomeViewModel.ObtainEvidenceType,
                                            HomeViewModel.ObtainUserType.CUSER
                                        )
                                    }

                                    Account.AccountState.NOFREQUENCY -> {
                                        dismissWaitDialog()
                                        noAccountMethod()
                                    }

                                    Account.AccountState.NOSUBFREQUENCY -> {
                                        // 无有效期余额
                                        dismissWaitDialog()
                                        noLimitAccountMethod()
                                    }

                                    Account.AccountState.FORENSICNUM -> {
                                        //有有效期余额
                                        startObtainEvidence(
                                            errorData.first as HomeViewModel.ObtainEvidenceType,
                                            acc.tsCount!!.toInt(),
                                            HomeViewModel.ObtainUserType.BUSER
                                        )
                                    }

                                    Account.AccountState.FORENSICTHREE -> {
                                        //有两个余额 一个有有次余额 一个有有效期余额
                                        startObtainEvidence(
                                            errorData.first as HomeViewModel.ObtainEvidenceType,
                                            acc.tsCount!!.toInt(),
                                            HomeViewModel.ObtainUserType.CUSER
                                        )
                                    }

                                    else -> {

                                    }
                                }
                            }
                        }
                    } else {
                        // Same transport-failure handling as in the status observer.
                        dismissWaitDialog()
                        if (SPUtils.get(this@MainWatchActivity, "isLogin", false) as Boolean) {
                            ToastUtil.ShowDialog(this@MainWatchActivity, "网络异常,请稍后重试!")
                            ZhugeSDK.getInstance()
                                .track(
                                    this@MainWatchActivity,
                                    resources.getString(R.string.zhu_ge_network_error)
                                )
                        } else {
                            TsaUtils.loginOutMethod(this@MainWatchActivity)
                        }
                    }
                }

                ApiResponse.Status.LOADING_INITIAL_PAGE -> {

                }
            }
        }

        // A frozen account closes the wait dialog, re-enables the tiles, shows the frozen message
        // and leaves through TsaUtils.exitMethod. A false value does nothing.
        viewHomeModel.loginFreeznLiveData.observe(
            this
        ) { status ->

            if (status) {
                dismissWaitDialog()
                btnClick()
                ToastUtil.ShowDialog(this@MainWatchActivity, resources.getString(R.string.frozen))
                TsaUtils.exitMethod(this@MainWatchActivity)
            }
        }

        // An expired token ends the chain and logs out. Unlike the frozen case, no toast is shown
        // here.
        viewHomeModel.tokenOvertimeLiveData.observe(
            this
        ) { status ->

            if (status) {
                dismissWaitDialog()
                btnClick()
                TsaUtils.loginOutMethod(this@MainWatchActivity)
            }
        }

        viewHomeModel.versionUpdateLiveData.observe(
            this
        ) { resource ->

            when (resource.status) {
                // The wait dialog opens when the version check starts. Every later exit of the
                // chain is expected to close it.
                ApiResponse.Status.LOADING_INITIAL_PAGE -> {
                    showWaitDialog(this@MainWatchActivity, "网络请求中")
                }

                ApiResponse.Status.SUCCESS -> {
                    resource.data!!.let { data ->
                        val jsonObject = JSON.parseObject(data.second)
                        if (jsonObject.getString("code") == "0001" ) {
                            val getData = jsonObject.getString("data")
                            val dataString = JSON.parseObject(getData)
                            // Integer.decode also accepts hex or octal prefixes. For example, "15"
                            // gives 15 and "0x0F" gives 15 as well.
                            val version = java.lang.Integer.decode(dataString.getString("version"))
                            val type = dataString.getInteger("type")

                            // Only type 2 with a newer server version diverts to the update flow.
                            // For example, server "15" against local "14" with type 2 stops the
                            // capture and shows the update, while type 1 with the same numbers
                            // continues to getStatus.
                            if (type == 2 && version > java.lang.Integer.decode(Tools.getVersionCode(
                                            this@MainWatchActivity
                                    ))) {
                                dismissWaitDialog()
                                btnClick()
                                // The whole data string is handed to UpdateUtils, which reads the
                                // update details from it.
                                UpdateUtils.checkVsion(this@MainWatchActivity, jsonObject.getString("data"))
                            } else {
                                viewHomeModel.getStatus(data.first)
                            }
                        } else {
                            // Any code other than "0001" still lets capture continue, so a failed
                            // version lookup does not block the user.
                            viewHomeModel.getStatus(data.first)
                        }
                    }
                }

                ApiResponse.Status.ERROR -> {
                    dismissWaitDialog()
                    // On failure, ISUPDTAEVERSIONDAILOG is reset and Unmandatoryupdates is set to
                    // "2", the same value written when leaving through a double back press.
                    SPUtils.put(this@MainWatchActivity, "ISUPDTAEVERSIONDAILOG", false)
                    ToastUtil.ShowDialog(this@MainWatchActivity, "网络异常,请稍后重试!")
                    SPUtils.put(
                        this@MainWatchActivity,
                        "Unmandatoryupdates",
                        "2"
                    )
                    btnClick()
                    ZhugeSDK.getInstance()
                        .track(
                            this@MainWatchActivity,
                            resources.getString(R.string.zhu_ge_network_error)
                        )
                }
            }
        }
    }

    /**
     * Shown when the per-use balance is low. The cancel button, labelled for continuing, starts
     * capture with the same arguments. The confirm button goes to ShowAlertDialogInvoiceAction,
     * which gets the same arguments so it can also resume capture.
     */
    private fun showAlertDialog(time: Int, type: HomeViewModel.ObtainEvidenceType, userType: HomeViewModel.ObtainUserType){
        val title = resources.getString(R.string.hint)
        val content = resources.getString(R.string.few_hint)
        val btnConfirm = resources.getString(R.string.go_buy_two)
        val btnCancel = resources.getString(R.string.go_quzheng)
        val dialogFragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, content, btnConfirm, btnCancel
            )
        )

        dialogFragment.setCancelDialogListener {
            startObtainEvidence(type, time, userType)
        }

        dialogFragment.setConfirmDialogListener(ShowAlertDialogInvoiceAction(dialogFragment, this, type, time, userType))
        dialogFragment.show(
            supportFragmentManager,
            TsaAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * Main-account variant of the no-balance message. Only the confirm button has a handler,
     * NoAccountDialogAction.
     */
    private fun showAlertNoAccountDialog() {
        val title = resources.getString(R.string.hint)
        val content = resources.getString(R.string.no_time_balance)
        val btnConfirm = resources.getString(R.string.go_buy)
        val btnCancel = resources.getString(R.string.cancel)
        val dialogFragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, content, btnConfirm, btnCancel
            )
        )
        dialogFragment.setConfirmDialogListener(NoAccountDialogAction(dialogFragment, this))
        dialogFragment.show(
            supportFragmentManager,
            TsaAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * Sub-account variant: no listener is attached, so it only informs.
     */
    private fun showAlertNoAccountSubDialog() {
        val title = resources.getString(R.string.hint)
        val content = resources.getString(R.string.sub_no_balance_hint)
        val btnConfirm = resources.getString(R.string.confirm)
        val btnCancel = ""
        val dialogFragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, content, btnConfirm, btnCancel
            )
        )
        dialogFragment.show(
            supportFragmentManager,
            TsaAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * Main-account debt notice, shown once from onResume. Confirm and cancel each have their own
     * action object holding the dialog.
     */
    private fun showArrearsDialog() {
        val title = resources.getString(R.string.reminder)
        val content = resources.getString(R.string.apply_arrears_dialog)
        val btnConfirm = resources.getString(R.string.go_buy_two)
        val btnCancel = resources.getString(R.string.cancel)
        val dialogFragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, content, btnConfirm, btnCancel
            )
        )
        dialogFragment.setConfirmDialogListener(ArrearsConfirmAction(dialogFragment))
        dialogFragment.setCancelDialogListener(ArrearsCancelAction(dialogFragment))
        dialogFragment.show(
            supportFragmentManager,
            TsaAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * Sub-account debt notice. Its one button opens the evidence list and then closes the dialog.
     */
    private fun showArrearsSubDialog() {
        val title = resources.getString(R.string.reminder)
        val content = resources.getString(R.string.apply_arrears_sub_dialog)
        val btnConfirm = resources.getString(R.string.look_evidence)
        val btnCancel = ""
        val dialogFragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, content, btnConfirm, btnCancel
            )
        )
        dialogFragment.setConfirmDialogListener {
            HeadlessFragmentStackActivity.startInstance(
                this@MainWatchActivity,
                EvidenceFragment::class.java,
                EvidenceFragment.makeArgs(false)
            )
            dialogFragment.dismiss()
        }
        dialogFragment.show(
            supportFragmentManager,
            TsaAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * FILETAMPREING is cleared only by the confirm listener. Until that happens, each onResume of
     * a logged-in user shows this dialog again.
     */
    private fun showFileTamp() {
        val title = resources.getString(R.string.prompt)
        val content = resources.getString(R.string.file_tamp_hint)
        val btnConfirm = resources.getString(R.string.confirm)
        val btnCancel = ""
        val dialogFragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, content, btnConfirm, btnCancel
            )
        )
        dialogFragment.setConfirmDialogListener {
            SPUtils.put(this@MainWatchActivity, "FILETAMPREING", false)
        }
        dialogFragment.show(
            supportFragmentManager,
            TsaAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * Tracks the verification prompt, then picks one of three dialogs. Main accounts with an
     * identityId can retry through getAccount. Main accounts without one get guidance and a
     * realname retry. Sub accounts get an information-only dialog.
     */
    private fun showPerfect(status: String, type: HomeViewModel.ObtainEvidenceType) {
        ZhugeSDK.getInstance()
            .track(this@MainWatchActivity, resources.getString(R.string.zhu_ge_ren_zheng_hint))
        if ((SPUtils.get(
                this@MainWatchActivity,
                "MAINORSUBACCOUNT",
                false
            ) as Boolean)
        ) {

            if (!TextUtils.isEmpty(
                    SPUtils.get(
                        this@MainWatchActivity,
                        "identityId",
                        ""
                    ) as String
                )
            ) {
                val title = resources.getString(R.string.hint)
                val content = resources.getString(R.string.authenticate)
                val btnConfirm = resources.getString(R.string.go_to_authenticate)
                val btnCancel = resources.getString(R.string.cancel)
                val dialogFragment = AuthencationAlertDialogFragment.newInstance(
                    AuthencationAlertDialogFragment.makeArgs(
                        title, content, btnConfirm, btnCancel
                    )
                )
                // identityId is read again when cancel is tapped. getAccount runs only if it is
                // still non-empty at that moment.
                dialogFragment.setCancelDialogListener {
                    if (!TextUtils.isEmpty(
                            SPUtils.get(
                                this@MainWatchActivity,
                                "identityId",
                                ""
                            ) as String
                        )
                    ) {
                        viewHomeModel.getAccount(type)
                    }
                }
                // The confirm action gets the capture type and status code, so it can carry the
                // interrupted capture into verification.
                dialogFragment.setConfirmDialogListener(ShowPerfectRealnameAction(dialogFragment, this, type, status))
                dialogFragment.show(
                    supportFragmentManager,
                    AuthencationAlertDialogFragment::class.java.simpleName
                )
            } else {
                val title = resources.getString(R.string.hint)
                val content = resources.getString(R.string.authenticate)
                val btnConfirm = resources.getString(R.string.go_to_authenticate)
                val btnCancel = resources.getString(R.string.dialog_authen)
                val dialogFragment = AuthencationAlertDialogFragment.newInstance(
                    AuthencationAlertDialogFragment.makeArgs(
                        title, content, btnConfirm, btnCancel
                    )
                )
                // Without an identityId, the cancel side leads to guidance instead of a retry, and
                // both actions get the status code instead of the capture type.
                dialogFragment.setCancelDialogListener(ShowPerfectGuidanceAction(dialogFragment, this, status))

                dialogFragment.setConfirmDialogListener(ShowPerfectRealnameRetryAction(dialogFragment, this, status))
                dialogFragment.show(
                    supportFragmentManager,
                    AuthencationAlertDialogFragment::class.java.simpleName
                )
            }
        } else {
            // Sub accounts cannot verify from here, so only a message is shown.
            val title = resources.getString(R.string.hint)
            val content = resources.getString(R.string.authenticate_two)
            val btnConfirm = resources.getString(R.string.confirm)
            val btnCancel = ""
            val dialogFragment = AuthencationAlertDialogFragment.newInstance(
                AuthencationAlertDialogFragment.makeArgs(
                    title, content, btnConfirm, btnCancel
                )
            )
            dialogFragment.show(
                supportFragmentManager,
                AuthencationAlertDialogFragment::class.java.simpleName
            )
        }
    }

    /**
     * Explains location use before the system prompt. Both buttons set ADDRESSQUANXIANTANKUAN, so
     * the refresh row never shows this popup again. Only the right button goes on to request the
     * permission.
     */
    private fun showPermissions() {
        if (authorityPop != null) {
            authorityPop!!.dialogDismiss()
        } else {
            val title = resources.getString(R.string.authority_one)
            authorityPop = ShowLoginStoragePop(this@MainWatchActivity, title)
        }
        authorityPop!!.LoginStorageShow()

        // The listener is set again on each call. The reused popup answers with the closure of the
        // latest call.
        authorityPop?.setOnClickListener(object : ShowLoginStoragePop.OnButtonClickListener {
            override fun OnLeftCilck() {
                SPUtils.put(this@MainWatchActivity, "ADDRESSQUANXIANTANKUAN", true)
            }

            override fun OnRightCilck() {
                SPUtils.put(this@MainWatchActivity, "ADDRESSQUANXIANTANKUAN", true)
                applyLocationPermission()
            }
        })
    }

    /**
     * The text doubles as the mode: if it equals authority_6 the popup handles all-files access,
     * and any other text handles storage or media permission.
     */
    private fun showStoragePermissions(string: String) {
        if (storagePop != null) {
            storagePop!!.dialogDismiss()
        } else {
            storagePop = ShowLoginStoragePop(this@MainWatchActivity, string)
        }
        storagePop!!.LoginStorageShow()
        storagePop?.setOnClickListener(object : ShowLoginStoragePop.OnButtonClickListener {
            override fun OnLeftCilck() {
                // Declining still sets the flags. For all-files access that means the next tap
                // goes to TsaUtils.showNoAllPermissions instead of this popup.
                if (string == resources.getString(R.string.authority_6)) {
                    SPUtils.put(
                        this@MainWatchActivity,
                        "ALLFILEQUANXIAN",
                        true
                    )
                } else {
                    SPUtils.put(
                        this@MainWatchActivity,
                        "HOMESHARESHENQINGQUANXIANTANKUANG",
                        true
                    )
                    SPUtils.put(this@MainWatchActivity, "WRITE_READ_EXTERNALSTORAGE", true)
                    SPUtils.put(
                        this@MainWatchActivity,
                        "PERMISSIONREADMEDIAIMAGES",
                        true
                    )
                }
                storagePop = null
            }

            override fun OnRightCilck() {
                storagePop = null
                if (string == resources.getString(R.string.authority_6)) {
                    SPUtils.put(this@MainWatchActivity, "ALLFILEQUANXIAN", true)
                    // Opens the system page where this package's all-files access is switched on.
                    // The grant is checked again on the next tile tap.
                    val intent = Intent(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION)
                    intent.data = Uri.parse("package:" + this@MainWatchActivity?.packageName)
                    startActivity(intent)
                } else {
                    SPUtils.put(
                        this@MainWatchActivity,
                        "HOMESHARESHENQINGQUANXIANTANKUANG",
                        true
                    )
                    // Storage or media runtime request; the answer lands in
                    // permissionsStorageResult.
                    applyPermission()
                }
            }
        })
    }

    /**
     * The SURE flag is written when the dialog is shown, before any tap, so onResume shows it at
     * most once per protocol-update flag.
     */
    private fun showSubDialog() {
        val title = resources.getString(R.string.prompt)
        val content = resources.getString(R.string.main_sub_account_hint)
        val btnConfirm = resources.getString(R.string.confirm)
        val btnCancel = ""
        val dialogFragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, content, btnConfirm, btnCancel
            )
        )
        SPUtils.put(
            this@MainWatchActivity,
            "SUBUSERPROTOCOLUPDATESTATUSSURE",
            true
        )
        dialogFragment.show(
            supportFragmentManager,
            TsaAlertDialogFragment::class.java.simpleName
        )
    }

    /**
     * The first time, the custom all-files popup is shown. Once ALLFILEQUANXIAN is set,
     * TsaUtils.showNoAllPermissions takes over.
     */
    private fun showTStoragePermissions() {
        if (!(SPUtils.get(this@MainWatchActivity, "ALLFILEQUANXIAN", false) as Boolean)) {
            val string = resources.getString(R.string.authority_6)
            showStoragePermissions(string)
        } else {
            TsaUtils.showNoAllPermissions(this)
        }
    }

    /**
     * Offers recovery after an interrupted video capture. The right button opens
     * RecoverWebUrlActivity when a path was saved, and otherwise points the user to the evidence
     * list with a toast.
     */
    private fun showVideoError() {
        if (videoRecordingExceptionDialog != null) {
            videoRecordingExceptionDialog!!.dialogDismiss()
        } else {
            videoRecordingExceptionDialog = VideoRecordingExceptionDialog(this@MainWatchActivity)
        }
        videoRecordingExceptionDialog!!.showVideoDialog()
        videoRecordingExceptionDialog?.setOnClickListener(object :
            VideoRecordingExceptionDialog.OnButtonClickListener {
            override fun OnRightClick() {
                val bathPath = SPUtils.get(this@MainWatchActivity, "VIDEORECORDINGEXCEPTIONBATH", "") as String
                if (TextUtils.isEmpty(bathPath)){
                    ToastUtil.ShowDialog(this@MainWatchActivity,"请从证据列表查看最新取证据")
                }else{
                    RecoverWebUrlActivity.startActivity(this@MainWatchActivity, bathPath)
                }
                // All four flags are cleared after the tap, so onResume will not show this dialog
                // again and the saved path is dropped.
                SPUtils.put(this@MainWatchActivity, "VIDEORECORDINGEXCEPTION", false)
                SPUtils.put(this@MainWatchActivity, "VIDEORECORDINGEXCEPTIONBATH", "")
                SPUtils.put(this@MainWatchActivity, "FRISTEEVIDENCE", false)
                SPUtils.put(this@MainWatchActivity, "GETTSAFILESHOW", false)

            }
        })
    }

    /**
     * time is -1 for AUSER; otherwise it is tsCount from the account. PHOTO uses neither time nor
     * userType, and RADIO uses only time.
     */
    private fun startObtainEvidence(type: HomeViewModel.ObtainEvidenceType, time: Int, userType: HomeViewModel.ObtainUserType) {
        when (type) {
            HomeViewModel.ObtainEvidenceType.PHOTO -> {
                CameraEvidenceActivity.startActivity(this@MainWatchActivity, this@MainWatchActivity)
            }
            HomeViewModel.ObtainEvidenceType.RADIO -> {
                SoundRecordingActivity.startInstance(this@MainWatchActivity, time)
            }

            HomeViewModel.ObtainEvidenceType.VIDEO -> {
                // VIDEOTYPE defaults to true, so VideoEvidenceActivity is used unless the flag has
                // been set to false.
                if (SPUtils.get(this@MainWatchActivity, "VIDEOTYPE", true) as Boolean){
                    VideoEvidenceActivity.startInstance(this@MainWatchActivity, this@MainWatchActivity, time, userType)
                } else {
                    VideoRecordingActivity.startInstance(this@MainWatchActivity, time, userType)
                }
            }
        }
        // Closes the wait dialog opened by the version check, after whichever activity was
        // started.
        dismissWaitDialog()
    }

    /**
     * Only the three capture tiles are touched. The evidence and personal tiles are never
     * disabled.
     */
    fun btnClick() {
        findViewById<RelativeLayout>(R.id.camera_layout).isClickable = true
        findViewById<RelativeLayout>(R.id.radio_layout).isClickable = true
        findViewById<RelativeLayout>(R.id.video_layout).isClickable = true
    }

    /**
     * The location listener is registered before checkPermissions starts location, so the first
     * callback is not missed. setupObserver comes before listenerData, so results from the first
     * tap have an observer.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_watch_two_main)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true)
        TsaLocationManager.getSharedInstance().registerLocationListener(this)
        setupObserver()
        checkNetWork()
        checkPermissions()
        listenerData()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops location and flushes pending analytics events when the screen is destroyed.
        TsaLocationManager.getSharedInstance().destroyLocation()
        EventBus.getDefault().unregister(this)
        ZhugeSDK.getInstance().flush(applicationContext)
    }

    /**
     * The back key needs two presses within 2000 ms. For example, a press at t=10000 with
     * firstTime 0 gives 10000 > 2000, so it shows the hint and stores 10000. A press at t=11500
     * gives 1500, so it takes the exit path.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val secondTime = System.currentTimeMillis()
            if (secondTime - firstTime > 2000) {
                firstTime = secondTime
                ToastUtil.makeShortText(this@MainWatchActivity, resources.getString(R.string.back_string))
                // Consuming the first press keeps the activity open.
                return true
            }

            SPUtils.put(
                this@MainWatchActivity,
                "Unmandatoryupdates",
                "2"
            )
            // The app's activities are finished 300 ms later, not at once. super.onKeyDown still runs for this
            // back press in the meantime.
            Handler(Looper.getMainLooper())
                .postDelayed(ExitAppRunnable, 300)
        }
        // Other keys, and the confirming back press, go to the default handling.
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Callback from TsaLocationManager. An empty address shows the failure text that asks for a
     * manual refresh.
     */
    override fun onLocationCallback(
            locationType: Int,
            latitude: Double,
            longitude: Double,
            address: String
    ) {
        if (!TextUtils.isEmpty(address)) {
            findViewById<TextView>(R.id.tv_home_address).text = address
        } else {
            findViewById<TextView>(R.id.tv_home_address).text =
                    "定位失败，请手动刷新"
        }
        // Location is stopped after each callback. Another fix needs reStartLocation, through the
        // refresh row or a permission grant.
        TsaLocationManager.getSharedInstance().destroyLocation()
    }

    /**
     * Lets a deep link reach this activity when it is already running; onCreate does not look at
     * the launch intent's data here.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            handleNotificationAndDeepLinkIntent(it)
        }
    }

    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<String>,
            grantResults: IntArray
    ) {
        // Forwarding to PermissionsUtils is what fires the passPermissons or forbitPermissons
        // callbacks of the pending request.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionsUtils.getInstance().onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    /**
     * Analytics is set up again on each resume, before the flags below are read.
     */
    override fun onResume() {
        super.onResume()
        ZhugeSDK.getInstance().openLog()
        ZhugeSDK.getInstance().openDebug()
        ZhugeSDK.getInstance().openAutoTrack()
        val param = ZhugeParam.Builder()
            .appKey("YOUR_ZHUGE_APP_KEY")
            .appChannel("tsa")
            .build()
        ZhugeSDK.getInstance().initWithParam(this, param)
        SPUtils.put(this, "ISHUAWEI", false)
        // The crash reporter, push agent, taobao helper and WeChat API are set up only once
        // AGREENTYINSIXIEYI is true. Until then, every resume skips them.
        if (SPUtils.get(this, "AGREENTYINSIXIEYI", false) as Boolean) {
            Tools.getTaoBao()
            CrashReport.initCrashReport(this, "YOUR_BUGLY_APP_ID", false)
            PushAgent.getInstance(this).onAppStart()
            MyApplication.wxApi = WXAPIFactory.createWXAPI(this, null);
            MyApplication.wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        // If a screen-record service is still running, its screen is reopened with timestampCount,
        // which defaults to -1 when never stored. The two service classes lead to two different
        // activities.
        if (ServiceUtils.isServiceRunning(this, ScreenRecordService::class.java.name)) {
            ScreenRecordActivity.startInstance(
                this,
                SPUtils.get(this, "timestampCount", -1) as Int
            )
        }

        if (ServiceUtils.isServiceRunning(this, NewScreenRecordService::class.java.name)) {
            ScreenRecorderActivity.startInstance(
                this,
                SPUtils.get(this, "timestampCount", -1) as Int
            )
        }

        // Pending prompts are replayed only for logged-in users. Under FRISTEEVIDENCE, at most one
        // of the video-error, debt and apply dialogs is shown, in that priority.
        if (SPUtils.get(this@MainWatchActivity, "isLogin", false) as Boolean) {
            if (SPUtils.get(this@MainWatchActivity, "FRISTEEVIDENCE", false) as Boolean) {
                if (SPUtils.get(this@MainWatchActivity, "VIDEORECORDINGEXCEPTION", false) as Boolean) {
                    showVideoError()
                } else if (SPUtils.get(this@MainWatchActivity, "APPLYTSAQIANFEIDIALOG", false) as Boolean) {
                    // The debt flag is cleared before the dialog appears, so it shows once even if
                    // the user leaves without answering.
                    SPUtils.put(
                        this@MainWatchActivity,
                        "APPLYTSAQIANFEIDIALOG",
                        false
                    )
                    if (SPUtils.get(this@MainWatchActivity, "MAINORSUBACCOUNT", false) as Boolean) {
                        showArrearsDialog()
                    } else {
                        showArrearsSubDialog()
                    }
                } else {
                    // When neither flag is set, GetFileTsaUtils decides what the apply dialog
                    // shows.
                    GetFileTsaUtils.showApplyDialog(
                        this@MainWatchActivity,
                        object : GetFileTsaUtils.ViewDataCallBack {
                            override fun passData(type: Int) {
                                // nothing to handle after the dialog closes
                            }
                        }
                    )
                }
            }

            if (SPUtils.get(this@MainWatchActivity, "FILETAMPREING", false) as Boolean) {
                showFileTamp()
            }

            // A stored error text is shown once as a long toast, then both keys are cleared.
            if (SPUtils.get(this@MainWatchActivity, "GETTSAERRORMEAGE", false) as Boolean) {
                val errorMessage =
                    SPUtils.get(this@MainWatchActivity, "GETTSAERRORMEAGESTRING", "") as String
                ToastUtil.makeLongText(this@MainWatchActivity, errorMessage)
                SPUtils.put(this@MainWatchActivity, "GETTSAERRORMEAGE", false)
                SPUtils.put(
                    this@MainWatchActivity,
                    "GETTSAERRORMEAGESTRING",
                    ""
                )
            }

            // Only sub accounts, with a pending protocol update not yet acknowledged, see
            // showSubDialog.
            if (!(SPUtils.get(this@MainWatchActivity, "MAINORSUBACCOUNT", false) as Boolean)) {
                if (SPUtils.get(this@MainWatchActivity, "SUBUSERPROTOCOLUPDATESTATUS", false) as Boolean) {
                    if (!(SPUtils.get(this@MainWatchActivity, "SUBUSERPROTOCOLUPDATESTATUSSURE", false) as Boolean)) {
                        showSubDialog()
                    }
                }
            }
        }

        if (NetWorkUtil.isNetworkConnected(this@MainWatchActivity)) {
            // The patterns are fetched only while online and while FISRSTPHONETYPE is false. A
            // success sets the flag and stops later fetches.
            if (!(SPUtils.get(this@MainWatchActivity, "FISRSTPHONETYPE", false) as Boolean)) {
                viewModel.getPhoneType()
                viewModel.getEmailType()
            }
        }
    }

    companion object {
        private val CLASS_NAME = MainWatchActivity::class.java.simpleName

        /**
         * Built from the class name, so the extra key cannot clash with other screens' keys.
         */
        private val KEY_INTENT_SELECT_PAGE = "$CLASS_NAME.KEY_INTENT_SELECT_PAGE"

        /**
         * Returns the intent without starting it. The caller decides the flags and when to launch.
         */
        @JvmStatic
        fun buildSwitchPageIntent(context: Context, pageIndex: Int): Intent {
            return Intent(context, MainWatchActivity::class.java).apply {
                putExtra(KEY_INTENT_SELECT_PAGE, pageIndex)
            }
        }

        @JvmStatic
        fun startActivity(context: Context) {
            Intent(context, MainWatchActivity::class.java).apply {
                context.startActivity(this)
            }
        }

        @JvmStatic
        fun startNewActivity(context: Context) {
            val intent = Intent(context, MainWatchActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
