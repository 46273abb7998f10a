/*
 * Shows a personal screen with the user's masked name and a balance count, refreshing it from the
 * account API each time the fragment resumes. initData reads the stored login flag: if it is set,
 * it asks the view model for the account; otherwise it fills in placeholder texts. Results come
 * back through LiveData observers that are registered once per fragment instance. They update the
 * balance view, cache the remaining count in preferences, and react to frozen-account,
 * token-expiry and network-error flags. Taps on four views share one NoDoubleClickListener built
 * with this fragment, and onMultiClick sorts them by view id.
 */
package cn.ixsarex.rights.viewer.my

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import cn.ixsarex.activity.SettingActivity
import cn.ixsarex.activity.UserLoginActivity
import cn.ixsarex.fragment.BaseFragment
import cn.ixsarex.rights.sdk.models.Account
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.utils.TsaAlertCodeDialogFragment
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.SPUtils
import cn.ixsarex.utils.StringTools
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.view.ShowLoginStoragePop

import com.taldavo.tsa.MyApplication
import com.taldavo.tsa.R
import com.zhuge.analysis.stat.ZhugeSDK

class My2Fragment : BaseFragment(), NoDoubleClick {

    companion object {
        private val CLASS_NAME = My2Fragment::class.java.simpleName
        /**
         * The key is prefixed with the class's simple name, so it reads "My2Fragment.MY_CODE".
         */
        private val KEY_MY_CODE = "$CLASS_NAME.MY_CODE"

        @JvmStatic
        fun makeArgs(myCode: Boolean = false): Bundle {
            val bundle = Bundle()
            bundle.putBoolean(KEY_MY_CODE, myCode)
            return bundle
        }

        @JvmStatic
        fun newInstance(args: Bundle): My2Fragment {
            val fragment = My2Fragment()
            fragment.arguments = args
            return fragment
        }
    }

    internal var doubleClickListener: NoDoubleClickListener? = null
    /**
     * Scoped to this fragment and created lazily on first access.
     */
    private val viewModel: MyViewModel by viewModels()
    /**
     * The observers use the fragment itself as LifecycleOwner, so they outlive a destroyed view.
     * This flag stops a recreated view from adding a second set, which would run every handler
     * twice.
     */
    private var observersSet = false
    var storagePop: ShowLoginStoragePop? = null
    /**
     * Matched in onActivityResult.
     */
    val REQUEST_CODE_ENTERPRISE_AUTHENTICATION = 1001

    /**
     * Holds the last values taken from the account response as strings; each starts at "0" until a
     * successful response arrives.
     */
    var informationtype: String = "0"//根据账户类型显示界面 0：标准版；1：集团管控版；2：子账户版
    var subAccountNum: String = "0"
    var currentConsumeTsCount: String = "0"//当前可使用的证书个数（含分配给子账户数量）（group_count类型信息，0:主账户；1:集团管控；2：子账户）
    var consumeLimitTsCount: String = "0"//消费的证书额度上限（group_count类型信息，0:主账户；1:集团管控；2：子账户）
    var newBalance: String = "0"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_my2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Registration happens after initView, and before onResume calls initData to start the
        // first request.
        if (!observersSet) {
            observersSet = true
            setObservers()
        }
    }

    /**
     * Runs from onResume, after onViewCreated, so requireView has a view to return; the login flag
     * defaults to false when it was never stored.
     */
    private fun initData() {
        val isLogin = SPUtils.get(activity, "isLogin", false) as Boolean
        if (isLogin) {
            // The request is asynchronous, and its outcome arrives in the accountLiveData
            // observer.
            viewModel.getAccount()

            val tvName = requireView().findViewById<TextView>(R.id.tv_name)
            tvName.text = StringTools.PhoneAsXing(SPUtils.get(activity, "USER_NAME", "").toString())
        } else {
            weiLoginMethod()
        }
    }

    /**
     * A new listener is built each time the view is created; all four views share it, and
     * onMultiClick tells them apart by id.
     */
    private fun initView() {
        //  点击事件
        doubleClickListener = NoDoubleClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.buy_layout).setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.share_layout).setOnClickListener(doubleClickListener)
        requireView().findViewById<RelativeLayout>(R.id.setting_layout).setOnClickListener(doubleClickListener)
        requireView().findViewById<TextView>(R.id.tv_name).setOnClickListener(doubleClickListener)

    }

    private fun setObservers() {

        // On a frozen account, closes the wait dialog, shows the frozen message and calls
        // exitmethod with the application context.
        viewModel.loginFreeznLiveData.observe(this, Observer {
            if (it) {
                dismissWaitDialog()
                ToastUtil.ShowDialog(activity,resources.getString(R.string.frozen))
                exitmethod(MyApplication.getContext())
            }
        })

        viewModel.tokenOvertimeLiveData.observe(this, Observer {
            if (it) {
                dismissWaitDialog()
                // context is null once the fragment is detached; in that case the logout call is
                // skipped.
                context?.let { it1 -> loginOutMethod(it1) }
            }
        })

        viewModel.errorOvertimeLiveData.observe(this, Observer {
            if (it) {
                dismissWaitDialog()
                ToastUtil.ShowDialog(activity,"网络异常,请稍后重试!")
                // Records a network-error event with the analytics SDK.
                ZhugeSDK.getInstance().track(activity, resources.getString(R.string.zhu_ge_network_error))
            }
        })

        // Only SUCCESS and ERROR are handled; any other status leaves the views unchanged.
        viewModel.accountLiveData.observe(this, Observer {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {
                    val data = it.data as Account
                    // When this flag is false, the balance view shows the consumption limit,
                    // unless that limit is "-1". For example, a limit of "-1" with tsCount 5 shows
                    // "5", while a limit of "20" shows "20".
                    val isMainOrSubAccount = SPUtils.get(activity, "MAINORSUBACCOUNT", false) as Boolean
                    if (!isMainOrSubAccount) {
                        if (data.consumeLimitTsCount == "-1") {
                            subAccountNum = data.tsCount.toString()
                            requireView().findViewById<TextView>(R.id.tv_blance_num).text = subAccountNum
                        } else {
                            subAccountNum = data.tsCount.toString()
                            consumeLimitTsCount = data.consumeLimitTsCount.toString()

                            requireView().findViewById<TextView>(R.id.tv_blance_num).text = consumeLimitTsCount
                        }
                    } else {
                        // TextUtils.isEmpty is true for both null and "", so a missing count shows
                        // and caches "0".
                        if (!TextUtils.isEmpty(data.tsCount)) {
                            newBalance = data.tsCount.toString()
                            requireView().findViewById<TextView>(R.id.tv_blance_num).text = newBalance
                            // The cached REMAININGTIMES value is read back from the view, so it
                            // equals newBalance; this branch and the ERROR branch are the only
                            // writers of that key here.
                            SPUtils.put(
                                context,
                                "REMAININGTIMES",
                                requireView().findViewById<TextView>(R.id.tv_blance_num).text.toString()
                            )
                        } else {
                            requireView().findViewById<TextView>(R.id.tv_blance_num).text = "0"
                            SPUtils.put(context, "REMAININGTIMES", "0")
                        }
                    }
                }
                ApiResponse.Status.ERROR -> {
                    // Shows "-" and resets the cached count. If the user has been logged out
                    // meanwhile, weiLoginMethod then overwrites "-" with the logged-out texts.
                    requireView().findViewById<TextView>(R.id.tv_blance_num).text = "-"
                    SPUtils.put(context, "REMAININGTIMES", "0")
                    val isLogin = SPUtils.get(activity, "isLogin", false) as Boolean
                    if (!isLogin) {
                        weiLoginMethod()
                    }
                }
                else -> {

                }
            }
        })

    }

    /**
     * Replaces the name and balance with fixed resource strings for a user who is not logged in.
     */
    private fun weiLoginMethod() {
        requireView().findViewById<TextView>(R.id.tv_name).text = resources.getString(R.string.authority_43)
        requireView().findViewById<TextView>(R.id.tv_blance_num).text = resources.getString(R.string.authority_44)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the enterprise-authentication code with RESULT_OK finishes the host activity; other
        // codes and results are ignored.
        when (requestCode) {
            REQUEST_CODE_ENTERPRISE_AUTHENTICATION -> {
                if (resultCode == Activity.RESULT_OK) {//企业认证成功
                    requireActivity().finish()
                }

            }

        }
    }


    override fun onMultiClick(v: View?) {
        // A null view gives a null id, which matches no branch.
        when (v?.id) {
            //            充值
            R.id.buy_layout -> {
                // Shown through childFragmentManager, so the dialog belongs to this fragment and
                // is tagged with the dialog class's simple name.
                TsaAlertCodeDialogFragment.newInstance(
                    TsaAlertCodeDialogFragment.makeArgs(
                        resources.getString(R.string.authority_40),
                        "phone",
                        (resources.getString(R.string.close))
                    )
                ).show(childFragmentManager, TsaAlertCodeDialogFragment::class.java.simpleName)

            }
            //            分享
            R.id.share_layout -> {
                TsaAlertCodeDialogFragment.newInstance(
                    TsaAlertCodeDialogFragment.makeArgs(
                        resources.getString(R.string.authority_45),
                        "watch",
                        (resources.getString(R.string.close))
                    )
                ).show(childFragmentManager, TsaAlertCodeDialogFragment::class.java.simpleName)
            }
            //            设置
            R.id.setting_layout -> {
                // Settings opens whatever the login state is.
                startActivity(Intent(activity, SettingActivity::class.java))
            }
            R.id.tv_name -> {
                // Tapping the name does something only when the user is logged out; for a
                // logged-in user the tap is ignored.
                val isLogin = SPUtils.get(context, "isLogin", false) as Boolean
                if (!isLogin) {
                    val tsaAlertCodeDialogFragment = TsaAlertCodeDialogFragment.newInstance(
                        TsaAlertCodeDialogFragment.makeArgs(
                            resources.getString(R.string.authority_48),
                            "phone",
                            (resources.getString(R.string.authority_47))
                        )
                    )
                    // The confirm action starts the login screen from the dialog fragment's own
                    // context rather than from this fragment.
                    tsaAlertCodeDialogFragment.setConfirmDialogListener {
                        tsaAlertCodeDialogFragment.startActivity(
                            Intent(tsaAlertCodeDialogFragment.context, UserLoginActivity::class.java)
                        )
                    }
                    tsaAlertCodeDialogFragment.show(
                        childFragmentManager,
                        TsaAlertCodeDialogFragment::class.java.simpleName
                    )

                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Because the refresh sits in onResume, returning from settings or login reloads the name
        // and balance.
        initData()
    }

}
