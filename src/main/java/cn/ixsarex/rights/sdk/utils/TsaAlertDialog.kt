/*
 * Shows a dialog with a title, confirm and cancel buttons and six option rows, each of which
 * toggles on and off, and reports the row choices through boolean getters. The constructor copies
 * its arguments into mutable properties, and onCreate reads them once, so changes made after the
 * first show do not reach the views. Each row's click listener flips its flag and swaps that row's
 * indicator background, so the flag and the image change together. Confirm leaves the dialog open,
 * so the confirm listener can still read the flags before it dismisses the dialog.
 */
package cn.ixsarex.rights.sdk.utils

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.taldavo.tsa.R

/**
 * The constructor parameters are not properties. They are copied into the properties of the same
 * name in init.
 */
class TsaAlertDialog(context: Context, title: String, confirmButtonText: String, cancelButtonText: String) : Dialog(context) {

    /**
     * Read only when a click happens, so it can be set at any time before the user presses
     * confirm. When it is null, confirm does nothing.
     */
    private var confirmDialogListener: (() -> Unit)? = null

    fun setConfirmDialogListener(listener: (() -> Unit)?) {
        confirmDialogListener = listener
    }

    /**
     * Runs before the dialog dismisses itself. When it is null, cancel still dismisses.
     */
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }

    /**
     * Read only in onCreate. An empty value hides the matching view, so passing "" for a button
     * text removes that button from the dialog.
     */
    var title = ""

    /**
     * Not read by any code in this class. onCreate never binds it to a view.
     */
    var description = ""

    var confirmButtonText = ""

    var cancelButtonText = ""

    /**
     * 是否点击微信
     */
    var isClickWechat = false
    /**
     * 是否点击QQ
     */
    var isClickQQ = false

    /**
     * 是否点击微博
     */
    var isClickWeibo = false

    /**
     * 是否点击淘宝
     */
    var isClickTaobao = false

    /**
     * 是否点击抖音
     */
    var isClickDouyin = false

    /**
     * 是否点击快手
     */
    var isClickKuaishou = false

    /**
     * Here a plain name means the constructor parameter, so the properties must be reached through
     * this.
     */
    init {
        this.title = title
        this.confirmButtonText = confirmButtonText
        this.cancelButtonText = cancelButtonText
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

          // Must run before the findViewById calls below, because they look up views inside this
          // layout.
          setContentView(R.layout.screen_zhen_dialog)

        /** 标题 */
        val titleTextView = findViewById<TextView>(R.id.title_text_view)
        titleTextView.setText(title)
        titleTextView.visibility = if (title.isNotEmpty()) View.VISIBLE else View.GONE

        /** 确认按钮 */
        val confirmButton = findViewById<Button>(R.id.confirm_button)
        confirmButton.setText(confirmButtonText)
        confirmButton.visibility = if (confirmButtonText.isNotEmpty()) View.VISIBLE else View.GONE

        /** 取消按钮 */
        val cancelButton = findViewById<Button>(R.id.cancel_button)
        cancelButton.setText(cancelButtonText)
        cancelButton.visibility = if (cancelButtonText.isNotEmpty()) View.VISIBLE else View.GONE

        // The listener runs first, while the dialog is still showing, and dismissal follows.
        cancelButton.setOnClickListener {
            cancelDialogListener?.invoke()
            dismissMethod()
        }
        // This does not dismiss, so the dialog stays open until the listener or the caller closes
        // it.
        confirmButton.setOnClickListener {
            confirmDialogListener?.invoke()
        }

        // Each press inverts the flag and sets the matching background. For example, from false,
        // one press gives true with zhen_click, and a second press gives false with zhen_unclick.
        // The five rows below follow the same pattern with their own flag and image.
        findViewById<RelativeLayout>(R.id.re_wechat).setOnClickListener {
            if (isClickWechat) {
                isClickWechat = false
                findViewById<ImageView>(R.id.image_wechat_click).setBackgroundResource(R.mipmap.zhen_unclick)
            }else{
                isClickWechat = true
                findViewById<ImageView>(R.id.image_wechat_click).setBackgroundResource(R.mipmap.zhen_click)
            }
        }
        findViewById<RelativeLayout>(R.id.re_qq).setOnClickListener {
            if (isClickQQ) {
                isClickQQ= false
                findViewById<ImageView>(R.id.image_qq_click).setBackgroundResource(R.mipmap.zhen_unclick)
            }else{
                isClickQQ = true
                findViewById<ImageView>(R.id.image_qq_click).setBackgroundResource(R.mipmap.zhen_click)
            }
        }
        findViewById<RelativeLayout>(R.id.re_weibo).setOnClickListener {
            if (isClickWeibo) {
                isClickWeibo= false
                findViewById<ImageView>(R.id.image_weibo_click).setBackgroundResource(R.mipmap.zhen_unclick)
            }else{
                isClickWeibo = true
                findViewById<ImageView>(R.id.image_weibo_click).setBackgroundResource(R.mipmap.zhen_click)
            }
        }
        findViewById<RelativeLayout>(R.id.re_taobao).setOnClickListener {
            if (isClickTaobao) {
                isClickTaobao= false
                findViewById<ImageView>(R.id.image_taobao_click).setBackgroundResource(R.mipmap.zhen_unclick)
            }else{
                isClickTaobao = true
                findViewById<ImageView>(R.id.image_taobao_click).setBackgroundResource(R.mipmap.zhen_click)
            }
        }
        findViewById<RelativeLayout>(R.id.re_douyin).setOnClickListener {
            if (isClickDouyin) {
                isClickDouyin= false
                findViewById<ImageView>(R.id.image_douyin_click).setBackgroundResource(R.mipmap.zhen_unclick)
            }else{
                isClickDouyin = true
                findViewById<ImageView>(R.id.image_douyin_click).setBackgroundResource(R.mipmap.zhen_click)
            }
        }


        findViewById<RelativeLayout>(R.id.re_kuaishou).setOnClickListener {
            if (isClickKuaishou) {
                isClickKuaishou= false
                findViewById<ImageView>(R.id.image_kuaishou_click).setBackgroundResource(R.mipmap.zhen_unclick)
            }else{
                isClickKuaishou = true
                findViewById<ImageView>(R.id.image_kuaishou_click).setBackgroundResource(R.mipmap.zhen_click)
            }
        }

    }

    /**
     * Wraps dismiss. The cancel listener above calls it.
     */
    fun dismissMethod() {
        dismiss()
    }

    /**
     * 是否点击 微信
     * @return true or false
     */
    fun getWechat() : Boolean{
        return isClickWechat
    }
    /**
     * 是否点击 qq
     * @return true or false
     */
    fun getQQ() : Boolean{
        return isClickQQ
    }

    /**
     * 是否点击 微博
     * @return true or false
     */
    fun getWeibo() : Boolean{
        return isClickWeibo
    }

    /**
     * 是否点击 淘宝
     * @return true or false
     */
    fun getTaobao() : Boolean{
        return isClickTaobao
    }

    /**
     * 是否点击 抖音
     * @return true or false
     */
    fun getDouyin() : Boolean{
        return isClickDouyin
    }

    /**
     * 是否点击 快手
     * @return true or false
     */
    fun getKuaishou() : Boolean{
        return isClickKuaishou
    }



}
