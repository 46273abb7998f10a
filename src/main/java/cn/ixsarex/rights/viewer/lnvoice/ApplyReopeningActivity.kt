/*
 * Lets the user pick one of two ways to reopen an invoice and then act on that choice. The boolean
 * type_state holds the mode. When it is true, the main button opens MakeInvoiceActivity. When it
 * is false, the button shows a confirm dialog and then sends a reopen request through
 * ApplyReopeningModel. setObservers turns the model's two LiveData streams into toasts or a
 * success dialog. Confirming that dialog posts a LoginSuccessdEvent with the refresh_message text
 * over EventBus, and onEvent finishes any registered screen that receives that same text.
 */
package cn.ixsarex.rights.viewer.lnvoice

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.activity.viewModels
import androidx.lifecycle.Observer

import cn.ixsarex.activity.BaseActivity
import cn.ixsarex.bean.LoginSuccessdEvent
import cn.ixsarex.rights.sdk.rest.ApiResponse
import cn.ixsarex.rights.sdk.rest.RestQueryMap
import cn.ixsarex.rights.sdk.utils.ReopenAlertDialogFragment
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.utils.NoDoubleClick
import cn.ixsarex.utils.NoDoubleClickListener
import cn.ixsarex.utils.ToastUtil

import com.taldavo.tsa.R

import de.greenrobot.event.EventBus

import io.reactivex.disposables.CompositeDisposable

class ApplyReopeningActivity : BaseActivity(), View.OnClickListener{
    private val compositeDisposable = CompositeDisposable()
    var invoiceId: String = ""
    /**
     * True while the change-information mode is shown (set by changeOrder) and false after
     * changeInformation; the main button reads it on each press to pick its action.
     */
    private var type_state = true
    private var dialog: TsaAlertDialogFragment? = null
    private val viewModel: ApplyReopeningModel by viewModels()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_apply_reopening)
        setTitlename(resources.getString(R.string.reopen_type))
        EventBus.getDefault().register(this)
        setTitleLeftimg(R.mipmap.back)
        findViewById<View>(R.id.layout_change_invoice_information).setOnClickListener(this)
        findViewById<View>(R.id.layout_reselect_order).setOnClickListener(this)
        // Read with the same INVOICE_ID key that startActivity writes, so launch this screen
        // through startActivity to have the extra present.
        invoiceId = intent.getStringExtra(INVOICE_ID)
        // The branch is chosen from type_state at click time, not when the listener is built, so
        // toggling the mode later changes what this button does.
        findViewById<View>(R.id.apply_reopening_btn).setOnClickListener(NoDoubleClickListener(object :NoDoubleClick {
            override fun onMultiClick(v: View?) {
                if(type_state){
                    MakeInvoiceActivity.startActivity(this@ApplyReopeningActivity, "", 0.0,true,invoiceId)
                }else{
                    dialog =TsaAlertDialogFragment.newInstance(TsaAlertDialogFragment.makeArgs(resources.getString(R.string.reminder),resources.getString(R.string.apply_reopen_notes),resources.getString(R.string.i_know),resources.getString(R.string.think_again)))
                    // The reopen request is sent only after the user confirms, with invoiceId
                    // under the key applyId.
                    dialog!!.setConfirmDialogListener {
                        viewModel.getApplyReopen(RestQueryMap("applyId", invoiceId,"reopen",3))
                    }
                    dialog?.show(supportFragmentManager, TsaAlertDialogFragment::class.java.simpleName)
                }
            }
        }))



        // Applies the first mode's texts, images and button label, so the screen opens in the
        // type_state true state.
        changeOrder()
        setObservers()
    }
    override fun onClick(v: View?) {
        // Both rows act as one toggle: a click on either flips the current mode, so clicking the
        // row that is already selected also switches away from it.
        when (v?.id) {
            R.id.layout_change_invoice_information -> if (type_state) {
                changeInformation()
            }else{
                changeOrder()
            }
            R.id.layout_reselect_order -> if (type_state) {
                changeInformation()
            }else{
                changeOrder()
            }
        }
    }

    /**
     * Selects the second mode: swaps the two selection images, switches the explanatory texts and
     * picture, and labels the button submit; type_state false routes the next press to the confirm
     * dialog.
     */
    private fun changeInformation() {
        findViewById<View>(R.id.change_invoice_information).setBackgroundResource(R.mipmap.oval_out)
        findViewById<View>(R.id.reselect_order).setBackgroundResource(R.mipmap.oval_on)
        type_state = false
        findViewById<ImageView>(R.id.apply_reopening_image).setBackgroundResource(R.mipmap.reselect_order_image)

        findViewById<TextView>(R.id.tv_apply_reopening).setText(resources.getString(R.string.order_note))

        findViewById<TextView>(R.id.tv_type_note).setText(resources.getString(R.string.state_note))

        findViewById<Button>(R.id.apply_reopening_btn).setText(resources.getString(R.string.submit))
    }
    /**
     * Selects the first mode: the reverse of changeInformation, labelling the button next so a
     * press opens MakeInvoiceActivity.
     */
    private fun changeOrder() {
        findViewById<View>(R.id.change_invoice_information).setBackgroundResource(R.mipmap.oval_on)
        findViewById<View>(R.id.reselect_order).setBackgroundResource(R.mipmap.oval_out)
        findViewById<TextView>(R.id.tv_apply_reopening).setText(resources.getString(R.string.information_note))

        findViewById<TextView>(R.id.tv_type_note).setText(resources.getString(R.string.type_note))
        type_state = true
        findViewById<ImageView>(R.id.apply_reopening_image).setBackgroundResource(R.mipmap.change_invoice_information_image)
        findViewById<Button>(R.id.apply_reopening_btn).setText(resources.getString(R.string.next))
    }

    /**
     * 申请重开
     */
    private fun setObservers() {
        // A non-empty server message is shown as is; an empty one falls back to the fixed
        // network-error text.
        viewModel.applyReopeningErrorLiveData.observe(this, Observer<String> {
            if (!TextUtils.isEmpty(it)) {
                ToastUtil.makeLongText(this, it)
            } else {
                ToastUtil.makeLongText(this, "网络异常,请检查网络后再次重试!")
            }
        })
        // SUCCESS opens the success dialog; ERROR, which the model posts when the request throws,
        // shows the network-error text; any other status is ignored.
        viewModel.applyReopeningLiveData.observe(this, Observer<ApiResponse<Any>> {
            when (it.status) {
                ApiResponse.Status.SUCCESS -> {

                    showSuccess()
                }
                ApiResponse.Status.ERROR -> {
                    ToastUtil.makeLongText(this, "网络异常,请检查网络后再次重试!")
                }
                else -> {}
            }
        })
    }
    private fun showSuccess() {
        val prompt: String = resources.getString(R.string.prompt)
        val message = resources.getString(R.string.change_order)
        val fragment = ReopenAlertDialogFragment.newInstance(ReopenAlertDialogFragment.makeArgs(prompt, message, getResources().getString(R.string.back)))
        // The refresh event is posted before finish, so every subscriber whose onEvent compares
        // against refresh_message can close as well.
        fragment.setConfirmDialogListener {
            EventBus.getDefault().post(LoginSuccessdEvent(fragment.resources.getString(R.string.refresh_message)))
            finish()
        }
        fragment?.show(supportFragmentManager, ReopenAlertDialogFragment::class.java.getSimpleName())
    }
companion object {
    private val CLASS_NAME = BillingdetailsActivity::class.java!!.getSimpleName()
    /**
     * Intent extra key built from the class name of BillingdetailsActivity; both putExtra and
     * getStringExtra use this one constant.
     */
    private val INVOICE_ID = "$CLASS_NAME.INVOICE_ID"

    @JvmStatic
    fun startActivity(context: Context, id: String) {
        val intent = Intent(context, ApplyReopeningActivity::class.java)
        intent.putExtra(INVOICE_ID, id)
        context.startActivity(intent)
    }
}
    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.clear()
        // Pairs with the register call in onCreate, so EventBus stops delivering to onEvent once
        // the activity is destroyed.
        EventBus.getDefault().unregister(this)
    }
    /**
     * Called by EventBus through the onEvent naming convention; the screen finishes only when the
     * message equals refresh_message, so any other LoginSuccessdEvent text leaves it open.
     */
    fun onEvent(event: LoginSuccessdEvent) {
        if (!TextUtils.isEmpty(event.msg)) {
            val messageRefresh: String = event.msg
            if (messageRefresh == resources.getString(R.string.refresh_message)) {
                finish()
            }
        }
    }

}
