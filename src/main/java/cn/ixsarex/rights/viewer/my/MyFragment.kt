/*
 * Runs the account tab: it shows the user's verification state, remaining balance and ID, plus
 * rows that open other screens. Each onResume reads the stored "isLogin" flag. When it is set, the
 * fragment asks MyViewModel for status and account data; the LiveData observers registered in
 * onViewCreated then update the views and write derived values such as appStatus, REAL_NAME,
 * ISAUTHENEVIDENCE and REMAININGTIMES into SPUtils preferences. When the flag is not set, the
 * header is reset to a logged-out look. Every resume also sends an OkGo config request that
 * decides whether the exchange-code and invitation rows are shown. Clicks pass through one
 * NoDoubleClickListener into onMultiClick, which sends logged-out users to OnceLoginActivity for
 * the gated rows.
 */
package cn.ixsarex.rights.viewer.my

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.viewModels

import cn.ixsarex.activity.AccountdetailsActivity
import cn.ixsarex.activity.AccountinformationActivity
import cn.ixsarex.activity.ContactusActivity
import cn.ixsarex.activity.CourtesyinvitationActivity
import cn.ixsarex.activity.InvestMoneyActivity
import cn.ixsarex.activity.JudicialCaseActivity
import cn.ixsarex.activity.MyWebViewActivity
import cn.ixsarex.activity.NewEnterpriseauthenticationActiivty
import cn.ixsarex.activity.OnceLoginActivity
import cn.ixsarex.activity.PersonalDataActivity
import cn.ixsarex.activity.RealnameAuthenticationActivity
import cn.ixsarex.activity.RecordsConsumptionActivity
import cn.ixsarex.activity.SettingActivity
import cn.ixsarex.activity.YiLvWebViewActivity
import cn.ixsarex.bean.FUNCTIONMODEL
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.fragment.BaseFragment
import cn.ixsarex.http.UrlConfig
import cn.ixsarex.rights.sdk.models.Account
import cn.ixsarex.rights.sdk.models.UserStatus
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.viewer.lnvoice.OpenInvoiceActivity
import cn.ixsarex.utils.NetWorkUtil
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.utils.Tools

import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.StringCallback
import com.lzy.okgo.model.Response
import com.umeng.analytics.MobclickAgent
import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R

import de.greenrobot.event.EventBus

/**
 * Implements NoDoubleClick so that the NoDoubleClickListener built with `this` in initview
 * forwards filtered clicks to onMultiClick.
 */
class MyFragment : BaseFragment(), NoDoubleClick {

    companion object {
        /**
         * The key string is the class simple name plus a suffix, so its value is
         * "MyFragment.KEY_HEADLESS".
         */
        private val KEY_HEADLESS = MyFragment::class.java.simpleName + ".KEY_HEADLESS"

        /** Arguments for HeadlessFragmentStackActivity, which shows this tab on its own. */
        @JvmStatic
        fun makeArgs(headless: Boolean): Bundle = Bundle().apply { putBoolean(KEY_HEADLESS, headless) }

        /**
         * Stores the given bundle as the fragment's arguments, for example one built by
         * makeArgs(true). The framework keeps fragment arguments across recreation.
         */
        @JvmStatic
        fun newInstance(args: Bundle): MyFragment = MyFragment().apply { arguments = args }
    }

    /**
     * Compared in onActivityResult. A RESULT_OK reply under this code finishes the host activity.
     */
    val REQUEST_CODE_ENTERPRISE_AUTHENTICATION = 1001
    /**
     * Holds the last "appStatus" value read in the applicant-information click branch. It starts
     * at "0", which routes to the real-name screen.
     */
    var informationtype = "0"
    /**
     * A single instance is created in initview and shared by every clickable row, so all of their
     * taps go through the same duplicate-click filter.
     */
    internal var doubleClickListener: NoDoubleClickListener? = null
    /**
     * The viewModels delegate scopes MyViewModel to this fragment, so the view model outlives view
     * recreation. Its LiveData is observed with viewLifecycleOwner in setObservers.
     */
    private val viewModel by viewModels<MyViewModel>()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.new_my_fragment, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // EventBus is released together with the view because onEvent leads to requireView calls.
        // cancelTag(this) drops in-flight OkGo requests tagged with this fragment, such as the
        // getConfig call in getViewVisibility.
        EventBus.getDefault().unregister(this)
        OkGo.getInstance().cancelTag(this)
    }

    /**
     * EventBus finds this handler by its onEvent name and its LoginSuccessdEvent parameter. Only
     * the message "mystuats" acts; null, empty or other messages are ignored. Calling onResume
     * directly reruns the red-dot check and initdata without changing the fragment's lifecycle
     * state.
     */
    fun onEvent(event: LoginSuccessdEvent) {
        var msg = event.msg
        if (!TextUtils.isEmpty(msg)) {
            if (msg == "mystuats") {
                onResume()
            }

        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here and unregistered in onDestroyView. The handler above uses requireView()
        // through onResume, so it needs a view to exist.
        EventBus.getDefault().register(this)
        initview()
        // The observers are bound to the view lifecycle, so they detach when the view is destroyed
        // and are added again when a new view is created. LiveData delivers its latest value once
        // that lifecycle reaches STARTED.
        setObservers()
    }

    /**
     * Called from every onResume. When logged in, it starts two view-model requests whose results
     * arrive through statusLiveData and accountLiveData; otherwise it resets the header directly.
     * getViewVisibility runs in both cases.
     */
    private fun initdata() {
        //判断是否是登陆状态
        if (SPUtils.get(activity, "isLogin", false) as Boolean) {
            viewModel.getStatus()
            viewModel.getAccount()
        } else {
            weiLoginMethod()
        }

        getViewVisibility()
    }

    /**
     * Fourteen views share one listener. onMultiClick tells them apart only by view id, so a new
     * row needs both a line here and a matching id branch there.
     */
    private fun initview() {
        //防止重复点击
        doubleClickListener = NoDoubleClickListener(this)
        requireView().findViewById<Button>(R.id.btn_go_real).setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.fragment_my_setting)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.layout_my_details)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.layout_to_recharge)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.layout_to_recharge_record)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.layout_to_consumption)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.layout_invoice)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.layout_applicant_information)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.layout_instructions)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.judicial_cases)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.legal_advice)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.courtesy_invitation)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.contact_us)
            .setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.rl_duihuanma)
            .setOnClickListener(doubleClickListener)

    }

    /**
     * Branches finish in one of two ways. Some start their own activity and return, usually after
     * logging an analytics event. The rest only build an intent and fall through to the single
     * startActivity at the end. Every fall-through branch assigns the intent, and unknown ids
     * return early. For example, a logged-out tap on layout_my_details calls changestartintent and
     * then opens OnceLoginActivity at the shared startActivity.
     */
    override fun onMultiClick(v: View?) {
        var intent: Intent? = null

        when (v?.id) {
            R.id.btn_go_real -> {
                //去认证
                if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                    intent = Intent(activity, RealnameAuthenticationActivity::class.java)
                } else {
                    Tools.changestartintent(activity, "my")
                    intent = Intent(activity, OnceLoginActivity::class.java)
                }
            }

            // Settings is not gated by the login flag, unlike most rows here.
            R.id.fragment_my_setting -> {
                //设置
                intent = Intent(activity, SettingActivity::class.java)
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_setting")
                // Returning here skips the shared startActivity below, which would otherwise open
                // the same screen a second time.
                return
            }

            R.id.layout_my_details -> {
                //账户信息
                if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                    intent = Intent(activity, AccountinformationActivity::class.java)
                } else {
                    Tools.changestartintent(activity, "my")
                    intent = Intent(activity, OnceLoginActivity::class.java)
                }
            }
            R.id.layout_to_recharge -> {
                //账户充值
                if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                    intent = Intent(activity, InvestMoneyActivity::class.java)
                } else {
                    Tools.changestartintent(activity, "my")
                    intent = Intent(activity, OnceLoginActivity::class.java)
                }
                // This branch launches and returns on its own so that "mine_wallet_recharge" is
                // logged for logged-in and logged-out taps alike.
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet_recharge")
                return
            }
            R.id.layout_to_recharge_record -> {
                //账户明细
                if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                    intent = Intent(activity, AccountdetailsActivity::class.java)
                } else {
                    Tools.changestartintent(activity, "my")
                    intent = Intent(activity, OnceLoginActivity::class.java)
                }
            }
            R.id.layout_invoice -> {
                //充值开票
                if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                  // The invoice screen is opened through its own static helper. The return is
                  // needed because the local intent is still null here and the shared
                  // startActivity would otherwise receive it.
                  OpenInvoiceActivity.startActivity(requireContext())
                  return
                } else {
                    Tools.changestartintent(activity, "my")
                    intent = Intent(activity, OnceLoginActivity::class.java)
                }

            }
            R.id.layout_to_consumption -> {
                //消费记录
                if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                    intent = Intent(activity, RecordsConsumptionActivity::class.java)
                } else {
                    Tools.changestartintent(activity, "my")
                    intent = Intent(activity, OnceLoginActivity::class.java)
                }
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_wallet_consumptionRecord")
                return
            }
            R.id.layout_applicant_information -> {
                //申请人信息
                if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                    // appStatus is written by the statusLiveData observer, and "0" is used when it
                    // was never stored. For example, an enterprise response with status "0" stored
                    // "3", so this tap opens NewEnterpriseauthenticationActiivty. Stored "1" or
                    // "2" open PersonalDataActivity. Any value not listed below starts no screen,
                    // but the analytics event is still logged.
                    informationtype = SPUtils.get(activity, "appStatus", "0") as String
                    if (informationtype == "0" || informationtype == "4" || informationtype == "5") {

                        // This branch writes the ISTRUEREDEVRNLOS flag as true before the
                        // real-name screen opens; in this file it is written only here.
                        SPUtils.put(requireActivity(), "ISTRUEREDEVRNLOS", true);

                        Tools.changestartintent(activity, "my")

                        intent = Intent(
                            activity,
                            RealnameAuthenticationActivity::class.java
                        )
                        startActivity(intent)
                    } else if (informationtype == "1" || informationtype == "2") {
                        Tools.changestartintent(activity, "my")

                        intent = Intent(
                            activity,
                            PersonalDataActivity::class.java
                        )
                        startActivity(intent)
                    } else if (informationtype == "3") {
                        Tools.changestartintent(activity, "my")

                        intent = Intent(
                            activity,
                            NewEnterpriseauthenticationActiivty::class.java
                        )
                        startActivity(intent)
                    }
                } else {
                    Tools.changestartintent(activity, "my")
                    intent = Intent(activity, OnceLoginActivity::class.java)
                    startActivity(intent)

                }
                // The event is logged on every tap of this row, whichever route was taken,
                // including the login redirect.
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_certification")
                return
            }
            R.id.layout_instructions -> {
                //使用说明
                intent = Intent(activity, MyWebViewActivity::class.java)
                intent.putExtra("name", "使用说明")
                // The page address is UrlConfig.baseROOT followed by a path. The legal-advice
                // page, the exchange-code page and the getConfig request build their addresses
                // from the same root.
                intent.putExtra("url", UrlConfig.baseROOT+"/m/use-android.html")
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_setting_instructions")

                return
            }
            R.id.judicial_cases -> {
                //最新法治专栏
                intent = Intent(activity, JudicialCaseActivity::class.java)
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_case")
                return
            }
            R.id.legal_advice -> {
                //法律咨询
                intent = Intent(activity, YiLvWebViewActivity::class.java)
                intent.putExtra("name", "法律咨询")
                intent.putExtra("url", UrlConfig.baseROOT+"/m/legal-advice.html")
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_legal")
                return
            }

            R.id.courtesy_invitation -> {
                //礼貌的邀请
                if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                    intent = Intent(activity, CourtesyinvitationActivity::class.java)
                } else {
                    Tools.changestartintent(activity, "my")
                    intent = Intent(activity, OnceLoginActivity::class.java)
                }
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_invite")
                return
            }
            R.id.contact_us -> {
                //联系我们
                intent = Intent(activity, ContactusActivity::class.java)
                startActivity(intent)
                MobclickAgent.onEvent(MyApplication.getContext(), "mine_contact")
                return
            }
            // The exchange-code row logs no analytics event and relies on the shared startActivity
            // at the end.
            R.id.rl_duihuanma -> {
                if (SPUtils.get(activity, "isLogin", false) as Boolean) {
                    intent = Intent(activity, MyWebViewActivity::class.java)
                    intent.putExtra("name", "兑换码")
                    intent.putExtra("url", UrlConfig.baseROOT+"/m/exchangeCode.html")
                } else {
                    intent = Intent(activity, OnceLoginActivity::class.java)
                }

            }
            else -> return
        }

        // This is the shared launch for branches that only built an intent. It is reached only
        // after one of them has assigned it.
        startActivity(intent)

    }

    //查询更改个人和企业认证状态
    private fun setObservers() {
        // A true value closes the wait dialog, shows the frozen message and calls exitmethod with
        // the application context. A false value is ignored.
        viewModel.loginFreeznLiveData.observe(viewLifecycleOwner) {
            if (it) {
                dismissWaitDialog()
                //  冻结
                ToastUtil.makeLongText(activity,resources.getString(R.string.frozen))
                exitmethod(MyApplication.getContext())
            }
        }

        viewModel.tokenOvertimeLiveData.observe(viewLifecycleOwner) {
            if (it) {
                dismissWaitDialog()
                // context?.let skips the logout when the fragment is no longer attached to a
                // context.
                context?.let { ctx -> loginOutMethod(ctx) }
            }
        }

        // Only true values show the network toast, so resetting the flag to false has no visible
        // effect.
        viewModel.errorOvertimeLiveData.observe(viewLifecycleOwner) {
            if (it) {
                dismissWaitDialog()

                //  提示网络异常
                ToastUtil.makeLongText(activity, "网络异常,请稍后重试!")
            }
        }

        // Statuses other than SUCCESS and ERROR fall through this when with no effect on the view.
        viewModel.statusLiveData.observe(viewLifecycleOwner) {
            when(it.status) {
                ApiResponse.Status.SUCCESS -> {
                    //结束加载弹框
                    dismissWaitDialog()
                    // The (type, status) pair picks one branch, and pairs not handled leave the
                    // views unchanged; type "1" with status "0", for instance, changes nothing.
                    // The handled pairs store appStatus as follows: (-1,-1) → "0", (1,1) → "1",
                    // (2,1) → "2", (2,0) → "3", (2,2) → "4" and (2,3) → "0". onMultiClick reads
                    // this value back.
                    val userStatus = it.data as UserStatus
                    Log.e("status", "返回值" + userStatus.status)
                    if (userStatus.type.equals("-1")) {
                        if (userStatus.status.equals("-1")) {
                            //去认证
                            SPUtils.put(requireActivity(), "appStatus", "0")
                            requireView().findViewById<TextView>(R.id.my_renzheng).setText("去认证")
                            requireView().findViewById<TextView>(R.id.my_renzheng)
                                .setTextColor(Color.parseColor("#3988fe"))
                            SPUtils.put(requireActivity(), "REAL_NAME", "")
                            SPUtils.put(requireActivity(), "ISAUTHENEVIDENCE", false);
                            requireView().findViewById<Button>(R.id.btn_go_real).visibility =
                                View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.image_user_icon)
                                .setImageResource(R.mipmap.my_fragment_user_wei)
                            // Shows the stored ID and the placeholder name only when a randNo is
                            // stored; otherwise the header lines keep their current state.
                            randNoMethod()
                        }
                    } else if (userStatus.type.equals("1")) {
                        if (userStatus.status.equals("1")) {
                            //个人类型认证成功
                            SPUtils.put(requireActivity(), "appStatus", "1")
                            // This call only toggles visibility and the ID text. The name is
                            // filled in below from the REAL_NAME value just saved.
                            phoneAndrandnoMethod()
                            SPUtils.put(
                                requireActivity(),
                                "REAL_NAME",
                                userStatus.personal.name
                            )
                            // The name is saved to preferences first and then read back. The "" +
                            // prefix turns the untyped SPUtils result into a String.
                            requireView().findViewById<TextView>(R.id.text_name).setText(
                                "" + SPUtils.get(
                                    activity,
                                    "REAL_NAME",
                                    ""
                                )!!
                            )
                            requireView().findViewById<TextView>(R.id.my_renzheng).setText("已认证")

                            requireView().findViewById<Button>(R.id.btn_go_real).visibility =
                                View.GONE

                            requireView().findViewById<ImageView>(R.id.image_user_icon)
                                .setImageResource(R.mipmap.my_fragment_user_ren)

                            SPUtils.put(requireActivity(), "ISAUTHENEVIDENCE", true);

                        }


                    } else if (userStatus.type.equals("2")) {
                        // Pending enterprise review keeps the verify button hidden and stores
                        // appStatus "3", which sends applicant-information taps to the enterprise
                        // screen.
                        if (userStatus.status.equals("0")) {
                            //企业：审核中
                            requireView().findViewById<TextView>(R.id.my_renzheng).setText("审核中")
                            SPUtils.put(requireActivity(), "REAL_NAME", "")
                            SPUtils.put(requireActivity(), "ISAUTHENEVIDENCE", false);
                            randNoMethod()
                            requireView().findViewById<Button>(R.id.btn_go_real).visibility =
                                View.GONE
                            requireView().findViewById<ImageView>(R.id.image_user_icon)
                                .setImageResource(R.mipmap.my_fragment_user_wei)
                            SPUtils.put(requireActivity(), "appStatus", "3")

                        } else if (userStatus.status.equals("1")) {
                            //审核通过
                            SPUtils.put(requireActivity(), "appStatus", "2")
                            requireView().findViewById<TextView>(R.id.my_renzheng).setText("已认证")
                            requireView().findViewById<Button>(R.id.btn_go_real).visibility =
                                View.GONE
                            requireView().findViewById<ImageView>(R.id.image_user_icon)
                                .setImageResource(R.mipmap.my_fragment_user_ren)
                            SPUtils.put(requireActivity(), "ISAUTHENEVIDENCE", true);
                            // For enterprises, the enterprise name is stored as REAL_NAME and
                            // shown in text_name, in the same way the personal branch stores the
                            // personal name.
                            SPUtils.put(requireActivity(), "REAL_NAME", userStatus.enterprise.name)
                            requireView().findViewById<TextView>(R.id.text_name).setText(
                                "" + SPUtils.get(
                                    activity,
                                    "REAL_NAME",
                                    ""
                                )!!
                            )

                            // This runs after text_name has been filled in. It only changes
                            // visibility and the ID line, so the order relative to the name does
                            // not alter the text.
                            phoneAndrandnoMethod()

                        } else if (userStatus.status.equals("2")) {
                            //企业：审核失败，显示randNo
                            requireView().findViewById<TextView>(R.id.my_renzheng).setText("审核失败,重新提交")
                            SPUtils.put(requireActivity(), "REAL_NAME", "")
                            SPUtils.put(requireActivity(), "ISAUTHENEVIDENCE", false);
                            requireView().findViewById<Button>(R.id.btn_go_real).visibility =
                                View.VISIBLE

                            randNoMethod()
                            requireView().findViewById<ImageView>(R.id.image_user_icon)
                                .setImageResource(R.mipmap.my_fragment_user_wei)

                            // A failed review stores "4", which onMultiClick routes to
                            // RealnameAuthenticationActivity in the same way as "0".
                            SPUtils.put(requireActivity(), "appStatus", "4")


                        } else if (userStatus.status.equals("3")) {
                            //企业：未认证
                            SPUtils.put(requireActivity(), "appStatus", "0")
                            requireView().findViewById<TextView>(R.id.my_renzheng).setText("去认证")
                            SPUtils.put(requireActivity(), "REAL_NAME", "")
                            SPUtils.put(requireActivity(), "ISAUTHENEVIDENCE", false);
                            requireView().findViewById<Button>(R.id.btn_go_real).visibility =
                                View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.image_user_icon)
                                .setImageResource(R.mipmap.my_fragment_user_wei)
                            requireView().findViewById<TextView>(R.id.my_renzheng)
                                .setTextColor(Color.parseColor("#3988fe"))
                            randNoMethod()

                        }
                    }


                }

                // When a status request fails while the login flag is still set, the ID line is
                // kept and a toast is shown. If the flag was cleared in the meantime, the
                // logged-out header is applied instead.
                ApiResponse.Status.ERROR -> {
                    //结束加载弹框
                    dismissWaitDialog()
                    if (SPUtils.get(activity, "isLogin", false) as Boolean) {

                        randNoMethod()
                        ToastUtil.makeShortText(activity, "网络异常,请检查网络后再次重试!")
                    } else {
                        weiLoginMethod()
                    }
                }

            }

        }
        // The balance string is compared with "0" to choose among three displays. A balance of
        // "12" shows "12" and stores "12" as REMAININGTIMES. A balance of "0" with a non-zero day
        // shows the model date followed by 到期. A balance of "0" with day 0 shows "0". A null model
        // takes the first branch, because null is not equal to "0".
        viewModel.accountLiveData.observe(viewLifecycleOwner) {
            when(it.status) {
                ApiResponse.Status.SUCCESS -> {
                    val account = it.data as Account
                    Log.e("account", "返回值" + account.model?.balance + account.model?.day)
                    if (account.model?.balance != "0") {
                        requireView().findViewById<TextView>(R.id.my_text_num).text =
                            account.model?.balance
                        SPUtils.put(context, "REMAININGTIMES", account.model?.balance)
                    } else {
                        if (account.model?.day != 0) {
                            requireView().findViewById<TextView>(R.id.my_text_num).text =
                                account.model?.date + "到期"
                            SPUtils.put(context, "REMAININGTIMES", "0")
                            requireView().findViewById<TextView>(R.id.my_text_num_type).text =
                                ""
                            // The early return skips the visibility line at the end, so the
                            // cleared unit label keeps whatever visibility it already had.
                            return@observe
                        } else {
                            requireView().findViewById<TextView>(R.id.my_text_num).text = "0"
                            SPUtils.put(context, "REMAININGTIMES", "0")
                        }

                    }

                    // This restores the unit label for the balance and zero cases, in case an
                    // earlier date response had cleared it.
                    requireView().findViewById<TextView>(R.id.my_text_num_type).visibility =
                        View.VISIBLE
                }
                // On failure the balance shows "-" and REMAININGTIMES is reset to "0". The header
                // is also switched to logged-out when the login flag is no longer set.
                ApiResponse.Status.ERROR -> {
                    //  提示网络异常
                    requireView().findViewById<TextView>(R.id.my_text_num).text = "-"

                    requireView().findViewById<TextView>(R.id.my_text_num_type).visibility =
                        View.VISIBLE
                    SPUtils.put(context, "REMAININGTIMES", "0")
                    if (!(SPUtils.get(activity, "isLogin", false) as Boolean)) {
                        weiLoginMethod()
                    }
                }

            }

        }

        // When the response code is "0001", the invitation screen opens with the response model
        // passed as the "code" extra. Any other code shows the response message as a toast.
        viewModel.codeLiveData.observe(viewLifecycleOwner) {
            when (it.status){
                ApiResponse.Status.ERROR -> {
                    //  提示网络异常
                    ToastUtil.makeLongText(activity, "网络异常,请稍后重试!")
                }

                ApiResponse.Status.SUCCESS -> {
                    val codeBean = it.data
                    if (codeBean?.code.equals("0001")) {
                        var intent = Intent(activity, CourtesyinvitationActivity::class.java)
                        intent.putExtra("code", codeBean?.model)
                        startActivity(intent)
                    } else {
                        ToastUtil.makeLongText(activity, codeBean?.message);
                    }
                }
            }

        }

    }

    //未登录方法
    private fun weiLoginMethod() {
        requireView().findViewById<TextView>(R.id.text_name).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.text_id).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.fragment_my_tv).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_go_real).visibility = View.GONE

        requireView().findViewById<TextView>(R.id.my_text_num).text = "-"
        requireView().findViewById<TextView>(R.id.my_text_num_type).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.my_renzheng).text = ""
        requireView().findViewById<ImageView>(R.id.image_user_icon)
            .setImageResource(R.mipmap.my_fragment_user_wei)
    }

    /**
     * 认证成功后显示randNo
     */
    private fun phoneAndrandnoMethod() {
        if (!TextUtils.isEmpty(SPUtils.get(activity, "randNo", "") as String)) {
            requireView().findViewById<TextView>(R.id.text_name).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_id).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_id).text =
                "ID : ${SPUtils.get(activity, "randNo", "") as String}"
            requireView().findViewById<TextView>(R.id.fragment_my_tv).visibility = View.GONE
        }
    }

    /**
     * 审核失败和未认证时显示randNo
     */
    private fun randNoMethod() {
        if (!TextUtils.isEmpty(SPUtils.get(activity, "randNo", "") as String)) {
            requireView().findViewById<TextView>(R.id.text_name).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_id).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.text_name).text = resources.getString(R.string.no_real_name)
            requireView().findViewById<TextView>(R.id.text_id).text =
                "ID : ${SPUtils.get(activity, "randNo", "") as String}"
            requireView().findViewById<TextView>(R.id.fragment_my_tv).visibility = View.GONE
        }
    }

    /**
     * 获取显示隐藏的接口
     */
    fun getViewVisibility() {
        if (NetWorkUtil.isNetworkConnected(activity)) {
            OkGo.get<String>(UrlConfig.baseROOT + "/customer/getConfig")
                .tag(this)
                .execute(object : StringCallback() {
                    // A failed config request hides both optional rows. The view == null checks
                    // protect both callbacks when they arrive after the view has been destroyed.
                    override fun onError(response: Response<String>) {
                        super.onError(response)
                        if (view == null) return
                        requireView().findViewById<RelativeLayout>(R.id.rl_duihuanma).visibility = View.GONE
                        requireView().findViewById<RelativeLayout>(R.id.courtesy_invitation).visibility = View.GONE
                    }

                    override fun onSuccess(response: Response<String>) {
                        if (view == null) return
                        Log.e("返回正确结果", "/customer/getConfig" + response.body())
                        // The "model" array is parsed only when the response code is "0001". Any
                        // other code leaves listBean null, and both rows are hidden.
                        var jsonBean =
                            JSON.parseObject(response.body())
                        var listBean: MutableList<FUNCTIONMODEL>? = null
                        if (jsonBean.getString("code") == "0001") {
                            listBean = JSONObject.parseArray(
                                jsonBean.getString("model"),
                                FUNCTIONMODEL::class.java
                            )
                        }

                        // The functionId of the first entry decides which row the first status
                        // controls, and the second entry's status controls the other row; the
                        // second functionId is not read. For example, entries (1, status 1) and
                        // (2, status 0) show the exchange-code row and hide the invitation row. A
                        // first functionId other than 1 or 2 changes nothing.
                        if (listBean != null && listBean.size > 0) {
                            if (listBean[0].functionId == 1) {
                                if (listBean[0].status == 1) {
                                    requireView().findViewById<RelativeLayout>(R.id.rl_duihuanma).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<RelativeLayout>(R.id.rl_duihuanma).visibility =
                                        View.GONE
                                }
                                if (listBean[1].status == 1) {
                                    requireView().findViewById<RelativeLayout>(R.id.courtesy_invitation).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<RelativeLayout>(R.id.courtesy_invitation).visibility =
                                        View.GONE
                                }

                            } else if (listBean[0].functionId == 2) {
                                if (listBean[0].status == 1) {
                                    requireView().findViewById<RelativeLayout>(R.id.courtesy_invitation).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<RelativeLayout>(R.id.courtesy_invitation).visibility =
                                        View.GONE
                                }
                                if (listBean[1].status == 1) {
                                    requireView().findViewById<RelativeLayout>(R.id.rl_duihuanma).visibility =
                                        View.VISIBLE
                                } else {
                                    requireView().findViewById<RelativeLayout>(R.id.rl_duihuanma).visibility =
                                        View.GONE
                                }
                            }
                        } else {

                            requireView().findViewById<RelativeLayout>(R.id.rl_duihuanma).visibility =
                                View.GONE
                            requireView().findViewById<RelativeLayout>(R.id.courtesy_invitation).visibility =
                                View.GONE
                        }
                    }
                })
        } else {
            requireView().findViewById<RelativeLayout>(R.id.rl_duihuanma).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.courtesy_invitation).visibility =
                View.GONE
        }
    }

    /**
     * Only a RESULT_OK reply under REQUEST_CODE_ENTERPRISE_AUTHENTICATION acts, by finishing the
     * host activity. Other request codes and results are ignored after the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_ENTERPRISE_AUTHENTICATION) {
            if (resultCode == Activity.RESULT_OK) {
                //认证成功,关闭当前页面
                requireActivity().finish()

            }
        }


    }

    private var charSequence: CharSequence? = null
    /**
     * The red_tv badge stays visible until the FRISTJUDICIALPRECEDENT flag is true. initdata then
     * refetches the status, balance and row config each time the fragment resumes, including on
     * return from the screens it opened.
     */
    override fun onResume() {
        super.onResume()
        if (SPUtils.get(activity, "FRISTJUDICIALPRECEDENT", false) as Boolean) {
            requireView().findViewById<TextView>(R.id.red_tv).visibility = View.GONE
        } else {
            requireView().findViewById<TextView>(R.id.red_tv).visibility = View.VISIBLE
        }

        initdata()
    }

}
