/*
 * Shows a dialog that asks whether to delete an evidence record's local copy only, or its local
 * and cloud copies together. makeArgs packs the title, two availability flags and the button
 * labels into a Bundle, and newInstance attaches that Bundle as the fragment's arguments.
 * onViewCreated reads the arguments, sets up the local row and wires the click handlers. Each tap
 * on a row toggles isLocal or isYun through the four select and deselect methods, and each of
 * those ends in checkButton. Confirm passes isChose to its listener and cancel calls its own
 * listener, and both then dismiss the dialog.
 */
package cn.ixsarex.rights.sdk.utils

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import com.taldavo.tsa.R

class DeleteEvidenceAlertDialogFragment : DialogFragment() {
    companion object {
        /**
         * Every argument key is prefixed with the class's simple name, so it stays apart from
         * other keys in a shared Bundle.
         */
        private val CLASS_NAME = DeleteEvidenceAlertDialogFragment::class.java.simpleName
        private val KEY_TITLE = CLASS_NAME + ".KEY_TITLE"
        private val KEY_UPLOAD = CLASS_NAME + ".KEY_UPLOAD"
        private val KEY_LOCAL = CLASS_NAME + ".KEY_LOCAL"
        private val KEY_CONFIRM_BUTTON_TEXT = CLASS_NAME + ".KEY_CONFIRM_BUTTON_TEXT"
        private val KEY_CANCEL_BUTTON_TEXT = CLASS_NAME + ".KEY_CANCEL_BUTTON_TEXT"
        @JvmStatic
        fun makeArgs(title: String, isLocal:Boolean,isUpload:Boolean, confirmButtonText: String? = null, cancelButtonText: String? = null): Bundle {
            val bundle = Bundle()
            bundle.putString(KEY_TITLE, title)
            bundle.putBoolean(KEY_LOCAL, isLocal)
            bundle.putBoolean(KEY_UPLOAD, isUpload)
            bundle.putString(KEY_CONFIRM_BUTTON_TEXT, confirmButtonText)
            bundle.putString(KEY_CANCEL_BUTTON_TEXT, cancelButtonText)
            return bundle
        }

        @JvmStatic
        fun newInstance(args: Bundle): DeleteEvidenceAlertDialogFragment {
            val fragment = DeleteEvidenceAlertDialogFragment()
            fragment.arguments = args
            return fragment
        }
    }


    /**
     * The listeners live only in this instance's fields, not in the arguments, so they must be set
     * on each instance that is shown.
     */
    private var cancelDialogListener: (() -> Unit)? = null

    fun setCancelDialogListener(listener: (() -> Unit)?) {
        cancelDialogListener = listener
    }
    /**
     * The String it receives is isChose, which is either "isLocal" or "isYun".
     */
    private var confirmDialogListener: ((sort: String) -> Unit)? = null

    fun setConfirmDialogListener(listener: ((sort: String) -> Unit)?) {
        confirmDialogListener = listener
    }
    /**
     * These two flags hold the current row selection, and the click handlers keep at most one of
     * them true.
     */
    var isLocal = false
    var isYun = false
    /**
     * Holds the last option selected and is not cleared on deselect, but checkButton disables
     * confirm whenever neither flag is set.
     */
    var isChose:String? = null
    private var charSequence:CharSequence? = null

    /**
     * Enables confirm only while a row is selected, so confirm never runs with isChose still null.
     * The disabled branch resets the background but leaves the text color unchanged.
     */
    private fun checkButton(){
        if (isLocal||isYun){
            requireView().findViewById<Button>(R.id.confirm_button).isEnabled = true
            requireView().findViewById<Button>(R.id.confirm_button).setBackgroundResource(R.drawable.dialog_newconfirm_btnsurebg)
            requireView().findViewById<Button>(R.id.confirm_button).setTextColor(resources.getColor(R.color.white))
        }else{
            requireView().findViewById<Button>(R.id.confirm_button).isEnabled = false
            requireView().findViewById<Button>(R.id.confirm_button).setBackgroundResource(R.drawable.btn_blue1_shape)

        }
    }
    /**
     * Like the other three toggles, this calls requireView, so it may only run while the view
     * exists.
     */
    fun isLoadVisible() {
        isLocal = true
        isChose = "isLocal"
        requireView().findViewById<ImageView>(R.id.load_image).setBackgroundResource(R.mipmap.icon_evidence_delete_on)
        checkButton()
    }

    fun isLoadNoVisible() {
        isLocal = false
        requireView().findViewById<ImageView>(R.id.load_image).setBackgroundResource(R.mipmap.icon_evidence_delete_out)
        checkButton()
    }




    fun isYunVisible() {
        isYun = true
        isChose = "isYun"
        requireView().findViewById<ImageView>(R.id.yun_image).setBackgroundResource(R.mipmap.icon_evidence_delete_on)
        checkButton()
    }

    fun isYunNoVisible() {
        isYun = false
        requireView().findViewById<ImageView>(R.id.yun_image).setBackgroundResource(R.mipmap.icon_evidence_delete_out)
        checkButton()
    }

    /**
     * Sizes the dialog window to wrap its content instead of taking the theme's default size.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.TsaDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_delete_evidence, container, false)
    }

    /**
     * getColor(int, Theme) needs API 23, which is why this method carries the annotation.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val title = arguments?.getString(KEY_TITLE) ?: ""
        // These vals shadow the isLocal field, so they hold the arguments. The click handlers
        // below use this.isLocal, which is the field.
        val isLocal = arguments?.getBoolean(KEY_LOCAL) ?: false
        val isUpload = arguments?.getBoolean(KEY_UPLOAD) ?: false
        val confirmText = arguments?.getString(KEY_CONFIRM_BUTTON_TEXT) ?: ""
        val cancelText = arguments?.getString(KEY_CANCEL_BUTTON_TEXT) ?: ""
        requireView().findViewById<TextView>(R.id.title_text_view).text = title
        requireView().findViewById<TextView>(R.id.title_text_view).isVisible = title.isNotEmpty()

        // Only when both flags are true is the local row enabled and preselected. For example,
        // isLocal=true and isUpload=false shows hint_two, greys and disables the local row, and
        // leaves confirm disabled until the cloud row is chosen.
        if (isLocal && isUpload) {
            requireView().findViewById<RelativeLayout>(R.id.rl_load_image).isEnabled = true
            requireView().findViewById<TextView>(R.id.tv_local_title).setTextColor(resources.getColor(R.color.dark_gery,null))
            requireView().findViewById<TextView>(R.id.tv_local_title_hint).isVisible = false
            isLoadVisible()

        } else {
            if (!isLocal) {
                requireView().findViewById<TextView>(R.id.tv_local_title_hint).text = resources.getString(R.string.delete_local_hint_three)

            }
            if (isLocal && !isUpload) {
                requireView().findViewById<TextView>(R.id.tv_local_title_hint).text = resources.getString(R.string.delete_local_hint_two)
            }
            requireView().findViewById<RelativeLayout>(R.id.rl_load_image).isEnabled = false
            requireView().findViewById<TextView>(R.id.tv_local_title).setTextColor(resources.getColor(R.color.grey5,null))
            requireView().findViewById<TextView>(R.id.tv_local_hint).setTextColor(resources.getColor(R.color.grey5,null))
            requireView().findViewById<TextView>(R.id.tv_local_title_hint).isVisible = true
        }
        // This covers the else branch, where nothing is selected and confirm must start disabled.
        checkButton()
        // The colored spans are parsed with FROM_HTML_MODE_LEGACY on N and later, and with the
        // older one-argument overload below that.
        charSequence = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Html.fromHtml("<font color=\"#333333\">同时删除</font><font color=\"#FF9D1E\">本地</font><font color=\"#333333\">和</font><font color=\"#FF9D1E\">云端</font><font color=\"#333333\">证据文件和记录，删除后在网页端也</font><font color=\"#FF9D1E\">无法查看</font>", Html.FROM_HTML_MODE_LEGACY)
        } else {
            Html.fromHtml("<font color=\"#333333\">同时删除</font><font color=\"#FF9D1E\">本地</font><font color=\"#333333\">和</font><font color=\"#FF9D1E\">云端</font><font color=\"#333333\">证据文件和记录，删除后在网页端也</font><font color=\"#FF9D1E\">无法查看</font>")
        }
        requireView().findViewById<TextView>(R.id.tv_yun_hint).text = charSequence
        // Local and cloud deletion are mutually exclusive choices
        requireView().findViewById<RelativeLayout>(R.id.rl_load_image).setOnClickListener{
            // Selecting local also deselects cloud. While the row is disabled by the else branch
            // above, taps do not reach this listener.
            if (this.isLocal){
                isLoadNoVisible()
            }else{
                isLoadVisible()
                isYunNoVisible()
            }
        }
        // The cloud row is never disabled, so cloud deletion can always be chosen.
        requireView().findViewById<RelativeLayout>(R.id.rl_yun_image).setOnClickListener{
            if (isYun){
                isYunNoVisible()
            }else{
                isYunVisible()
                isLoadNoVisible()
            }
        }

        // An empty label hides the button, so callers must pass confirmButtonText for the dialog
        // to be confirmable.
        requireView().findViewById<Button>(R.id.confirm_button).text = confirmText
        requireView().findViewById<Button>(R.id.confirm_button).isVisible = confirmText.isNotEmpty()

        requireView().findViewById<Button>(R.id.cancel_button).text = cancelText
        requireView().findViewById<Button>(R.id.cancel_button).isVisible = cancelText.isNotEmpty()

        requireView().findViewById<Button>(R.id.cancel_button).setOnClickListener {
            cancelDialogListener?.invoke()
           dismiss() }
        requireView().findViewById<Button>(R.id.confirm_button).setOnClickListener {
            // The !! holds because confirm is enabled only after a select method has set isChose.
            confirmDialogListener?.invoke(isChose!!)
           dismiss() }
    }
}
