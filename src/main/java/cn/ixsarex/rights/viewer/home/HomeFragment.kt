/*
 * Runs the home screen: a banner carousel, the device's current address, and tiles that start
 * evidence capture (photo, audio, video, web page, screen recording) or timestamp verification. A
 * tile click checks login, disables that tile and calls checkVersion, which asks the server
 * whether an update is needed and otherwise calls viewModel.getStatus. The status and account
 * observers then either launch the capture screen or show authentication or balance dialogs, and a
 * dialog can call getAccount, which leads back into the account observer. btnClick re-enables all
 * five tiles on each path that ends the attempt. mViewPagerItemCount is shared: the banner
 * observer writes it and the interval observer reads it to auto-advance the pager.
 */
package cn.ixsarex.rights.viewer.home

import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager

import cn.ixsarex.activity.GudiceWebViewActivity
import cn.ixsarex.activity.InvestMoneyActivity
import cn.ixsarex.activity.MyWebViewActivity
import cn.ixsarex.activity.OnceLoginActivity
import cn.ixsarex.activity.RealnameAuthenticationActivity
import cn.ixsarex.activity.ScreenRecordActivity
import cn.ixsarex.activity.SoundRecordingActivity
import cn.ixsarex.activity.TimestampVerificationActivity
import cn.ixsarex.activity.WebViewUrlActivity
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.http.UpdateUtils
import cn.ixsarex.http.UrlConfig
import cn.ixsarex.rights.sdk.base.BaseFragment
import cn.ixsarex.rights.sdk.models.Account
import cn.ixsarex.rights.sdk.models.BannerImage
import cn.ixsarex.rights.sdk.models.UserStatus
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.AuthencationAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.DeepLinkHelper
import cn.ixsarex.rights.sdk.utils.DeepLinkListener
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.viewer.camera.CameraEvidenceActivity
import cn.ixsarex.rights.viewer.home.HomeViewModel.ObtainEvidenceType
import cn.ixsarex.rights.viewer.video.VideoEvidenceActivity
import cn.ixsarex.utils.FileUtils
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import cn.ixsarex.utils.TsaLocationManager

import com.alibaba.fastjson.JSON
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R
import com.viewpagerindicator.CirclePageIndicator

import de.greenrobot.event.EventBus

/**
 * Registers itself as a location listener in onViewCreated and unregisters only in onDestroy, so
 * location callbacks can arrive while no view exists.
 */
class HomeFragment : BaseFragment(), TsaLocationManager.LocationListener {
    /**
     * Scoped to this fragment; its LiveData streams are observed against viewLifecycleOwner in
     * setObservers.
     */
    private val viewModel: HomeViewModel by viewModels()
    /**
     * Assigned in onViewCreated before setObservers runs, so it is already set when the banner
     * observer first calls bind.
     */
    private lateinit var bannerAdapter: BannerAdapter
    /**
     * Number of banner pages currently bound; 0 stops the interval observer from moving the pager.
     * The banner observer resets it to 0 when it hides the banner.
     */
    private var mViewPagerItemCount: Int = 0

    /**
     * Only banners with a non-empty link do anything. DeepLinkHelper parses the link and hands
     * back an Intent, which this fragment starts. The analytics event is sent only for banners
     * that have a link.
     */
    private val bannerItemListener: BannerAdapter.BannerItemListener = object : BannerAdapter.BannerItemListener {
        override fun onItemClick(bannerImage: BannerImage) {
            if (!TextUtils.isEmpty(bannerImage.link)) {
                DeepLinkHelper(requireContext(), object : DeepLinkListener {
                    override fun launchActivityWithIntent(intent: Intent) {
                        startActivity(intent)
                    }
                }).handleUrl(Uri.parse(bannerImage.link))
                MobclickAgent.onEvent(MyApplication.getContext(), "home_banner")
            }
        }
    }

    /**
     * Sends the tile-entry analytics event with the stored customerId attached, or an empty string
     * when none is saved. Each tile and the verification entry call it after their own event.
     */
    private fun mobClickEvent(){
        val map: MutableMap<String, String> = HashMap()
        val customerId = SPUtils[context, "customerId", ""] as String
        map["customerId"] = customerId
        MobclickAgent.onEvent(MyApplication.getContext(), "home_apply_enter", map)
    }


    /**
     * Every observer is bound to viewLifecycleOwner, so it is removed when the view is destroyed,
     * and requireView() inside it has a view to work with.
     */
    private fun setObservers(){
        // Result of getStatus. On SUCCESS, data is a pair whose first element is the evidence
        // type, and capture starts with balance -1. On ERROR, errorData is either a non-pair
        // (generic failure) or a Pair whose first element is the evidence type and whose second is
        // a UserStatus or an Account.
        viewModel.statusLiveData.observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    response.data?.let {
                        btnClick()
                        startObtainEvidence(it.first,-1)
                    }
                }
                ApiResponse.Status.ERROR -> {
                    val errorData = response.errorData
                    // A generic failure clears the stored login when the saved isLogin flag is
                    // false; otherwise it shows a network-error toast.
                    if (errorData !is Pair<*, *>) {
                        btnClick()
                        val isLogin = SPUtils[activity, "isLogin", false] as Boolean
                        if (!isLogin){
                            loginOutMethod(requireContext())
                        }else{
                            ToastUtil.makeShortText(requireContext(), "网络异常,请稍后重试!")
                        }
                        return@Observer
                    }
                    btnClick()
                    // The safe casts decide the branch. If the second element is neither type, the
                    // tiles are already re-enabled and the observer just returns.
                    val userStatus = errorData.second as? UserStatus
                    val accountStatus = errorData.second as? Account
                    if (userStatus != null) {
                        when (userStatus.userStatus) {
                            UserStatus.Status.UNAUTHORIZED -> {
                                // The user's numeric status is passed as text; showPerfect
                                // compares it against "4".
                                showPerfect(userStatus.status.toString(),errorData.first as ObtainEvidenceType)
                            }
                            UserStatus.Status.AUDIT -> {
                                ToastUtil.makeShortText(activity,resources.getString(R.string.audit))
                            }
                            else -> return@Observer
                        }
                    } else if (accountStatus != null) {
                        // The account state picks the outcome: FEWTIMESTOEVIDENCE warns with the
                        // balance, NOFREQUENCY offers a purchase, and FORENSICNUM starts capture
                        // with the balance. A missing balance in the first and third cases throws
                        // NullPointerException.
                        when (accountStatus.getAccountState(errorData.first as ObtainEvidenceType)) {
                            Account.AccountState.FEWTIMESTOEVIDENCE -> {
                                showAlertDialog(accountStatus.model?.balance?.toInt()?:throw NullPointerException(),errorData.first as ObtainEvidenceType)
                                return@Observer
                            }
                            Account.AccountState.NOFREQUENCY -> {
                                showAlerNoAccounttDialog()
                                return@Observer
                            }
                            Account.AccountState.FORENSICNUM -> {
                                startObtainEvidence(errorData.first as ObtainEvidenceType,(accountStatus.model?.balance?.toInt())?:throw NullPointerException())
                                return@Observer
                            }
                            else -> return@Observer
                        }
                    }
                    return@Observer
                }
                else -> {
                    btnClick()
                    ToastUtil.makeLongText(activity,"网络异常,请稍后重试!")
                }
            }
        })
        // Result of viewModel.getAccount, which is requested from the authentication dialog's
        // cancel button. Tiles are re-enabled before any check. Statuses other than SUCCESS and
        // ERROR do nothing here.
        viewModel.accountLiveData.observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    response.data?.let {
                        btnClick()
                        startObtainEvidence(it.first,-1)
                    }
                }
                ApiResponse.Status.ERROR -> {
                    btnClick()
                    val errorData = response.errorData
                    // Same outcome as the status observer's generic error, with the isLogin test
                    // written the other way round.
                    if (errorData !is Pair<*,*>){
                        val isLogin = SPUtils[activity, "isLogin", false] as Boolean
                        if (isLogin){
                            ToastUtil.makeShortText(requireContext(), "网络异常,请稍后重试!")
                        }else{
                            loginOutMethod(requireContext())
                        }
                        return@Observer
                    }
                    // Here the second element must be an Account; anything else ends handling
                    // silently.
                    val accountStatus = errorData.second as? Account ?: return@Observer
                    // Same three-way split as the account branch of the status observer.
                    when (accountStatus.getAccountState(errorData.first as ObtainEvidenceType)) {
                        Account.AccountState.FEWTIMESTOEVIDENCE -> {
                            showAlertDialog(accountStatus.model?.balance?.toInt()?:throw NullPointerException(),errorData.first as ObtainEvidenceType)
                            return@Observer
                        }
                        Account.AccountState.NOFREQUENCY -> {
                            showAlerNoAccounttDialog()
                            return@Observer
                        }
                        Account.AccountState.FORENSICNUM -> {
                            startObtainEvidence(errorData.first as ObtainEvidenceType,(accountStatus.model?.balance?.toInt())?:throw NullPointerException())
                            return@Observer
                        }
                        else -> return@Observer
                    }
                }
                else -> {
                }
            }
        })
        // SUCCESS with a non-empty list shows the pager and indicator, binds the pages and sizes
        // the banner. SUCCESS with null data returns and changes nothing. An empty list or ERROR
        // falls through to the hiding block below. Any other status returns untouched.
        viewModel.bannerUrlLiveData.observe(viewLifecycleOwner, Observer { response ->
            when (response.status) {
                ApiResponse.Status.SUCCESS -> {
                    val list = response.data ?: return@Observer

                    if (list.isNotEmpty()) {
                        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
                        viewPager.visibility = View.VISIBLE

                        val circlePageIndicator = requireView()
                            .findViewById<CirclePageIndicator>(R.id.circle_page_indicator)
                        circlePageIndicator.visibility = View.VISIBLE

                        val imageView =
                            requireView().findViewById<ImageView>(R.id.banner_place_holder)
                        imageView.visibility = View.GONE

                        val layout =
                            requireView().findViewById<RelativeLayout>(R.id.banner_layout)
                        layout.visibility = View.VISIBLE

                        // Stored before bind so the next interval tick wraps over the new page
                        // count.
                        mViewPagerItemCount = list.size
                        bannerAdapter.bind(list)
                        setBannerSize()
                        return@Observer
                    }
                }

                ApiResponse.Status.ERROR -> {}

                else -> return@Observer
            }

            // Reached only by an empty SUCCESS list or by ERROR: it hides the carousel and shows
            // the placeholder image.
            mViewPagerItemCount = 0

            val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
            viewPager.visibility = View.GONE

            val circlePageIndicator = requireView()
                .findViewById<CirclePageIndicator>(R.id.circle_page_indicator)
            circlePageIndicator.visibility = View.GONE

            val imageView =
                requireView().findViewById<ImageView>(R.id.banner_place_holder)
            imageView.visibility = View.VISIBLE

            val layout = requireView().findViewById<RelativeLayout>(R.id.banner_layout)
            layout.visibility = View.GONE
        })

        // Each tick moves the pager forward one page and wraps around. The emitted value itself is
        // ignored. With 3 pages and the current item at 2, (2 + 1) % 3 gives 0, back to the first
        // banner.
        viewModel.bannerIntervalLiveData.observe(viewLifecycleOwner, androidx.lifecycle.Observer { response  ->
            if (mViewPagerItemCount > 0) {
                val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
                val position = (viewPager.currentItem + 1) % mViewPagerItemCount
                viewPager.currentItem = position
            }
        })
        // A true value re-enables the tiles, shows the frozen-account message and sends the user
        // to the login screen through exitmethod. A false value is ignored.
        viewModel.loginFreeznLiveData.observe(viewLifecycleOwner, Observer {
            if (it){
                btnClick()
                ToastUtil.makeLongText(activity,resources.getString(R.string.frozen))
                exitmethod()
            }
        })
        // An expired token clears the stored login flags without navigating away.
        viewModel.tokenOvertimeLiveData.observe(viewLifecycleOwner, Observer {
            if (it){
                btnClick()
                context?.let { loginOutMethod(it) }
            }
        })
    }

    /**
     * Purchase prompt for an account with no remaining uses. Only the confirm button gets a
     * listener, and it opens InvestMoneyActivity. The dialog goes into childFragmentManager,
     * tagged with its class name.
     */
    private fun showAlerNoAccounttDialog() {
        val content = resources.getString(R.string.no_time_balance)
        val fragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                "提示",
                content, resources.getString(R.string.go_buy), resources.getString(R.string.cancel)
            )
        )
        fragment.setConfirmDialogListener {
            fragment.startActivity(
                Intent(
                    fragment.activity,
                    InvestMoneyActivity::class.java
                )
            )
        }
        fragment.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
    }

    /**
     * Low-balance warning. The text shows the balance and an estimated recording time of five
     * minutes per use, so a balance of 3 reads as 15 minutes.
     */
    private fun showAlertDialog(
        accountBalance: Int,
        obtainEvidenceType: ObtainEvidenceType
    ) {
        val content = "当前可用次数为" + accountBalance + "次，预计可录制时长为" +
                accountBalance.times(5) + "分钟，若您需要录制更长时间，请充值后再取证"
        val fragment = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                "提示",
                content,
                resources.getString(R.string.go_buy),
                resources.getString(R.string.go_quzheng)
            )
        )
        // The cancel button is labelled with R.string.go_quzheng and continues capture with the
        // known balance, while confirm opens InvestMoneyActivity.
        fragment.setCancelDialogListener{
            startObtainEvidence(obtainEvidenceType,accountBalance)
        }
        fragment.setConfirmDialogListener {
                fragment.startActivity(
                    Intent(
                        fragment.activity,
                        InvestMoneyActivity::class.java
                    )
                )
            }
        fragment.show(childFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
    }

    /**
     * Asks the user to complete authentication, in one of two variants chosen by whether an
     * identityId is stored. In both variants, confirm opens RealnameAuthenticationActivity and,
     * when status is "4", also posts LoginSuccessdEvent("enterpriseauthen") through EventBus 100
     * ms later.
     */
    private fun showPerfect(
        status: String,
        type: ObtainEvidenceType
    ){
        val identityId = SPUtils[activity, "identityId", ""] as String
        val content = resources.getString(R.string.authenticate)
        if (!TextUtils.isEmpty(identityId)) {
            val fragment = AuthencationAlertDialogFragment.newInstance(
                AuthencationAlertDialogFragment.makeArgs(
                    "提示",
                    content,
                    resources.getString(R.string.go_to_authenticate),
                    resources.getString(R.string.cancel)
                )
            )
            fragment.setCancelDialogListener{
                // Re-read when the button is clicked, not when the dialog was built. getAccount is
                // only re-requested if the id is still present; its result reaches
                // accountLiveData.
                val identityId = SPUtils[fragment.activity,"identityId",""] as String
                if (!TextUtils.isEmpty(identityId)) {
                    viewModel.getAccount(type)
                }
            }
            fragment.setConfirmDialogListener{
                if (status == "4") {
                    // Handler() takes the looper of the thread running the click, the main thread,
                    // so the event goes out on the main thread after startActivity has been
                    // requested.
                    Handler().postDelayed(
                        {
                            val loginSuccessdEvent =
                                LoginSuccessdEvent("enterpriseauthen")
                            EventBus.getDefault().post(loginSuccessdEvent)
                        },
                        100
                    )
                }
                fragment.startActivity(
                    Intent(
                        fragment.activity,
                        RealnameAuthenticationActivity::class.java
                    )
                )
            }
            fragment.show(childFragmentManager, AuthencationAlertDialogFragment::class.java.simpleName)
        } else {
            // Without a stored identityId, the second button is labelled R.string.dialog_authen
            // and opens the guidance page in GudiceWebViewActivity instead of re-querying the
            // account.
            val fragment = AuthencationAlertDialogFragment.newInstance(
                AuthencationAlertDialogFragment.makeArgs(
                    "提示", content, resources.getString(R.string.go_to_authenticate), resources.getString(
                        R.string.dialog_authen
                    )
                )
            )
            fragment.setCancelDialogListener {
                val intent = Intent(fragment.activity, GudiceWebViewActivity::class.java)
                intent.putExtra(
                    "url", UrlConfig.baseROOT + "/m/guidance.html"
                )
                fragment.startActivity(intent)
            }
            fragment.setConfirmDialogListener {
                if (status == "4") {
                    Handler().postDelayed(
                        {
                            val loginSuccessdEvent =
                                LoginSuccessdEvent("enterpriseauthen")
                            EventBus.getDefault().post(loginSuccessdEvent)
                        },
                        100
                    )
                }
                fragment.startActivity(
                    Intent(
                        fragment.activity,
                        RealnameAuthenticationActivity::class.java
                    )
                )
            }
            fragment.show(childFragmentManager,AuthencationAlertDialogFragment::class.java.simpleName)
        }

    }


    /**
     * Dispatches to the capture screen for the type. VIDEO, SCREENRECORD and RADIO receive the
     * balance, which is -1 when coming from a SUCCESS response. PHOTO and WEBPAGE ignore it, and
     * any other type does nothing.
     */
    private fun startObtainEvidence(obtainEvidenceType: ObtainEvidenceType, accountBalance: Int){
        when (obtainEvidenceType) {
            ObtainEvidenceType.PHOTO -> {
                CameraEvidenceActivity.startActivity(requireContext())
            }
            ObtainEvidenceType.VIDEO -> {
                VideoEvidenceActivity.startInstance(requireContext(), accountBalance)
            }
            ObtainEvidenceType.WEBPAGE -> {
                WebViewUrlActivity.startInstance(
                    activity
                )
            }
            ObtainEvidenceType.SCREENRECORD -> {
                ScreenRecordActivity.startInstance(
                    activity, accountBalance
                )
            }
            ObtainEvidenceType.RADIO -> {
                SoundRecordingActivity.startInstance(
                    activity, accountBalance
                )
            }
            else -> {
            }
        }
    }

    /**
     * Re-enables all five evidence tiles, whichever one was disabled by the click.
     * verification_layout is never disabled, so it is not touched here.
     */
    fun btnClick() {
        var layout = requireView().findViewById<RelativeLayout>(R.id.camera_layout)
        layout.isClickable = true

        layout = requireView().findViewById(R.id.radio_layout)
        layout.isClickable = true

        layout = requireView().findViewById(R.id.video_layout)
        layout.isClickable = true

        layout = requireView().findViewById(R.id.web_layout)
        layout.isClickable = true

        layout = requireView().findViewById(R.id.screen_record_layout)
        layout.isClickable = true
    }


    /**
     * Sends a GET to /forceUpdate with the version code, the stored lat/lng (each "0.0" when
     * unsaved), a timestamp and device identifiers. Tagging with this fragment lets OkGo cancel
     * the request by tag. Only a response that passes every check reaches getStatus; every other
     * ending re-enables the tiles.
     */
    fun checkVersion(type: ObtainEvidenceType) {
        OkGo.get<String>(UrlConfig.baseROOT + "/forceUpdate") // 请求方式和请求url
            .tag(this) // 请求的 tag, 主要用于取消对应的请求
            .params("versionCode", Tools.getVersionCode(context)) //版本
            .params(
                "lat",
                SPUtils[context, "lat", "0.0"] as String
            )
            .params(
                "lng",
                SPUtils[context, "lng", "0.0"] as String
            )
            .params("timestamp", FileUtils.getTime()) //时间
            .params("systemType", Tools.systemType)
            .params("deviceModel", Tools.phoneModel())
            .params("deviceId", Tools.getIMEI(context))
            .execute(object : StringCallback() {
                override fun onError(response: Response<String>) {
                    super.onError(response)
                    // On failure, stores the update-dialog flag as false and Unmandatoryupdates as
                    // "2", then shows a toast and re-enables the tiles.
                    SPUtils.put(context, "ISUPDTAEVERSIONDAILOG", false)
                    ToastUtil.makeLongText(context, "网络异常,请稍后重试!")
                    SPUtils.put(context, "Unmandatoryupdates", "2")
                    btnClick()
                }

                override fun onSuccess(response: Response<String>) {
                    // The flow continues only if the body is non-empty, code equals "0001",
                    // model.version is non-empty and model.isUpdate is non-empty.
                    if (!TextUtils.isEmpty(response.body())) {
                        val jsonObject = JSON.parseObject(response.body())
                        if (!TextUtils.isEmpty(jsonObject.getString("code"))) {
                            if (jsonObject.getString("code") == "0001") {
                                val jaJsonObject =
                                    JSON.parseObject(jsonObject.getString("model"))
                                if (!TextUtils.isEmpty(jaJsonObject.getString("version"))) {
                                    // Integer.decode accepts decimal, 0x-prefixed hex and
                                    // leading-zero octal text, and throws NumberFormatException on
                                    // anything else.
                                    val serverVersionCode =
                                        Integer.decode(jaJsonObject.getString("version"))
                                    // With isUpdate "true", a server version of 12 against a local
                                    // 11 opens the update dialog, while 11 against 11 carries on.
                                    // Any other non-empty isUpdate value skips the version
                                    // comparison and goes straight to getStatus.
                                    if (!TextUtils.isEmpty(jaJsonObject.getString("isUpdate"))) {
                                        if (jaJsonObject.getString("isUpdate") == "true") {
                                            SPUtils.put(context, "Unmandatoryupdates", "2")
                                            // A newer server version hands over to the update
                                            // dialog and returns before getStatus, so no evidence
                                            // flow starts. All tiles are re-enabled on this path.
                                            if (serverVersionCode > Integer.decode(
                                                    Tools.getVersionCode(
                                                        context
                                                    )
                                                )
                                            ) {
                                                btnClick()

                                                UpdateUtils.checkVsion(
                                                    context,
                                                    jsonObject.getString("model")
                                                )
                                                return
                                            }
                                        }
                                        // The tile stays disabled here; the status observer
                                        // re-enables it once getStatus answers.
                                        viewModel.getStatus(type)
                                        return
                                    }
                                }
                            }
                        }
                    }
                    // Catch-all for an empty body, a different code, or a missing version or
                    // isUpdate.
                    btnClick()
                }
            })
    }

    /**
     * Clears the stored token and login flag and resets three flags. It does not navigate; the
     * caller stays on this screen.
     */
    fun loginOutMethod(context: Context) {
        SPUtils.put(context, "access_token", "")
        SPUtils.put(context, "isLogin", false)
        SPUtils.put(context, "ISTRUEACCOUNTREDEVENLOES", true)
        SPUtils.put(context, "FISRSTPHONETYPE", false)
        SPUtils.put(context, "FRISTEEVIDENCE", false)
    }

    /**
     * Opens the login screen, then resets the same login-related flags as loginOutMethod but
     * leaves access_token unchanged.
     */
    fun exitmethod() {
        startActivity(
            Intent(
                requireContext(),
                OnceLoginActivity::class.java
            )
        )
        Tools.changestartintent(context, "home")
        SPUtils.put(context, "isLogin", false)
        SPUtils.put(context, "ISTRUEACCOUNTREDEVENLOES", true)
        SPUtils.put(context, "FISRSTPHONETYPE", false)
        SPUtils.put(context, "FRISTEEVIDENCE", false)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // All views are found later through requireView(), so this layout must contain every id
        // used in this class.
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener stays registered across view recreation and is removed only when the
        // fragment itself is destroyed.
        TsaLocationManager.getSharedInstance().unRegisterLocationListener(this)
    }

    override fun onLocationCallback(
        locationType: Int, latitude: Double, longitude: Double, address: String
    ) {
        // An empty address leaves the previous text in place. The view?. access covers callbacks
        // that arrive while no view exists.
        if (!TextUtils.isEmpty(address)) {
            val textView = view?.findViewById<TextView>(R.id.tv_home_address)
            textView?.text = address
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The banner is requested only when online. When offline, the placeholder is shown at once
        // and auto-advance is disabled by the count of 0.
        if (NetWorkUtil.isNetworkConnected(activity)) {
            viewModel.getBannerUrl()
        } else {
            val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
            viewPager.visibility = View.GONE

            val circlePageIndicator = requireView()
                .findViewById<CirclePageIndicator>(R.id.circle_page_indicator)
            circlePageIndicator.visibility = View.GONE

            val imageView =
                requireView().findViewById<ImageView>(R.id.banner_place_holder)
            imageView.visibility = View.VISIBLE

            val bannerLayout = requireView().findViewById<RelativeLayout>(R.id.banner_layout)
            bannerLayout.visibility = View.GONE

            mViewPagerItemCount = 0
        }

        // Created after the banner request is issued, but before setObservers, so bind always has
        // an adapter to work with.
        bannerAdapter = BannerAdapter(requireContext(), bannerItemListener)

        val viewPager = requireView().findViewById<ViewPager>(R.id.view_pager)
        viewPager.adapter = bannerAdapter

        val pager = requireView().findViewById<ViewPager>(R.id.view_pager)
        pager.currentItem = 0

        val viewPager2 = requireView().findViewById<ViewPager>(R.id.view_pager)
        viewPager2.adapter = bannerAdapter

        // Binds the dot indicator to the pager that holds the banner adapter.
        val circlePageIndicator = requireView().findViewById<CirclePageIndicator>(R.id.circle_page_indicator)
        circlePageIndicator.setViewPager(requireView().findViewById<ViewPager>(R.id.view_pager))

        TsaLocationManager.getSharedInstance().registerLocationListener(this)

        val instructionsForUseTextView = requireView().findViewById<TextView>(R.id.instructions_for_use_text_view);
        instructionsForUseTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(MyApplication.getContext(), MyWebViewActivity::class.java)
                intent.putExtra("name", "使用说明")
                intent.putExtra("url", UrlConfig.baseROOT + "/m/use-android.html")
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_setting_instructions")
            }
        });

        // Restarts location and shows the placeholder location text until onLocationCallback
        // supplies an address.
        val refreshLocationLayout = requireView().findViewById<RelativeLayout>(R.id.rl_refresh);
        refreshLocationLayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                TsaLocationManager.getSharedInstance().reStartLocation();
                val locationTextView = requireView().findViewById<TextView>(R.id.tv_home_address);
                locationTextView.text = resources.getString(R.string.location)
                MobclickAgent.onEvent(MyApplication.getContext(), "home_location");
            }
        });

        // A snapshot taken once at view creation, used only by the verification tile. The evidence
        // tiles check TsaUtils.isLogin on every click instead.
        val isLogin = SPUtils[activity, "isLogin", false] as Boolean

        var layout = requireView().findViewById<RelativeLayout>(R.id.camera_layout)
        // Pattern shared by the five evidence tiles: NoDoubleClickListener wraps the handler, and
        // a logged-in click disables its own tile before checkVersion. Offline, the tile is
        // re-enabled at once and a toast is shown. The analytics events fire even when the user is
        // not logged in.
        layout.setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
            override fun onMultiClick(v: View?) {
                if (TsaUtils.isLogin(requireContext())) {
                    val layout = requireView().findViewById<RelativeLayout>(R.id.camera_layout)
                    layout.isClickable = false

                    if (NetWorkUtil.isNetworkConnected(activity)) {
                        checkVersion(ObtainEvidenceType.PHOTO)
                    } else {
                        val layout = requireView().findViewById<RelativeLayout>(R.id.camera_layout)
                        layout.isClickable = true

                        ToastUtil.makeLongText(activity, "网络异常,请稍后重试!")
                    }
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "home_photo");
                mobClickEvent();
            }
        }))

        layout = requireView().findViewById(R.id.radio_layout)
        layout.setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
            override fun onMultiClick(v: View?) {
                if (TsaUtils.isLogin(requireContext())) {
                    val layout = requireView().findViewById<RelativeLayout>(R.id.radio_layout)
                    layout.isClickable = false

                    if (NetWorkUtil.isNetworkConnected(activity)) {
                        checkVersion(ObtainEvidenceType.RADIO)
                    } else {
                        val layout = requireView().findViewById<RelativeLayout>(R.id.radio_layout)
                        layout.isClickable = true

                        ToastUtil.makeLongText(activity, "网络异常,请稍后重试!")
                    }
                }

                MobclickAgent.onEvent(MyApplication.getContext(), "home_audio")
                mobClickEvent()
            }
        }))

        layout = requireView().findViewById(R.id.video_layout)
        layout.setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
            override fun onMultiClick(v: View?) {
                if (TsaUtils.isLogin(requireContext())) {
                    val layout = requireView().findViewById<RelativeLayout>(R.id.video_layout)
                    layout.isClickable = false

                    if (NetWorkUtil.isNetworkConnected(activity)) {
                        checkVersion(ObtainEvidenceType.VIDEO)
                    } else {
                        val layout = requireView().findViewById<RelativeLayout>(R.id.video_layout)
                        layout.isClickable = true

                        ToastUtil.makeLongText(activity, "网络异常,请稍后重试!")
                    }
                }

                MobclickAgent.onEvent(MyApplication.getContext(), "home_video")
                mobClickEvent()
            }
        }))

        layout = requireView().findViewById(R.id.web_layout)
        layout.setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
            override fun onMultiClick(v: View?) {
                if (TsaUtils.isLogin(requireContext())) {
                    val layout = requireView().findViewById<RelativeLayout>(R.id.web_layout)
                    layout.isClickable = false

                    if (NetWorkUtil.isNetworkConnected(activity)) {
                        checkVersion(ObtainEvidenceType.WEBPAGE)
                    } else {
                        val layout = requireView().findViewById<RelativeLayout>(R.id.web_layout)
                        layout.isClickable = true

                        ToastUtil.makeLongText(activity, "网络异常,请稍后重试!")
                    }
                }

                MobclickAgent.onEvent(MyApplication.getContext(), "home_web")
                mobClickEvent()
            }
        }))

        layout = requireView().findViewById(R.id.screen_record_layout)
        layout.setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
            override fun onMultiClick(v: View?) {
                if (TsaUtils.isLogin(requireContext())) {
                    val layout = requireView().findViewById<RelativeLayout>(R.id.screen_record_layout)
                    layout.isClickable = false

                    if (NetWorkUtil.isNetworkConnected(activity)) {
                        checkVersion(ObtainEvidenceType.SCREENRECORD)
                    } else {
                        val layout = requireView().findViewById<RelativeLayout>(R.id.screen_record_layout)
                        layout.isClickable = true

                        ToastUtil.makeLongText(activity, "网络异常,请稍后重试!")
                    }
                }
                MobclickAgent.onEvent(MyApplication.getContext(), "home_screen")
                mobClickEvent()
            }
        }))

        layout = requireView().findViewById(R.id.verification_layout)
        layout.setOnClickListener(NoDoubleClickListener(object : NoDoubleClick {
            override fun onMultiClick(v: View?) {
                // Uses the snapshot from view creation, so a login completed later still opens
                // OnceLoginActivity until the view is recreated.
                val intent = if (isLogin) {
                    Intent(activity, TimestampVerificationActivity::class.java)
                } else {
                    Intent(activity, OnceLoginActivity::class.java)
                }
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "home_verify")
                mobClickEvent()
            }
        }))
        // Registered last, after the adapter and click listeners exist.
        setObservers()
    }

    /**
     * Sets banner_layout to the full display width and a height of width / 2.2058823, rounded. A
     * 1080-pixel-wide display gives 1080 / 2.2058823 ≈ 489.6, which rounds to a height of 490.
     */
    fun setBannerSize() {
        val windowManager = requireContext().getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val size = Point()
        windowManager.getDefaultDisplay().getSize(size)

        val viewPagerWidth = size.x
        val viewPagerHeight = Math.round((viewPagerWidth/2.2058823f))

        // The layout params are changed and then assigned back, which requests a new layout with
        // the new size.
        var layoutParams = requireView().findViewById<RelativeLayout>(R.id.banner_layout).layoutParams
        layoutParams.width = viewPagerWidth
        layoutParams.height = viewPagerHeight

        requireView().findViewById<RelativeLayout>(R.id.banner_layout).layoutParams = layoutParams
    }
}
