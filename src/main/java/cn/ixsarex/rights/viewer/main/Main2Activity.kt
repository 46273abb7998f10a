/*
 * Hosts the app's main screen: a ViewPager with four tab pages driven by a bottom navigation bar,
 * plus a set of startup checks and dialogs. onCreate builds the pager and navbar, wires the
 * unread-badge observers and the event subscriptions, then checks GPS and network. Each onResume
 * reads flags from SPUtils preferences to decide which prompts to show: a running screen
 * recording, evidence results, file transfer, red packets, agreement updates and version updates.
 * Network callbacks write their outcome back into the same preference keys, so the next onResume
 * sees it. Tab changes always go through the navbar listener, which guards the evidence and
 * message tabs behind login and refreshes the unread count.
 */
package cn.ixsarex.rights.viewer.main

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.Observer

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.activity.OnceLoginActivity
import cn.ixsarex.activity.ScreenRecordActivity
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.bean.PstateBean
import cn.ixsarex.http.GetFileTsaUtils
import cn.ixsarex.http.UrlConfig
import cn.ixsarex.http.TransferTsaUtils
import cn.ixsarex.http.UpdateUtils
import cn.ixsarex.rights.core.utils.MeasUtils
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.Event
import cn.ixsarex.rights.sdk.rest.RestManager
import cn.ixsarex.rights.sdk.utils.DeepLinkHelper
import cn.ixsarex.rights.sdk.utils.DeepLinkListener
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaUtils
import cn.ixsarex.rights.ui.ScrollableToTop
import cn.ixsarex.rights.viewer.evidence.EvidenceFragment
import cn.ixsarex.rights.viewer.message.MessageFragment
import cn.ixsarex.service.ScreenRecordService
import cn.ixsarex.utils.Conts
import cn.ixsarex.utils.FileUtils
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ServiceUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools
import cn.ixsarex.utils.TsaLocationManager
import cn.ixsarex.view.PrivacyAgreementUpdateDialog
import cn.ixsarex.view.RegisterAgreementUpdateDialog
import cn.ixsarex.view.ShowRedEnvenPop
import cn.ixsarex.view.VideoRecordingExceptionDialog

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.ixnoto.sdk.jackie.ItemObserver
import com.ixnoto.sdk.jackie.Jackie
import com.githang.statusbar.StatusBarCompat
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.lzy.okgo.OkGo
import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R

import de.greenrobot.event.EventBus

import kotlinx.android.synthetic.main.activity_main2.*

import java.io.File
import java.util.TreeMap

import kotlin.text.endsWith

/**
 * Main tab container. The tab positions in the companion object must match both the pager page
 * order and the child order of the navbar's menu view, because toggleUnreadBadge indexes menu
 * children by those positions.
 */
class Main2Activity : BaseActivity() {
    /**
     * Created in onCreate before any tab callback runs; getFragmentAtIndex on it is how the navbar
     * reaches the evidence and message fragments to refresh them.
     */
    private lateinit var mainPagerAdapter: MainPagerAdapter

    /**
     * Holds the transfer prompt from checkTransfer so that a visible earlier instance can be
     * dismissed before a new one is shown.
     */
    var dialog: TsaAlertDialogFragment? = null
    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press is
     * always more than 2000 ms after it and only shows the hint.
     */
    private var firstTime: Long = 0
    private val viewModel by viewModels<MainViewModel>()

    /**
     * These three views come from the red packet pop's layout in showRedPracktes. The
     * getRedPracktes callback uses them to swap the closed layout for the opened one and to write
     * the amount.
     */
    private var openRedEnvelope: RelativeLayout? = null
    private var closeRedEnvelope: RelativeLayout? = null
    private var timestampRedEnvelope: TextView? = null

    /**
     * The agreement dialogs are kept so a repeated request dismisses and reuses the same instance,
     * and so the SignPrivacy callback can close the right one.
     */
    var registerAgreementPop: RegisterAgreementUpdateDialog? = null
    var privacyAgreementPop: PrivacyAgreementUpdateDialog? = null
    var videoRecordingExceptionDialog: VideoRecordingExceptionDialog? = null

    /**
     * Sent as protocolType by SignPrivacy. The SignPrivacy callback compares against the literal
     * "signup", which equals REGISTER's initial value.
     */
    var REGISTER = "signup"
    var PRIVACY = "privacy"

    /**
     * Receives events from the Jackie.chan() subscription made in onCreate and removed in
     * onDestroy.
     */
    private val eventObserver = object : ItemObserver<Event>() {
        override fun onNext(event: Event) {
            // An evidence list refresh only marks the evidence tab with a dot; opening that tab in
            // the navbar listener clears it again.
            if (event == Event.EVIDENCE_LIST_REFRESH) {
                toggleUnreadBadge(POS_TAB_EVIDENCE, true)
            }
        }
    }

    /**
     * Order matters: the adapter must exist before setBottomNavbar, because the listeners it
     * installs read mainPagerAdapter. A deep link in the launch intent is handled only when
     * savedInstanceState is null, so recreating the activity does not open the link a second time.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main2)

        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), true)

        // 底部导航栏切换卡功能初始化
        mainPagerAdapter = MainPagerAdapter(supportFragmentManager)
        view_pager.apply {
            adapter = mainPagerAdapter
            // A limit equal to the page count keeps every page within range of the current one, so
            // the ViewPager retains all tab fragments instead of destroying them when tabs change.
            offscreenPageLimit = mainPagerAdapter.count
        }
        setBottomNavbar()
        setupObserver()

        // Registers eventObserver for EVIDENCE_LIST_REFRESH; onDestroy must remove it with the
        // same observer instance.
        Jackie.chan().subscribe(eventObserver).to(Event.EVIDENCE_LIST_REFRESH, false)

        // Both checks only show a settings prompt when something is off; they return at once when
        // GPS is enabled or the network is connected.
        checkGpsState()
        checkNetWork()

        // 注册
        EventBus.getDefault().register(this)
        // A link handed on by the launcher or a push click that started this screen.
        if (savedInstanceState == null) handleNotificationAndDeepLinkIntent(intent)
    }

    /**
     * Releases what onCreate and the login path set up: the location manager started in onResume,
     * the Jackie subscription and the EventBus registration.
     */
    override fun onDestroy() {
        super.onDestroy()
        TsaLocationManager.getSharedInstance().destroyLocation()
        Jackie.chan().unsubscribe(eventObserver).from(Event.EVIDENCE_LIST_REFRESH)
        // 反注册
        EventBus.getDefault().unregister(this)
    }

    /**
     * The greenrobot EventBus used here delivers events to public methods named onEvent, so this
     * name must not change. The message is matched by suffix only, so for example "abc_gotohome"
     * switches to the acquire tab. Empty or null messages are ignored.
     */
    fun onEvent(event: LoginSuccessdEvent) {
        val msg = event.msg
        if (!TextUtils.isEmpty(msg)) {
            if (msg!!.endsWith("gotoEvidence")) {
                setCurrentPage(POS_TAB_EVIDENCE)
            } else if (msg.endsWith("checkvesion")) {
                checkVersion()
            } else if (msg.endsWith("gotohome")) {
                setCurrentPage(POS_TAB_ACQUIRE)
            }
        }
    }

    /**
     * 点击返回上一页面时不退出程序
     */
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        // Back press handling: a press more than 2000 ms after the last hint shows the hint again
        // and consumes the key. A second press within 2000 ms, for example 1500 ms later, resets
        // the update flag and exits the app 300 ms later.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val secondTime = System.currentTimeMillis()
            if (secondTime - firstTime > 2000) {
                firstTime = secondTime
                ToastUtil.makeShortText(this, "再按一次返回键退出应用")
                return true
            } else {
                //退出自动更新状态
                SPUtils.put(this, "Unmandatoryupdates", "2")
                val handler = Handler()
                handler.postDelayed({
                    val mInstance = MyApplication.getInstance()
                    //退出APP
                    mInstance.exit()
                }, 300)
            }
        }
        // Reached by every other key and by the second back press, which lets the default handling
        // run while the delayed exit is pending.
        return super.onKeyUp(keyCode, event)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)

        // The page switch is applied before the deep link, so a link that starts another activity
        // opens on top of the chosen tab.
        if (intent == null) return

        handleSwitchPageIntent(intent)
        handleNotificationAndDeepLinkIntent(intent)
    }

    override fun onResume() {
        super.onResume()
        // Each block below is independent and runs on every resume, so every prompt depends on a
        // preference flag that is set or cleared elsewhere to keep it from repeating.
        val self = this
        // If the recording service is still running, the recording screen is brought back with the
        // count saved under timestampCount; -1 is passed when no count was stored.
        if (ServiceUtils.isServiceRunning(self, ScreenRecordService::class.java.name)) {
            val timestampCount = SPUtils.get(self, "timestampCount", -1) as Int
            ScreenRecordActivity.startInstance(self, timestampCount)
        }

        // Evidence results are shown only when this flag is set and the user is logged in. A
        // flagged video recording exception takes the place of the normal dialog.
        val firstEvidence = SPUtils.get(self, "FRISTEEVIDENCE", false) as Boolean

        if (firstEvidence) {
            val loggedIn = SPUtils.get(self, "isLogin", false) as Boolean

            if (loggedIn) {

                val exceptionVideoRecording = SPUtils.get(self, "VIDEORECORDINGEXCEPTION", false) as Boolean
                if (exceptionVideoRecording) {
                    showVideoError()
                } else {
                    GetFileTsaUtils.showdialog(self)
                }
            }
        }

        // All network-dependent checks, including the version check, are skipped entirely when
        // offline.
        if (NetWorkUtil.isNetworkConnected(self)) {
            if (SPUtils.get(self, "isLogin", false) as Boolean) {
                // The transfer prompt applies only to accounts marked "oldUser" that have a new
                // user name and have not yet been offered the transfer.
                if (SPUtils.get(self, "BKEYNO", "") == "oldUser") {
                    val usernewname: String = SPUtils.get(self, "USERNEWNAME", "") as String
                    if (!TextUtils.isEmpty(usernewname)) {
                        val ischangeTransfer = SPUtils.get(self, "ISCHANGETRANSER", false) as Boolean
                        if (!ischangeTransfer) {
                            checkTransfer()
                        }
                    }
                }

                // Logged-in users start location, may see the red packet pop, and have their
                // agreement status checked against the server.
                loginShowType()

                showSignPrivacy()
            } else {
                // Logged-out users also start location; showSkipOrSureMethod sets
                // ISSHOWNOVICEGUIDE first, so the logged-out red packet check passes its guide
                // condition.
                TsaLocationManager.getSharedInstance().startLocation()
                showSkipOrSureMethod()

                MobclickAgent.onEvent(MyApplication.getContext(), "app_launch")
            }
            // The phone and email pattern requests repeat on every online resume until one of them
            // stores true under FISRSTPHONETYPE.
            val getRegularPhonetype: Boolean = SPUtils.get(self, "FISRSTPHONETYPE", false) as Boolean
            if (!getRegularPhonetype) {
                getPhoneType()
                getEmailType()
            }
            checkVersion()
        }

        if (SPUtils.get(self, "isLogin", false) as Boolean) {
            // An error message saved by other code is shown once, then both keys are cleared so
            // later resumes do not repeat it.
            val showError: Boolean = SPUtils.get(self, "GETTSAERRORMEAGE", false) as Boolean
            if (showError) {
                val errorMsg: String = SPUtils.get(self, "GETTSAERRORMEAGESTRING", "") as String
                ToastUtil.makeLongText(self, errorMsg)
                SPUtils.put(self, "GETTSAERRORMEAGE", false)
                SPUtils.put(self, "GETTSAERRORMEAGESTRING", "")
            }
        }
    }

    private fun getUnreadBadgeImageView(): ImageView {
        // Builds an 8 dp red dot. In a FrameLayout with center gravity, the left margin moves the
        // child right and the bottom margin moves it up, so the dot sits 10 dp right of and 18 dp
        // above the item's center.
        return ImageView(this).apply {
            setImageResource(R.drawable.bg_red_point)
            // This id is how toggleUnreadBadge finds an existing dot, so each tab item gets at
            // most one dot.
            id = R.id.unread_badge_image
            layoutParams = FrameLayout.LayoutParams(MeasUtils.dpToPx(8f), MeasUtils.dpToPx(8f)).apply {
                with(this) {
                    gravity = Gravity.CENTER
                    leftMargin = MeasUtils.dpToPx(10f)
                    bottomMargin = MeasUtils.dpToPx(18f)
                }
            }
        }
    }

    // 处理其他应用传递的DeepLink
    private fun handleNotificationAndDeepLinkIntent(intent: Intent?) {
        // Only intents that carry a data URI are handled; DeepLinkHelper decides what the URI
        // opens and hands back an intent, which is started from this activity.
        intent?.data?.let { uri ->
            DeepLinkHelper(this, object : DeepLinkListener {
                override fun launchActivityWithIntent(data: Intent) {
                    startActivity(data)
                }
            }).handleUrl(uri)
        }
    }

    // 处理外部指定的页面切换
    private fun handleSwitchPageIntent(intent: Intent) {
        // Storing the new intent makes getIntent return it later. The page extra defaults to -1
        // when absent, and then no switch happens.
        setIntent(intent)
        val selectedPage = intent.getIntExtra(KEY_INTENT_SELECT_PAGE, -1)
        if (selectedPage != -1) {
            setCurrentPage(selectedPage)
        }
    }

    private fun loginShowType() {
        // Starts location, may show the logged-in red packet pop, and records the launch event.
        TsaLocationManager.getSharedInstance().startLocation()

        showLoginRedPrackets()

        MobclickAgent.onEvent(MyApplication.getContext(), "app_launch")
    }


    private fun setBottomNavbar() {
        // 底部导航栏的项目间距设置为 0
        val menuView = (bottom_navbar.getChildAt(0) as BottomNavigationMenuView)
        // Clears the padding on each item's large label, which the library names largeLabel and
        // which is the one shown for the selected item.
        for (n in 0 until menuView.childCount) {
            val navbarTextView = (menuView.getChildAt(n) as BottomNavigationItemView).findViewById<View>(R.id.largeLabel)
            if (navbarTextView is TextView) {
                navbarTextView.setPadding(0, 0, 0, 0)
            }
        }

        // With the tint list removed, the navbar background is drawn without a tint.
        bottom_navbar.backgroundTintList = null

        bottom_navbar.setOnNavigationItemSelectedListener { item ->
            val self = this

            val isLogin = SPUtils.get(this, "isLogin", false) as Boolean
            // Logged-out users who pick the evidence or message tab are sent to the login screen.
            // Returning false leaves the current tab selected.
            if (!isLogin
                && (item.itemId == R.id.navbar_evidence || item.itemId == R.id.navbar_message)) {

                startActivity(Intent(self, OnceLoginActivity::class.java))
                return@setOnNavigationItemSelectedListener false
            }

            // Each tab switch moves the pager. Opening the evidence or message tab also clears its
            // dot and asks its fragment to refresh; the message tab additionally marks messages as
            // read. Unknown ids return false and change nothing.
            when(item.itemId) {
                R.id.navbar_obtain_evidence -> {
                    view_pager.currentItem = POS_TAB_ACQUIRE
                }
                R.id.navbar_evidence -> {
                    view_pager.currentItem = POS_TAB_EVIDENCE
                    toggleUnreadBadge(POS_TAB_EVIDENCE, false)

                    (mainPagerAdapter.getFragmentAtIndex(POS_TAB_EVIDENCE) as? EvidenceFragment)?.refresh()
                }

                R.id.navbar_message -> {
                    view_pager.currentItem = POS_TAB_MESSAGE
                    viewModel.setReadMessage()
                    toggleUnreadBadge(POS_TAB_MESSAGE, false)

                    (mainPagerAdapter.getFragmentAtIndex(POS_TAB_MESSAGE) as? MessageFragment)?.refresh()
                }

                R.id.navbar_personal_center -> {
                    view_pager.currentItem = POS_TAB_PERSONAL
                }
                else -> return@setOnNavigationItemSelectedListener false
            }
            // Despite its name, this value is the status bar color: white on the acquire tab and
            // primary blue on every other tab.
            val bottomPadding = ContextCompat.getColor(self, if (item.itemId == R.id.navbar_obtain_evidence) {
                R.color.white
            } else {
                R.color.primary_blue
            })
            StatusBarCompat.setStatusBarColor(self, bottomPadding, true)

            // The unread count is reloaded after every successful switch; the result reaches the
            // observer in setupObserver, which can show the message dot again.
            viewModel.loadMessageUnreadCount()
            return@setOnNavigationItemSelectedListener true
        }

        // Tapping the selected tab again scrolls its page to the top, but only if its fragment
        // implements ScrollableToTop.
        bottom_navbar.setOnNavigationItemReselectedListener {
            (mainPagerAdapter.getFragmentAtIndex(view_pager.currentItem) as? ScrollableToTop)?.scrollToTop()
        }
    }

    private fun setCurrentPage(pagePosition: Int) {
        // Setting selectedItemId runs the selection listener above, so the login guard, badge
        // clearing and refresh all apply. Positions outside 0 to 3 return without any change.
        bottom_navbar.selectedItemId = when (pagePosition) {
            POS_TAB_ACQUIRE -> R.id.navbar_obtain_evidence
            POS_TAB_EVIDENCE -> R.id.navbar_evidence
            POS_TAB_MESSAGE -> R.id.navbar_message
            POS_TAB_PERSONAL -> R.id.navbar_personal_center
            else -> return
        }
    }

    private fun setupObserver() {
        viewModel.messageUnreadCountLiveData.observe(this, Observer {
            when (it.status) {
                // Only successful responses touch the badge: a count of 1 or more shows the
                // message dot, while 0 or a null count hides it. Loading and error states leave it
                // unchanged.
                ApiResponse.Status.SUCCESS -> toggleUnreadBadge(POS_TAB_MESSAGE, (it.data ?: 0) >= 1)
                else -> {}
            }
        })

        viewModel.makeMessagesErrorLiveData.observe(this, Observer {
            if (!TextUtils.isEmpty(it)) {
                // Takes the characters at indexes 7, 8 and 9 of the error text; when they read
                // "401", the user is logged out.
                val substring = it.substring(7, 10)
                if (substring == "401") {
                    loginOutMethod(this)
                }
            }

        })

    }

    private fun showLoginRedPrackets(){
        //登录后红包显示
        val self = this
        // The logged-in pop is shown only while the packet has not been claimed and the showing
        // flag is false.
        val isTureRemoveRedEvenlpoes = SPUtils.get(self, "ISTUREREMOVEREDEVENLPOES", false) as Boolean
        if (!isTureRemoveRedEvenlpoes) {

            val show_red_pop_status = SPUtils.get(self, "REDEVENLPOESISSHOWING", false) as Boolean

            if (!show_red_pop_status) {

                showRedPracktes();

            }
        }

    }

    private fun showNoLoginRedPrackets(){
        //非登录后红包显示

        val show_red_pop_status = SPUtils.get(this, "REDEVENLPOESISSHOWING", false) as Boolean

        // For logged-out users, the pop additionally requires the guide flag that
        // showSkipOrSureMethod sets.
        if (!show_red_pop_status) {

            val showNoviceGuide = SPUtils.get(this, "ISSHOWNOVICEGUIDE", false) as Boolean

            if (showNoviceGuide) {
                showRedPracktes()
            }


        }
    }


    private fun SignPrivacy(registername: String) {

        // Reports agreement of a renewed protocol. protocolType is REGISTER or PRIVACY, and the
        // callback uses it to decide which dialog to close. The caller opens a wait dialog, which
        // both callbacks dismiss.
        OkGo.get<String>(RestManager.sharedInstance().newCenterBaseUrl() + "api/renewSignUserProtocol")
                .tag(this)
                .headers("mobile-device-id", Tools.getIMEI(this))
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", "")!!)
                .params("protocolType", registername)
                .execute(object : com.lzy.okgo.callback.StringCallback() {

                    override fun onError(response: com.lzy.okgo.model.Response<String?>?) {
                        super.onError(response);
                        dismissWaitDialog();
                        ToastUtil.makeLongText(this@Main2Activity, "网络异常,请检查网络后再次重试!");
                    }

                    override fun onSuccess(response: com.lzy.okgo.model.Response<String>) {

                        dismissWaitDialog();
                        // Only HTTP 200 closes the dialog. Any other code expects a JSON body with
                        // a message field, which is shown as a toast.
                        if (response.code() == 200) {

                            if (registername == "signup") {
                                registerAgreementPop!!.dialogDismiss()

                            } else {
                                privacyAgreementPop!!.dialogDismiss()

                            }

                        } else {

                            val obj: JSONObject = JSON.parseObject(response.body())
                            ToastUtil.makeLongText(this@Main2Activity, obj.get("message").toString())

                        }

                    }
                })

    }

    private fun showPrivacyAgreement(){

        // An existing dialog is dismissed and reused rather than replaced, so repeated calls do
        // not stack instances.
        privacyAgreementPop = privacyAgreementPop?.apply { dialogDismiss() } ?: PrivacyAgreementUpdateDialog(this)
        with(privacyAgreementPop!!) {
            DialogShow()

            setOnClickListener(object : PrivacyAgreementUpdateDialog.OnButtonClickListener{
                // Declining the privacy update closes the dialog and finishes this activity.
                override fun OnLeftCilck() {
                    privacyAgreementPop!!.dialogDismiss()
                    finish()

                }

                override fun OnRightCilck() {
                    showWaitDialog(this@Main2Activity, "数据请求中");
                    SignPrivacy(PRIVACY);
                }

            })
        }

    }

    private fun showRedPracktes(){
        val self = this
        // The pop's layout holds both the closed and the opened packet views; they are stored in
        // fields for the getRedPracktes callback.
        val pop: ShowRedEnvenPop = ShowRedEnvenPop(self, 0);
        val layoutView: View = pop.getCustomView();
        closeRedEnvelope = layoutView.findViewById(R.id.rl_rednvenlopes);
        openRedEnvelope = layoutView.findViewById(R.id.rl_openrednvenlopes);
        timestampRedEnvelope = layoutView.findViewById(R.id.tv4);

        pop.setOnClickListener(object : ShowRedEnvenPop.OnButtonClickListener {
            // Claiming shows a wait dialog that every branch of the getRedPracktes success
            // callback dismisses, as does onError.
            override fun OnLeftCilck() {

                showWaitDialog(self, "红包领取中");
                getRedPracktes();

            }

        })


    }

    private fun getRedPracktes() {
        // The claim is keyed by the stored customerId, which is sent as uuid and is empty when
        // none was saved.
        val params = TreeMap<String, Any>();
        params.put("uuid", SPUtils.get(this, "customerId", "") as String);
        RequestPostUrl(this, UrlConfig.baseROOT, params, "/customer/redPacket",
                object : BaseActivity.CallBack {
                    override fun onError(result: String?) {
                        dismissWaitDialog();
                        ToastUtil.makeLongText(this@Main2Activity, "网络异常,请稍后重试!");
                    }

                    override fun onSuccess(result: String?) {
                        val beanss = JSON.parseObject(result, PstateBean::class.java)
                        // The showing flag is cleared on every parsed response, whatever the code.
                        SPUtils.put(this@Main2Activity, "REDEVENLPOESISSHOWING", false);
                        // Code "0001" is a successful claim: it records the claim and a recharge
                        // record, writes the amount as number times 10 (for example 3 becomes
                        // "30"), then opens the packet view. Code "0002" means already claimed,
                        // which is recorded so the pop is not offered again.
                        if (beanss.code.equals("0001")) {
                            dismissWaitDialog();
                            SPUtils.put(this@Main2Activity, "ISTUREREMOVEREDEVENLPOES", true);
                            SPUtils.put(this@Main2Activity, "RechargeRecord", true);
                            val json = JSON.parseObject(result)
                            val number: Int? = json.getInteger("number");
                            if (number != 0) {
                                timestampRedEnvelope?.setText((number!! * 10).toString() + "元时间戳红包");
                            }
                            openRedEnvelope?.setVisibility(View.VISIBLE)
                            closeRedEnvelope?.setVisibility(View.GONE)
                        } else if (beanss.code.equals("0002")) {
                            dismissWaitDialog();
                            SPUtils.put(this@Main2Activity, "ISTUREREMOVEREDEVENLPOES", true);
                            ToastUtil.makeLongText(this@Main2Activity, "已经领取过红包");
                        } else {
                            dismissWaitDialog();
                            ToastUtil.makeLongText(this@Main2Activity, "红包领取失败");
                        }
                    }

                });
    }

    fun checkVersion() {

        // Sends the installed version code along with the stored location, which defaults to "0.0"
        // for both coordinates, and device details.
        val request = OkGo.get<String?>(UrlConfig.baseROOT + "/forceUpdate")
                .tag(this)
                .params("versionCode", Tools.getVersionCode(this))
                .params("lat", SPUtils.get(this, "lat", "0.0") as String)
                .params("lng", SPUtils.get(this, "lng", "0.0") as String)
                .params("timestamp", FileUtils.getTime())
                .params("systemType", Tools.systemType)
                .params("deviceModel", Tools.phoneModel())
                .params("deviceId", Tools.getIMEI(this));
        request.execute(object : com.lzy.okgo.callback.StringCallback() {
            override fun onError(response: com.lzy.okgo.model.Response<String?>?) {
                super.onError(response)
                // On a network error the update prompt marker is reset to "2", so the optional
                // update can be offered on the next check.
                SPUtils.put(this@Main2Activity, "ISUPDTAEVERSIONDAILOG", false)
                ToastUtil.makeLongText(this@Main2Activity, "网络异常,请稍后重试!");
                SPUtils.put(this@Main2Activity, "Unmandatoryupdates", "2")
            }

            override fun onSuccess(response: com.lzy.okgo.model.Response<String?>?) {
                if (response != null) {
                    val bodys = response.body()
                    if (!TextUtils.isEmpty(bodys)) {
                        val obj: JSONObject = JSON.parseObject(response.body())
                        // Only code "0001" with a non-empty model and version is acted on; every
                        // other response leaves the preferences untouched.
                        if (!TextUtils.isEmpty(obj.getString("code")) && (obj.getString("code") == "0001")) {
                            val jsonObject: JSONObject = JSON.parseObject(obj.getString("model"))
                            if (!TextUtils.isEmpty(jsonObject.getString("version"))) {
                                // Integer.decode also accepts a 0x or # prefix as hex and a
                                // leading 0 as octal. Both the server version and the local
                                // version code go through it before they are compared.
                                val dst: Int = Integer.decode(jsonObject.getString("version"))

                                if (!TextUtils.isEmpty(jsonObject.getString("isUpdate"))) {
                                    // A forced update is offered whenever the server version is
                                    // higher, for example 12 against 11, and the marker stays "2",
                                    // so it is offered on every check.
                                    if (jsonObject.getString("isUpdate") == "true") {
                                        //                                        强制更新
                                        if (dst > Integer.decode(Tools.getVersionCode(this@Main2Activity))) {
                                            UpdateUtils.checkVsion(this@Main2Activity, obj.getString("model"))
                                        }
                                        SPUtils.put(this@Main2Activity, "Unmandatoryupdates", "2")
                                    } else {
                                        val unmandatoryupdates = SPUtils.get(this@Main2Activity, "Unmandatoryupdates", "2") as String
                                        Log.e("返回正确结果", unmandatoryupdates)
                                        // An optional update is offered only while the marker is
                                        // "2"; afterwards the marker is set to "1", so it is
                                        // offered once per run until a back-press exit or a failed
                                        // check resets it to "2".
                                        if (SPUtils.get(this@Main2Activity, "Unmandatoryupdates", "2") == "2") {
                                            //                                            非强制更新
                                            if (dst > Integer.decode(Tools.getVersionCode(this@Main2Activity))) {
                                                UpdateUtils.checkVsion(this@Main2Activity, obj.getString("model"))
                                            }
                                            SPUtils.put(this@Main2Activity, "Unmandatoryupdates", "1")
                                        }
                                    }
                                }
                            }
                        }
                    }

                }
            }
        })

    }

    private fun checkTransfer() {
        val self = this

        val usernewname: String = SPUtils.get(self, "USERNEWNAME", "") as String
        // The prompt appears only if a folder named after the new user name exists under the
        // personal root path.
        val isexistenceLogdir = File(Conts.TSA_ROOT_New_personal_PATH + File.separator + usernewname).exists()
        if (isexistenceLogdir) {

            // The flag is set before the dialog shows so later resumes skip the prompt; cancelling
            // sets it back to false, so the offer returns on the next resume.
            SPUtils.put(self, "ISCHANGETRANSER", true)

            // Only one transfer prompt is kept; a visible earlier one is dismissed first.
            if (dialog?.isVisible == true) {
                dialog!!.dismiss()
            }

            val title = resources.getString(R.string.prompt)
            val content = resources.getString(R.string.transfer_tsa)
            val confirmStr = resources.getString(R.string.confirm)
            val cancelStr = resources.getString(R.string.cancel)

            val dialogFragment =
                    TsaAlertDialogFragment.newInstance(
                            TsaAlertDialogFragment.makeArgs(title, content, confirmStr, cancelStr))
            dialogFragment.setConfirmDialogListener {
                TransferTsaUtils.TransferTsaNewFiles(MyApplication.getContext())
            }
            dialogFragment.setCancelDialogListener {
                SPUtils.put(MyApplication.getContext(), "ISCHANGETRANSER", false)
            }

            dialog = dialogFragment

            dialog?.show(supportFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
        }
    }

    private fun checkNetWork() {
        // Shows a prompt only when offline; confirming opens the system wireless settings through
        // the dialog fragment.
        if(NetWorkUtil.isNetworkConnected(this))return

        val title = resources.getString(R.string.prompt)
        val content = "无网络连接，请检查网络是否正常"
        val confirmStr = resources.getString(R.string.confirm)
        val cancelStr = resources.getString(R.string.cancel)

        val dialogFragment = TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs(title, content, confirmStr, cancelStr))
        dialogFragment.setConfirmDialogListener {
            dialogFragment.startActivity(Intent(Settings.ACTION_WIRELESS_SETTINGS))
        }

        dialogFragment.show(supportFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
    }

    private fun checkGpsState() {
        val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked; if it is off, a prompt is shown whose confirm action
        // opens the system location settings.
        val isGpsEnable: Boolean = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)

        if (isGpsEnable) return

        val title = resources.getString(R.string.prompt)
        val content = "请打开位置限制,否则将影响您使用。"
        val confirmStr = resources.getString(R.string.confirm)
        val cancelStr = resources.getString(R.string.cancel)

        val dialogFragment = TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs(title, content, confirmStr, cancelStr))
        dialogFragment.setConfirmDialogListener {
            dialogFragment.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }

        dialogFragment.show(supportFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
    }

    private fun showSkipOrSureMethod() {

        // Sets the guide flag before branching, so the logged-out path in showNoLoginRedPrackets
        // sees it as true.
        SPUtils.put(this, "ISSHOWNOVICEGUIDE", true);

        val isLogin = SPUtils.get(this, "isLogin", false) as Boolean
        if (isLogin) {

            showLoginRedPrackets()

        } else {
            showNoLoginRedPrackets()
        }

    }

    private fun getPhoneType() {

        // Fetches the phone number pattern. Every path that does not receive code "0001" stores a
        // built-in default pattern and leaves FISRSTPHONETYPE false, so the fetch is retried on
        // the next online resume.
        com.lzy.okgo.OkGo.get<String?>(UrlConfig.baseROOT + "/customer/regularMobile")
                .tag(this)
                .execute(object : com.lzy.okgo.callback.StringCallback() {
                    override fun onError(response: com.lzy.okgo.model.Response<String?>?) {
                        super.onError(response)
                        // FISRSTPHONETYPE is also written by getEmailType; both requests run
                        // together, so the value left is whichever response is handled last.
                        SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                        SPUtils.put(this@Main2Activity, "PHONETYPE", "^(1)\\d{10}$")
                    }


                    override fun onSuccess(response: com.lzy.okgo.model.Response<String?>?) {
                        if (response != null) {
                            val bodyStrings = response.body()
                            if (!TextUtils.isEmpty(bodyStrings)) {
                                Log.e("返回正确结果", bodyStrings!!)
                                try {
                                    val obj: JSONObject = JSON.parseObject(bodyStrings)

                                    if (obj.getString("code") == "0001") {
                                        SPUtils.put(this@Main2Activity, "PHONETYPE", obj.getString("mobileReg"))
                                        SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", true);
                                    } else if (obj.getString("code") == "401") {
                                        // A "401" code in the body logs the user out as well as
                                        // storing the default pattern.
                                        loginOutMethod(this@Main2Activity)
                                        SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                                        SPUtils.put(this@Main2Activity, "PHONETYPE", "^(1)\\d{10}$")
                                    } else {
                                        SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                                        SPUtils.put(this@Main2Activity, "PHONETYPE", "^(1)\\d{10}$")
                                    }
                                } catch (e: Exception) {
                                    SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                                    SPUtils.put(this@Main2Activity, "PHONETYPE", "^(1)\\d{10}$")
                                }
                            } else {
                                SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                                SPUtils.put(this@Main2Activity, "PHONETYPE", "^(1)\\d{10}$")
                            }

                        } else {
                            SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                            SPUtils.put(this@Main2Activity, "PHONETYPE", "^(1)\\d{10}$")
                        }
                    }
                })
    }

    private fun getEmailType() {

        // Mirrors getPhoneType for the email pattern under EMIALTYPE, writing the same
        // FISRSTPHONETYPE flag.
        com.lzy.okgo.OkGo.get<String?>(UrlConfig.baseROOT + "/customer/regularEmail")
                .tag(this)
                .execute(object : com.lzy.okgo.callback.StringCallback() {
                    override fun onError(response: com.lzy.okgo.model.Response<String?>?) {
                        super.onError(response)
                        SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                        SPUtils.put(this@Main2Activity, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$")
                    }


                    override fun onSuccess(response: com.lzy.okgo.model.Response<String?>?) {
                        if (response != null) {
                            val bodyStrings = response.body()
                            if (!TextUtils.isEmpty(bodyStrings)) {
                                Log.e("返回正确结果", bodyStrings!!)
                                try {
                                    val obj: JSONObject = JSON.parseObject(bodyStrings)
                                    if (obj.getString("code") == "0001") {
                                        SPUtils.put(this@Main2Activity, "EMIALTYPE", obj.getString("emailReg"))
                                        SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", true);
                                    } else if (obj.getString("code") == "401") {
                                        loginOutMethod(this@Main2Activity)
                                        SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                                        SPUtils.put(this@Main2Activity, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$")
                                    } else {
                                        SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                                        SPUtils.put(this@Main2Activity, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$")
                                    }
                                } catch (e: Exception) {
                                    SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                                    SPUtils.put(this@Main2Activity, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$")
                                }
                            } else {
                                SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                                SPUtils.put(this@Main2Activity, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$")
                            }

                        } else {
                            SPUtils.put(this@Main2Activity, "FISRSTPHONETYPE", false);
                            SPUtils.put(this@Main2Activity, "EMIALTYPE", "^[a-zA-Z0-9_.-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z0-9]{2,6}$")
                        }
                    }
                })
    }

    private fun showSignPrivacy() {

        // Asks the server for the user's agreement status; errors and non-200 responses show
        // nothing.
        com.lzy.okgo.OkGo.post<String?>(RestManager.sharedInstance().newCenterBaseUrl() + "api/me")
                .tag(this)
                .headers("Authorization", "bearer " + SPUtils.get(this, "access_token", "")!!)
                .execute(object : com.lzy.okgo.callback.StringCallback() {
                    override fun onError(response: com.lzy.okgo.model.Response<String?>?) {
                        super.onError(response)

                    }

                    override fun onSuccess(response: com.lzy.okgo.model.Response<String?>?) {
                        if (response?.code() == 200) {

                            val obj: JSONObject = JSON.parseObject(response.body())
                            // A privacy status of "1" shows the privacy dialog; the signup status
                            // is checked independently, so both dialogs can appear from one
                            // response.
                            if (!TextUtils.isEmpty(obj.get("protocolUpdateStatus").toString()) && obj.get("protocolUpdateStatus").toString() == "1") {

                                showPrivacyAgreement()
                            }
                            if (!TextUtils.isEmpty(obj.get("signupProtocolUpdateStatus").toString()) && (obj.get("signupProtocolUpdateStatus").toString() == "1" || obj.get("signupProtocolUpdateStatus").toString() == "2")) {

                                // The signup status, "1" or "2", is passed on and decides the
                                // button labels and what declining does.
                                showRegisterAgreement(obj.get("signupProtocolUpdateStatus").toString())
                            }


                        }
                    }

                })
    }

    private fun showRegisterAgreement(zhuangtai: String) {
        // A new dialog gets "disagree/agree" labels for status "1" and "cancel/confirm" labels
        // otherwise. An existing dialog is dismissed and reused with the labels it was built with.
        registerAgreementPop = registerAgreementPop?.apply { dialogDismiss() } ?: with(zhuangtai) {
            if (this == "1") {
                RegisterAgreementUpdateDialog(this@Main2Activity, resources.getString(R.string.disagree), resources.getString(R.string.agree))
            } else {
                RegisterAgreementUpdateDialog(this@Main2Activity, resources.getString(R.string.cancel), resources.getString(R.string.confirm))
            }
        }

        with(registerAgreementPop!!) {
            DialogShow()

            setOnClickListener(object : RegisterAgreementUpdateDialog.OnButtonClickListener{
                override fun OnLeftCilck() {
                    // For status "1", declining closes the dialog and finishes this activity; for
                    // status "2", it only closes the dialog.
                    if (zhuangtai == "1") {
                        registerAgreementPop!!.dialogDismiss()
                        finish()
                    } else {
                        registerAgreementPop!!.dialogDismiss()
                    }

                }

                override fun OnRightCilck() {
                    showWaitDialog(this@Main2Activity, "数据请求中");
                    SignPrivacy(REGISTER);
                }

            })
        }
    }

    private fun showVideoError() {
        // Shown from onResume when a video recording exception was flagged; an existing dialog is
        // dismissed and reused.
        videoRecordingExceptionDialog = videoRecordingExceptionDialog?.apply { dialogDismiss() } ?: VideoRecordingExceptionDialog(this)

        with(videoRecordingExceptionDialog!!) {
            showVideoDialog()
            setOnClickListener(object : VideoRecordingExceptionDialog.OnButtonClickListener{

                override fun OnRightClick() {
                    val videoRecordingPath = SPUtils.get(this@Main2Activity, "VIDEORECORDINGEXCEPTIONBATH", "") as String

                    // With no saved path, the user is pointed to the evidence list instead of
                    // being shown a file.
                    if (TextUtils.isEmpty(videoRecordingPath)) {

                        ToastUtil.ShowDialog(this@Main2Activity, "请从证据列表查看最新取证据")
                    } else {
                        TsaUtils.openEvidenceFile(this@Main2Activity, File(videoRecordingPath))
                    }
                    // Clearing these flags stops onResume from showing either the exception dialog
                    // or the evidence dialog again.
                    SPUtils.put(this@Main2Activity, "VIDEORECORDINGEXCEPTION", false)
                    SPUtils.put(this@Main2Activity, "VIDEORECORDINGEXCEPTIONBATH", "")
                    SPUtils.put(this@Main2Activity, "FRISTEEVIDENCE", false)
                    SPUtils.put(this@Main2Activity, "GETTSAFILESHOW", false)


                }

            })
        }


    }

    private fun toggleUnreadBadge(tabPosition: Int, hasUnread: Boolean) {
        // The menu view's children are in tab order, so tabPosition picks the item directly.
        val menuView = (bottom_navbar.getChildAt(0) as BottomNavigationMenuView)
        val targetItem = (menuView.getChildAt(tabPosition) as BottomNavigationItemView)
        var badgeView: ImageView? = targetItem.findViewById(R.id.unread_badge_image)

        if (hasUnread) {
            // The dot is created on first use and added to the item; later calls find it by its id
            // and only toggle its visibility.
            if(badgeView == null) {
                val unreadBadgeImageView = getUnreadBadgeImageView()
                targetItem.addView(unreadBadgeImageView)
                badgeView = unreadBadgeImageView
            }

            badgeView?.visibility = View.VISIBLE
        }else {
            // Hiding when no dot exists does nothing, since badgeView is null then.
            badgeView?.isVisible = false
        }
    }

    companion object {
        private val CLASS_NAME = Main2Activity::class.java.simpleName
        const val POS_TAB_ACQUIRE = 0
        const val POS_TAB_EVIDENCE = 1
        const val POS_TAB_MESSAGE = 2
        const val POS_TAB_PERSONAL = 3
        /**
         * Built from the simple class name, giving "Main2Activity.KEY_INTENT_SELECT_PAGE".
         */
        private val KEY_INTENT_SELECT_PAGE = CLASS_NAME + ".KEY_INTENT_SELECT_PAGE"

        /**
         * The page extra is read by handleSwitchPageIntent, which runs only from onNewIntent, so
         * it takes effect when this intent reaches an existing instance.
         */
        @JvmStatic fun buildSwitchPageIntent(context: Context, pageIndex: Int): Intent {
            return Intent(context, Main2Activity::class.java).also {
                it.putExtra(KEY_INTENT_SELECT_PAGE, pageIndex)
            }
        }

        @JvmStatic
        fun startActivity(context: Context) {
            val intent = Intent(context, Main2Activity::class.java)
            context.startActivity(intent)
        }

        @JvmStatic
        fun startNewActivity(context: Context) {
            val intent = Intent(context, Main2Activity::class.java)
            // Clears the current task and starts this screen as the root of a new one.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
