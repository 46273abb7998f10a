/*
 * Home screen fragment that starts photo, audio-recording and video evidence capture and shows the
 * device's current address. A tap on a capture tile checks login, network and, on API 30+,
 * all-files access, then disables the tile and calls viewModel.getVersion. The
 * versionUpdateLiveData observer either hands off to UpdateUtils or calls viewModel.getStatus, and
 * the statusLiveData observer then starts the matching capture activity or shows a dialog about
 * authentication, audit or remaining counts. btnClick re-enables the three capture tiles on most
 * of these result paths. The fragment registers itself as a TsaLocationManager listener in
 * onViewCreated and unregisters in onDestroy, and SPUtils boolean flags record which permission
 * prompts have already been answered.
 */
package cn.ixsarex.rights.viewer.home

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import cn.ixsarex.activity.SoundRecordingActivity
import cn.ixsarex.activity.VideoRecordingActivity
import cn.ixsarex.http.UpdateUtils
import cn.ixsarex.rights.sdk.base.BaseFragment
import cn.ixsarex.rights.sdk.models.Account
import cn.ixsarex.rights.sdk.models.UserStatus
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.AuthencationAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaAlertCodeDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.ui.HeadlessFragmentStackActivity
import cn.ixsarex.rights.viewer.camera.CameraEvidenceActivity
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment
import cn.ixsarex.rights.viewer.video.VideoEvidenceActivity
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.PermissionsUtils
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import cn.ixsarex.utils.TsaLocationManager
import cn.ixsarex.view.ShowLoginStoragePop
import com.alibaba.fastjson.JSON
import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK
import org.json.JSONObject

/**
 * 首页2
 */
class Home2Fragment :
    BaseFragment(),
    TsaLocationManager.LocationListener {
    /**
     * Fragment-scoped ViewModel from the viewModels delegate, so it and its LiveData outlive
     * configuration changes while this fragment lives; every request and result flow in this class
     * goes through it.
     */
    private val viewModel: HomeViewModel by viewModels<HomeViewModel>()
    /**
     * Location-permission explanation popup, created lazily on the first showPermissions call and
     * kept for reuse, so later refresh taps dismiss and re-show the same instance.
     */
    var authorityPop: ShowLoginStoragePop? = null
    /**
     * Storage-permission popup; unlike authorityPop it is reset to null inside both button
     * handlers, so the next showStoragePermissions call after an answer builds a new popup that
     * may carry different text.
     */
    var storagePop: ShowLoginStoragePop? = null

    /**
     * Location request used below API 31 by applyLocationPermission; both arrays report to
     * permissionsResult.
     */
    var permissions = arrayOf<String>(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
    )
    /**
     * Location request used from API 31 on; it differs from permissions only by adding
     * ACCESS_COARSE_LOCATION next to the fine-location permission.
     */
    var permissionsLocation = arrayOf<String>(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
    )

    /**
     * Result of the location permission request: on grant it starts a fix through the shared
     * TsaLocationManager, whose answer arrives in onLocationCallback; on denial nothing happens,
     * so tv_home_address keeps whatever it showed before.
     */
    var permissionsResult = object : PermissionsUtils.IPermissionsResult {
        override fun passPermissons() {
            TsaLocationManager.getSharedInstance().startLocation()
        }

        override fun forbitPermissons() {}
    }

    /**
     * Both handlers write the same two flags as true, so after either answer the flags record that
     * the storage request was made, not whether it was granted.
     */
    var permissionsStorageResult: PermissionsUtils.IPermissionsResult =
        object : PermissionsUtils.IPermissionsResult {
            override fun passPermissons() {
                SPUtils.put(activity, "WRITE_READ_EXTERNALSTORAGE", true)
                SPUtils.put(activity, "PERMISSIONREADMEDIAIMAGES", true)
            }

            override fun forbitPermissons() {
                SPUtils.put(activity, "WRITE_READ_EXTERNALSTORAGE", true)
                SPUtils.put(activity, "PERMISSIONREADMEDIAIMAGES", true)
            }
        }

    /**
     * Chooses the permission array by API level (31 and up adds coarse location); PermissionsUtils
     * performs the request and reports back through permissionsResult.
     */
    private fun applyLocationPermission() {
        if (Build.VERSION.SDK_INT >= 31) {
            PermissionsUtils.getInstance().chekPermissions(
                activity,
                permissionsLocation,
                permissionsResult
            )
        } else {
            PermissionsUtils.getInstance().chekPermissions(activity, permissions, permissionsResult)
        }
    }

    /**
     * From API 33 requests Tools.permissionsImage, below that Tools.permissions; both paths report
     * to permissionsStorageResult, which sets the storage flags.
     */
    private fun applyPermission() {
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionsUtils.getInstance()
                .chekPermissions(activity, Tools.permissionsImage, permissionsStorageResult)
        } else {
            PermissionsUtils.getInstance()
                .chekPermissions(activity, Tools.permissions, permissionsStorageResult)
        }
    }

    //检查定位是否开启,定位功能
    private fun checkGpsState() {
        // Tools.isCheck is false when the location permissions are missing; then a prompt dialog
        // is shown whose confirm listener opens settings through Tools.setPermissions, otherwise
        // the location is restarted right away. Reached from the refresh button once
        // ADDRESSQUANXIANTANKUAN is true.
        if (!Tools.isCheck(
                activity,
                Tools.LocationPermissions()
            )
        ) {
            val hint = "未开启定位权限，取证位置信息将无法记录。"
            val leftText = resources.getString(R.string.permission_settings_4)
            val dialog = TsaAlertDialogFragment.newInstance(
                TsaAlertDialogFragment.makeArgs(
                    resources.getString(R.string.prompt),
                    hint,
                    leftText,
                    resources.getString(R.string.cancel)
                )
            )
            // dialog.activity is read inside the listener, at click time, while the dialog is
            // attached to its host.
            dialog.setConfirmDialogListener {
                Tools.setPermissions(dialog.activity)
            }
            dialog.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
        } else {
            reStartLocation()
        }
    }

    // 没有账户功能
    private fun noAccountMethod() {
        // MAINORSUBACCOUNT defaults to false when unset; true shows the authority_40 code dialog,
        // false shows the sub-account balance dialog.
        if (SPUtils.get(activity, "MAINORSUBACCOUNT", false) as Boolean) {
            showAlertNoAccountDialog()
        } else {
            showAlertNoAccountSubDialog()
        }
    }

    //子账号余额限制提示
    private fun noLimitAccountMethod() {
        val title = resources.getString(R.string.hint)
        val msg = resources.getString(R.string.sub_no_limit_balance_hint)
        // Informational dialog with an empty fourth argument; no listeners are attached, so it
        // triggers nothing further in this fragment.
        val dialog = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, msg,
                resources.getString(R.string.confirm),
                ""
            )
        )
        dialog.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
    }

    /**
     * 重新获取地址信息
     */
    private fun reStartLocation() {
        // Restarts the shared locator and puts the R.string.location placeholder into
        // tv_home_address until onLocationCallback overwrites it; requireView means this must only
        // run while the fragment's view exists.
        TsaLocationManager.getSharedInstance().reStartLocation()
        val setLocation = requireView().findViewById<TextView>(R.id.tv_home_address)
        setLocation.text = resources.getString(R.string.location)
    }

    private fun setObservers() {
        // statusLiveData carries the outcome of viewModel.getStatus. On SUCCESS data.first is the
        // requested ObtainEvidenceType and capture starts with time -1 as AUSER. On ERROR,
        // errorData is either a Pair of (ObtainEvidenceType, UserStatus or Account) or something
        // else, which is treated as a network or login failure.
        viewModel.statusLiveData.observe(viewLifecycleOwner) { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    response.data?.let {
                        btnClick()
                        startObtainEvidence(it.first, -1, HomeViewModel.ObtainUserType.AUSER)
                    }
                }
                ApiResponse.Status.ERROR -> {
                    when (response.errorData) {
                        is Pair<*, *> -> {
                            btnClick()
                            val account = response.errorData.second
                            // UNAUTHORIZED shows the authentication dialog, passing account.status
                            // as text and the evidence type; AUDIT shows the audit toast; any
                            // other status takes no further action.
                            if (account is UserStatus) {
                                when (account.userStatus) {
                                    UserStatus.Status.UNAUTHORIZED -> {
                                        dismissWaitDialog()
                                        showPerfect(
                                            "${account.status}",
                                            response.errorData.first as HomeViewModel.ObtainEvidenceType
                                        )
                                    }
                                    UserStatus.Status.AUDIT -> {
                                        dismissWaitDialog()
                                        ToastUtil.ShowDialog(
                                            activity,
                                            resources.getString(R.string.audit)
                                        )
                                    }
                                    else -> {}
                                }
                            } else if (account is Account) {
                                // getAccountStateTwo turns the account into a state for the
                                // requested evidence type. Example: FEWTIMESTOEVIDENCE with
                                // tsCount 3 calls showAlertDialog(3, type, CUSER), and its cancel
                                // button then starts capture with time 3. tsCount is forced
                                // non-null with !! in every count-carrying branch.
                                val result =
                                    account.getAccountStateTwo(response.errorData.first as HomeViewModel.ObtainEvidenceType)
                                when (result) {
                                    // Low count: the wait dialog closes and the user chooses
                                    // between buying more and capturing anyway.
                                    Account.AccountState.FEWTIMESTOEVIDENCE -> {
                                        dismissWaitDialog()
                                        showAlertDialog(
                                            account.tsCount!!.toInt(),
                                            response.errorData.first as HomeViewModel.ObtainEvidenceType,
                                            HomeViewModel.ObtainUserType.CUSER
                                        )
                                    }
                                    // No count left: main or sub account dialog, chosen by
                                    // MAINORSUBACCOUNT in noAccountMethod.
                                    Account.AccountState.NOFREQUENCY -> {
                                        dismissWaitDialog()
                                        noAccountMethod()
                                    }
                                    // Sub-account limit reached: plain informational dialog.
                                    Account.AccountState.NOSUBFREQUENCY -> {
                                        dismissWaitDialog()
                                        noLimitAccountMethod()
                                    }
                                    // FORENSICNUM starts capture as BUSER and FORENSICTHREE as
                                    // CUSER, each passing the count as time; no dismissWaitDialog
                                    // is needed here because startObtainEvidence calls it itself.
                                    Account.AccountState.FORENSICNUM -> {
                                        startObtainEvidence(
                                            response.errorData.first as HomeViewModel.ObtainEvidenceType,
                                            account.tsCount!!.toInt(),
                                            HomeViewModel.ObtainUserType.BUSER
                                        )
                                    }
                                    Account.AccountState.FORENSICTHREE -> {
                                        startObtainEvidence(
                                            response.errorData.first as HomeViewModel.ObtainEvidenceType,
                                            account.tsCount!!.toInt(),
                                            HomeViewModel.ObtainUserType.CUSER
                                        )
                                    }
                                    else -> {}
                                }
                            }
                        }
                        else -> {
                            // Non-pair error: when the stored isLogin flag is true it is shown and
                            // tracked as a network error, otherwise the session is ended through
                            // TsaUtils.loginOutMethod.
                            btnClick()
                            dismissWaitDialog()
                            if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                                ToastUtil.ShowDialog(activity, "网络异常,请稍后重试!")
                                ZhugeSDK.getInstance().track(
                                    activity,
                                    resources.getString(R.string.zhu_ge_network_error)
                                )
                            } else {
                                TsaUtils.loginOutMethod(requireContext())
                            }
                        }
                    }
                }
                else -> {
                    // Any status other than SUCCESS and ERROR re-enables the tiles, closes the
                    // wait dialog, shows the network toast and tracks zhu_ge_network_error.
                    btnClick()
                    dismissWaitDialog()
                    ToastUtil.ShowDialog(activity, "网络异常,请稍后重试!")
                    ZhugeSDK.getInstance().track(
                        activity,
                        resources.getString(R.string.zhu_ge_network_error)
                    )
                }
            }
        }

        // Same account-state mapping as statusLiveData, with these differences: btnClick runs once
        // for every ERROR before branching, a null state is skipped, only Account payloads are
        // handled (not UserStatus), and statuses other than SUCCESS and ERROR are ignored.
        viewModel.accountLiveData.observe(viewLifecycleOwner) { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    response.data?.let {
                        btnClick()
                        startObtainEvidence(it.first, -1, HomeViewModel.ObtainUserType.AUSER)
                    }
                }
                ApiResponse.Status.ERROR -> {
                    btnClick()
                    when (response.errorData) {
                        is Pair<*, *> -> {
                            if (response.errorData.second is Account) {
                                val account = response.errorData.second as Account
                                val result =
                                    account.getAccountStateTwo(response.errorData.first as HomeViewModel.ObtainEvidenceType)
                                if (result != null) {
                                    when (result) {
                                        Account.AccountState.FEWTIMESTOEVIDENCE -> {
                                            dismissWaitDialog()
                                            showAlertDialog(
                                                account.tsCount!!.toInt(),
                                                response.errorData.first as HomeViewModel.ObtainEvidenceType,
                                                HomeViewModel.ObtainUserType.CUSER
                                            )
                                        }
                                        Account.AccountState.NOFREQUENCY -> {
                                            dismissWaitDialog()
                                            noAccountMethod()
                                        }
                                        Account.AccountState.NOSUBFREQUENCY -> {
                                            dismissWaitDialog()
                                            noLimitAccountMethod()
                                        }
                                        Account.AccountState.FORENSICNUM -> {
                                            startObtainEvidence(
                                                response.errorData.first as HomeViewModel.ObtainEvidenceType,
                                                account.tsCount!!.toInt(),
                                                HomeViewModel.ObtainUserType.BUSER
                                            )
                                        }
                                        Account.AccountState.FORENSICTHREE -> {
                                            startObtainEvidence(
                                                response.errorData.first as HomeViewModel.ObtainEvidenceType,
                                                account.tsCount!!.toInt(),
                                                HomeViewModel.ObtainUserType.CUSER
                                            )
                                        }
                                        else -> {}
                                    }
                                }
                            }
                        }
                        else -> {
                            dismissWaitDialog()
                            if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                                ToastUtil.ShowDialog(activity, "网络异常,请稍后重试!")
                                ZhugeSDK.getInstance().track(
                                    activity,
                                    resources.getString(R.string.zhu_ge_network_error)
                                )
                            } else {
                                TsaUtils.loginOutMethod(requireContext())
                            }
                        }
                    }
                }
                else -> {}
            }
        }

        // Frozen login: stops the waiting state, shows the frozen message and exits through
        // TsaUtils.exitMethod; context?.let skips the exit when the fragment is detached. A false
        // value does nothing.
        viewModel.loginFreeznLiveData.observe(viewLifecycleOwner) { userFrozen ->
            if (userFrozen) {
                dismissWaitDialog()
                btnClick()
                ToastUtil.ShowDialog(activity, resources.getString(R.string.frozen))
                context?.let { TsaUtils.exitMethod(it) }
            }
        }
        // Expired token: stops the waiting state and logs out through TsaUtils.loginOutMethod; a
        // false value does nothing.
        viewModel.tokenOvertimeLiveData.observe(viewLifecycleOwner) { state ->
            if (state) {
                dismissWaitDialog()
                btnClick()
                context?.let { TsaUtils.loginOutMethod(it) }
            }
        }

        // First stage of every capture tap. LOADING_INITIAL_PAGE shows the wait dialog that the
        // later handlers in this chain dismiss.
        viewModel.versionUpdateLiveData.observe(viewLifecycleOwner) { response ->
            when (response.status) {
                ApiResponse.Status.LOADING_INITIAL_PAGE -> {
                    showWaitDialog(requireContext(), "网络请求中")
                }
                ApiResponse.Status.SUCCESS -> {
                    // isUpdate starts true so that any response not matching the block below still
                    // proceeds to getStatus.
                    var isUpdate = true
                    // data.second is a JSON string parsed with fastjson, and data.first is the
                    // evidence type carried through to getStatus; both are forced non-null with
                    // !!.
                    val second = JSON.parseObject(response.data!!.second)
                    // The version data is inspected only when code equals the literal compared
                    // here; any other code goes straight on to getStatus.
                    if (second.getString("code") == "0001") {
                        val versionData = JSON.parseObject(second.getString("data"))
                        // Integer.decode accepts decimal, 0x or # hex and leading-zero octal, so a
                        // version string "012" reads as 10; a non-numeric string throws
                        // NumberFormatException.
                        val ProjectVersion = Integer.decode(versionData.getString("version"))
                        val isMandatoryUpdate = versionData.getInteger("type")
                        if (isMandatoryUpdate != null) {
                            // Only type 2 can stop the flow: with server version 15 and installed
                            // version 14, isUpdate becomes false, the tiles re-enable and
                            // UpdateUtils.checkVsion receives the raw data string, so capture does
                            // not start. A null type, any other type, or an equal or lower version
                            // leads to getStatus.
                            if (isMandatoryUpdate == 2) {
                                val appVersion = Integer.decode(Tools.getVersionCode(activity))
                                if (ProjectVersion > appVersion) {
                                    isUpdate = false
                                    dismissWaitDialog()
                                    btnClick()
                                    UpdateUtils.checkVsion(activity, second.getString("data"))
                                }
                            }
                        }
                    }
                    if (isUpdate) {
                        // getStatus leaves the wait dialog open; the statusLiveData observer
                        // dismisses it when its result arrives.
                        viewModel.getStatus(response.data!!.first)
                    }
                }
                // Version failure: stores false under ISUPDTAEVERSIONDAILOG and "2" under
                // Unmandatoryupdates, re-enables the tiles, and shows and tracks the network
                // error; getStatus is not called.
                ApiResponse.Status.ERROR -> {
                    dismissWaitDialog()
                    SPUtils.put(activity, "ISUPDTAEVERSIONDAILOG", false)
                    ToastUtil.ShowDialog(activity, "网络异常,请稍后重试!")
                    SPUtils.put(activity, "Unmandatoryupdates", "2")
                    btnClick()
                    ZhugeSDK.getInstance().track(
                        activity,
                        resources.getString(R.string.zhu_ge_network_error)
                    )
                }
                else -> {}
            }
        }
    }


    /**
     * 没有账户
     */
    private fun showAccount() {
        // Dialog built from authority_40, the literal "phone" argument and a confirm label; opened
        // from the confirm button of the low-count dialog.
        val content = resources.getString(R.string.authority_40)
        val dialog = TsaAlertCodeDialogFragment.newInstance(
            TsaAlertCodeDialogFragment.makeArgs(
                content,
                "phone",
                resources.getString(R.string.confirm)
            )
        )
        dialog.show(childFragmentManager, TsaAlertCodeDialogFragment::class.java.simpleName)
    }

    /**
     * 取证次数不足
     */
    private fun showAlertDialog(
        time: Int,
        type: HomeViewModel.ObtainEvidenceType,
        userType: HomeViewModel.ObtainUserType
    ) {
        // time is the remaining count from Account.tsCount. The cancel listener starts capture
        // anyway with that count and the given userType; the confirm listener tracks
        // zhu_ge_invoice_go and opens showAccount.
        val title = resources.getString(R.string.hint)
        val msg = resources.getString(R.string.few_hint)
        val dialog = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, msg,
                resources.getString(R.string.go_buy_two),
                resources.getString(R.string.go_quzheng)
            )
        )
        dialog.setCancelDialogListener {
            startObtainEvidence(type, time, userType)
        }
        dialog.setConfirmDialogListener {
            // dialog.activity and dialog.resources are read from the dialog at click time, not
            // from this fragment.
            ZhugeSDK.getInstance().track(
                dialog.activity,
                dialog.resources.getString(R.string.zhu_ge_invoice_go)
            )
            showAccount()
        }
        dialog.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
    }


    //判断没有账户
    private fun showAlertNoAccountDialog() {
        // Same content as showAccount but with a close label; shown to main accounts that have no
        // count left.
        val hint = resources.getString(R.string.authority_40)
        val dialog = TsaAlertCodeDialogFragment.newInstance(
            TsaAlertCodeDialogFragment.makeArgs(
                hint,
                "phone",
                resources.getString(R.string.close)
            )
        )
        dialog.show(childFragmentManager, TsaAlertCodeDialogFragment::class.java.simpleName)
    }

    /**
     * 子账号提示余额不足
     * Sub account reminder lacks balance.
     */
    private fun showAlertNoAccountSubDialog() {
        // Shown to sub-accounts with no count left; no listeners are attached, so it triggers
        // nothing further.
        val title = resources.getString(R.string.hint)
        val msg = resources.getString(R.string.sub_no_balance_hint)
        val dialog = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title, msg,
                resources.getString(R.string.confirm),
                ""
            )
        )
        dialog.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
    }

    //认证
    private fun showPerfect(status: String, type: HomeViewModel.ObtainEvidenceType) {
        // Tracks the authentication prompt, then MAINORSUBACCOUNT chooses the dialog: true shows
        // the authority_39 code dialog, false shows AuthencationAlertDialogFragment with the
        // authenticate_two message.
        ZhugeSDK.getInstance().track(
            activity,
            resources.getString(R.string.zhu_ge_ren_zheng_hint)
        )
        val dialog: DialogFragment
        if (SPUtils.get(activity, "MAINORSUBACCOUNT", false) as Boolean) {
            val hint = resources.getString(R.string.authority_39)
            dialog = TsaAlertCodeDialogFragment.newInstance(
                TsaAlertCodeDialogFragment.makeArgs(
                    hint,
                    "phone",
                    resources.getString(R.string.close)
                )
            )
            dialog.show(childFragmentManager, TsaAlertCodeDialogFragment::class.java.simpleName)
        }else {
            val title = resources.getString(R.string.hint)
            val msg = resources.getString(R.string.authenticate_two)
            dialog = AuthencationAlertDialogFragment.newInstance(
                AuthencationAlertDialogFragment.makeArgs(
                    title, msg,
                    resources.getString(R.string.confirm),
                    ""
                )
            )
            dialog.show(childFragmentManager, AuthencationAlertDialogFragment::class.java.simpleName)
        }
    }



    /**
     * 定位权限弹框提示
     */
    private fun showPermissions() {
        // An existing popup is dismissed before being shown again, and the click listener is set
        // again on each call, so only the latest listener is active.
        if (authorityPop != null) {
            authorityPop!!.dialogDismiss()
        } else {
            authorityPop = ShowLoginStoragePop(
                activity, resources.getString(R.string.authority_one)
            )
        }
        authorityPop!!.LoginStorageShow()
        authorityPop!!.setOnClickListener(object : ShowLoginStoragePop.OnButtonClickListener {
            override fun OnLeftCilck() {
                // Either button sets ADDRESSQUANXIANTANKUAN, so later refresh taps go to
                // checkGpsState instead of this popup; only the right button goes on to request
                // the permission.
                SPUtils.put(activity, "ADDRESSQUANXIANTANKUAN", true)
            }

            override fun OnRightCilck() {
                SPUtils.put(activity, "ADDRESSQUANXIANTANKUAN", true)
                applyLocationPermission()
            }
        })
    }


    /**
     * 存储文件权限弹框提示
     */
    private fun showStoragePermissions(text: String) {
        // Because both handlers null storagePop, an existing instance here can only be one from an
        // earlier call that has not been answered yet; it is dismissed and shown again with its
        // original text.
        if (storagePop != null) {
            storagePop!!.dialogDismiss()
        } else {
            storagePop = ShowLoginStoragePop(
                activity, text
            )
        }
        storagePop!!.LoginStorageShow()
        storagePop!!.setOnClickListener(object : ShowLoginStoragePop.OnButtonClickListener {
            override fun OnLeftCilck() {
                val button: String
                // Text equal to authority_6 marks the all-files prompt and sets only
                // ALLFILEQUANXIAN; any other text is the media prompt, which also sets the share
                // and storage flags and then PERMISSIONREADMEDIAIMAGES.
                if (text == resources.getString(R.string.authority_6)) {
                    button = "ALLFILEQUANXIAN"
                } else {
                    SPUtils.put(activity, "HOMESHARESHENQINGQUANXIANTANKUANG", true)
                    SPUtils.put(activity, "WRITE_READ_EXTERNALSTORAGE", true)
                    button = "PERMISSIONREADMEDIAIMAGES"
                }
                SPUtils.put(activity, button, true)
                storagePop = null
            }

            override fun OnRightCilck() {
                storagePop = null
                // For the all-files prompt the right button opens the
                // MANAGE_APP_ALL_FILES_ACCESS_PERMISSION settings screen for this package; for any
                // other text it runs the runtime storage request through applyPermission.
                if (text == resources.getString(R.string.authority_6)) {
                    SPUtils.put(activity, "ALLFILEQUANXIAN", true)
                    val intent =
                        Intent("android.settings.MANAGE_APP_ALL_FILES_ACCESS_PERMISSION")
                    intent.data = Uri.parse("package:" + context?.packageName)
                    startActivity(intent)
                } else {
                    SPUtils.put(activity, "HOMESHARESHENQINGQUANXIANTANKUANG", true)
                    applyPermission()
                }
            }
        })
    }


    /**
     * 添加所有文件访问权限弹框提示
     */
    private fun showTStoragePermissions() {
        // Both popup buttons set ALLFILEQUANXIAN, so once the user has answered, later capture
        // taps without all-files access go to TsaUtils.showNoAllPermissions instead of the popup.
        if (!(SPUtils.get(activity, "ALLFILEQUANXIAN", false) as Boolean)) {
            val text = resources.getString(R.string.authority_6)
            showStoragePermissions(text)
        } else {
            activity?.let { TsaUtils.showNoAllPermissions(it) }
        }
    }

    //开始取证
    private fun startObtainEvidence(
        type: HomeViewModel.ObtainEvidenceType,
        time: Int,
        userType: HomeViewModel.ObtainUserType
    ) {
        // PHOTO ignores time and userType; RADIO passes only time; VIDEO reads VIDEOTYPE (default
        // true) to choose VideoEvidenceActivity over VideoRecordingActivity. time is -1 on the
        // AUSER path and the account's tsCount otherwise.
        when (type) {
            HomeViewModel.ObtainEvidenceType.PHOTO ->
                activity?.let { activity ->
                    CameraEvidenceActivity.startActivity(
                        requireContext(),
                        activity
                    )
                }
            HomeViewModel.ObtainEvidenceType.RADIO -> SoundRecordingActivity.startInstance(
                activity,
                time
            )
            HomeViewModel.ObtainEvidenceType.VIDEO ->
                if ((SPUtils.get(requireContext(), "VIDEOTYPE", true)) as Boolean) {
                    activity?.let { activity ->
                        VideoEvidenceActivity.startInstance(
                            requireContext(),
                            activity,
                            time,
                            userType
                        )
                    }
                } else {
                    VideoRecordingActivity.startInstance(
                        requireContext(),
                        time,
                        userType
                    )
                }

            else -> {}
        }
        // Runs after every branch, including the empty else branch, so every caller leaves the
        // wait dialog handled here.
        dismissWaitDialog()
    }


    /**
     * Undoes the isClickable = false set at the start of each capture tap; it uses requireView,
     * and the observers that call it are bound to viewLifecycleOwner, so they only run while the
     * view exists.
     */
    fun btnClick() {
        requireView().findViewById<RelativeLayout>(R.id.camera_layout).isClickable = true
        requireView().findViewById<RelativeLayout>(R.id.radio_layout).isClickable = true
        requireView().findViewById<RelativeLayout>(R.id.video_layout).isClickable = true

    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates fragment_two_home without attaching it; every view id looked up in this class
        // comes from this layout.
        return inflater.inflate(R.layout.fragment_two_home, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with registerLocationListener in onViewCreated; because it runs in onDestroy
        // rather than onDestroyView, a callback can arrive after the view is gone, which
        // onLocationCallback handles through view?.
        TsaLocationManager.getSharedInstance().unRegisterLocationListener(this)
    }

    override fun onLocationCallback(
        locationType: Int,
        latitude: Double,
        longitude: Double,
        address: String
    ) {
        // An empty address shows a manual-refresh hint instead; in both cases the locator is
        // destroyed after one result, so each refresh tap has to restart it.
        if (!TextUtils.isEmpty(address)) {
            val setLocation = view?.findViewById<TextView>(R.id.tv_home_address)
            setLocation?.text = address
        } else {
            val setLocation = view?.findViewById<TextView>(R.id.tv_home_address)
            setLocation?.text = "定位失败，请手动刷新"
        }
        TsaLocationManager.getSharedInstance().destroyLocation()
    }

    override fun onPause() {
        super.onPause()
        // endTrack pairs with startTrack in onResume to time the page visit; the empty JSONObject
        // adds no extra properties.
        ZhugeSDK.getInstance().endTrack(resources.getString(R.string.zhu_ge_home), JSONObject())
    }

    override fun onResume() {
        super.onResume()
        // Started on each resume and ended on each pause, so every visible period is tracked
        // separately.
        ZhugeSDK.getInstance().startTrack(resources.getString(R.string.zhu_ge_home))
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered before any refresh can run, so results from startLocation and reStartLocation
        // reach onLocationCallback.
        TsaLocationManager.getSharedInstance().registerLocationListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rl_address_refresh)
            .setOnClickListener {
                //刷新当前位置
                val permissionAddress = SPUtils.get(activity, "ADDRESSQUANXIANTANKUAN", false)
                // While ADDRESSQUANXIANTANKUAN is false, a missing permission shows the
                // explanation popup and a granted one sets the flag and restarts location; once
                // the flag is true, checkGpsState chooses between the settings dialog and a
                // restart.
                if (!(permissionAddress as Boolean)) {
                    if (!Tools.isCheck(
                            activity,
                            Tools.LocationPermissions()
                        )
                    ) {
                        showPermissions()
                    } else {
                        SPUtils.put(activity, "ADDRESSQUANXIANTANKUAN", true)
                        reStartLocation()
                    }
                } else {
                    checkGpsState()
                }
                // Tracked on every refresh tap, whatever branch ran.
                ZhugeSDK.getInstance().track(
                    activity,
                    resources.getString(R.string.zhu_ge_address)
                )
            }


        //拍照取证
        requireView().findViewById<RelativeLayout>(R.id.camera_layout).setOnClickListener(
            NoDoubleClickListener(object : NoDoubleClick {
                // NoDoubleClickListener filters rapid repeat taps, and the tile is also made
                // unclickable until btnClick or an early-exit branch here restores it. When
                // TsaUtils.isLogin is false, only the tracking call runs.
                override fun onMultiClick(view: View?) {
                    if (TsaUtils.isLogin(requireContext())) {
                        requireView().findViewById<RelativeLayout>(R.id.camera_layout).isClickable =
                            false
                        if (NetWorkUtil.isNetworkConnected(activity)) {
                            // On API 30+ without all-files access the tile is re-enabled at once
                            // and the all-files prompt is shown; otherwise getVersion starts the
                            // version, status and capture chain for PHOTO.
                            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                                requireView().findViewById<RelativeLayout>(R.id.camera_layout).isClickable =
                                    true
                                showTStoragePermissions()
                            } else {
                                viewModel.getVersion(
                                    requireContext(),
                                    HomeViewModel.ObtainEvidenceType.PHOTO
                                )
                            }
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.camera_layout).isClickable =
                                true
                            ToastUtil.ShowDialog(
                                activity,
                                "当前网络不可用,请联网后重新操作!"
                            )
                        }
                    }
                    ZhugeSDK.getInstance().track(
                        activity,
                        resources.getString(R.string.zhu_ge_camera)
                    )
                }
            }))


        //录音取证
        requireView().findViewById<RelativeLayout>(R.id.radio_layout).setOnClickListener(
            NoDoubleClickListener(object : NoDoubleClick {
                // Same flow as the camera tile, with radio_layout and RADIO; startObtainEvidence
                // passes the count as time to SoundRecordingActivity.
                override fun onMultiClick(view: View?) {

                    if (TsaUtils.isLogin(requireContext())) {
                        requireView().findViewById<RelativeLayout>(R.id.radio_layout).isClickable =
                            false
                        if (NetWorkUtil.isNetworkConnected(activity)) {
                            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                                requireView().findViewById<RelativeLayout>(R.id.radio_layout).isClickable =
                                    true
                                showTStoragePermissions()
                            } else {
                                viewModel.getVersion(
                                    requireContext(),
                                    HomeViewModel.ObtainEvidenceType.RADIO
                                )
                            }
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.radio_layout).isClickable =
                                true
                            ToastUtil.ShowDialog(
                                activity,
                                "当前网络不可用,请联网后重新操作!"
                            )
                        }
                    }
                    ZhugeSDK.getInstance().track(
                        activity,
                        resources.getString(R.string.zhu_ge_radio)
                    )
                }
            }))


        //视频取证
        requireView().findViewById<RelativeLayout>(R.id.video_layout).setOnClickListener(
            NoDoubleClickListener(object : NoDoubleClick {
                // Same flow as the camera tile, with video_layout and VIDEO; the final activity
                // depends on the VIDEOTYPE flag read in startObtainEvidence.
                override fun onMultiClick(view: View?) {

                    if (TsaUtils.isLogin(requireContext())) {
                        requireView().findViewById<RelativeLayout>(R.id.video_layout).isClickable =
                            false
                        if (NetWorkUtil.isNetworkConnected(activity)) {
                            if (Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                                requireView().findViewById<RelativeLayout>(R.id.video_layout).isClickable =
                                    true
                                showTStoragePermissions()
                            } else {
                                viewModel.getVersion(
                                    requireContext(),
                                    HomeViewModel.ObtainEvidenceType.VIDEO
                                )
                            }
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.video_layout).isClickable =
                                true
                            ToastUtil.ShowDialog(
                                activity,
                                "当前网络不可用,请联网后重新操作!"
                            )
                        }
                    }
                    ZhugeSDK.getInstance().track(
                        activity,
                        resources.getString(R.string.zhu_ge_video)
                    )
                }

            }))


        //证据管理
        requireView().findViewById<RelativeLayout>(R.id.evidence_layout).setOnClickListener(
            NoDoubleClickListener(object : NoDoubleClick {
                // Opening the evidence list needs login and network only: there is no storage
                // check and no version request, and the tile is never disabled.
                override fun onMultiClick(view: View?) {
                    if (TsaUtils.isLogin(requireContext())) {
                        if (NetWorkUtil.isNetworkConnected(activity)) {
                            activity?.let {
                                HeadlessFragmentStackActivity.startInstance(
                                    it,
                                    EvidenceFragment::class.java,
                                    EvidenceFragment.makeArgs(false)
                                )
                            }
                        } else {
                            ToastUtil.ShowDialog(
                                activity,
                                "当前网络不可用,请联网后重新操作!"
                            )
                        }
                    }
                }
            }))
        // Observers are attached last, after all listeners; a LiveData that already holds a value
        // delivers it to the new observer once the view lifecycle is started.
        setObservers()

    }

}
