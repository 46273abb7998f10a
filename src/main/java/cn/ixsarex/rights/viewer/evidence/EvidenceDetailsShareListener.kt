/*
 * Handles the three buttons of the share poster popup for one evidence item, acting through the
 * owning fragment. Stopping a share first asks for confirmation in a dialog and then sends the
 * request through the fragment's viewListModel. The two copy actions put either the bare access
 * code or a full share message on the clipboard. The clipboard manager is cached in the fragment's
 * mClipboard field: the first copy fetches it from the activity and later copies reuse it.
 */
package cn.ixsarex.rights.viewer.evidence

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.text.TextUtils

import cn.ixsarex.bean.EvidenceCodeBean
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.utils.TsaAlertDialogFragment
import cn.ixsarex.utils.ToastUtil
import cn.ixsarex.view.ShowShareGreatPosterPop

import com.taldavo.tsa.R

internal class EvidenceDetailsShareListener internal constructor(
    private val fragment: EvidenceDetailsNewFragment,
    private val item: EvidenceItem
) : ShowShareGreatPosterPop.OnButtonClickListener {

    override fun onStopShare(bean: EvidenceCodeBean?) {
        val title: String = fragment.resources.getString(R.string.hint)
        val msgContent: String = fragment.resources.getString(R.string.share_code_copy_cancel)
        val passwordDialog = TsaAlertDialogFragment.newInstance(
            TsaAlertDialogFragment.makeArgs(
                title,
                msgContent,
                fragment.resources.getString(R.string.confirm),
                fragment.resources.getString(R.string.cancel)
            )
        )
        // The stop request is sent only after the user confirms. bean is dereferenced with !!
        // inside this callback, so a null bean throws when confirm is tapped, not when the dialog
        // opens.
        passwordDialog.setConfirmDialogListener {
            fragment.viewListModel.getEvidenceShareStop(
                bean!!.bid
            )

        }
        passwordDialog.show(
            fragment.childFragmentManager, TsaAlertDialogFragment::class.java
                .simpleName
        )


    }

    override fun onCopy(bean: EvidenceCodeBean?) {
        // If the fragment has no activity, the safe call yields null and the cast to the non-null
        // ClipboardManager type throws.
        if (fragment.mClipboard == null) {
            fragment.mClipboard = fragment.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        // A null bean gives a null accessCode, which is passed as the clip text.
        val clip = ClipData.newPlainText("simple text", bean?.accessCode)
        fragment.mClipboard?.setPrimaryClip(clip)
        // The confirmation toast appears only if the clipboard reports a primary clip after
        // setting it.
        if (fragment.mClipboard!!.hasPrimaryClip()) {
            ToastUtil.ShowDialog(fragment.resources.getString(R.string.share_code_copy))
        }
    }

    override fun onCopyUrl(bean: EvidenceCodeBean?) {
        if (fragment.mClipboard == null) {
            fragment.mClipboard = fragment.activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        }
        val builder= StringBuilder()
        // The access-code line is appended only when an access code exists, so a null bean or an
        // empty code gives the shorter message. StringBuilder appends null fields as the text
        // "null".
        if (!TextUtils.isEmpty(bean?.accessCode)){
            builder.append("#可信时间戳 【权利卫士】用户").append(bean?.loginCode).append("与您分享证据：")
                .append(bean?.fileName).append("，访问链接为：").append(bean?.accessUrl).append("\n 访问码：")
                .append(bean?.accessCode)
        }else{
            builder.append("#可信时间戳 【权利卫士】用户").append(bean?.loginCode).append("与您分享证据：")
                .append(bean?.fileName).append("，访问链接为：").append(bean?.accessUrl)
        }

        val clip = ClipData.newPlainText("simple text", builder.append("").toString())
        fragment.mClipboard?.setPrimaryClip(clip)
        if (fragment.mClipboard!!.hasPrimaryClip()) {
            ToastUtil.ShowDialog(fragment.resources.getString(R.string.share_url_copy))
        }
    }


}
