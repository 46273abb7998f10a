/*
 * Renders one evidence record as a vertical row: a cover icon chosen by evidence type, the name,
 * size, time and cloud badge, plus an expandable bottom bar of upload, rename, details, delete and
 * share actions. bind stores the item and refreshes every widget. The click listeners set up in
 * init read that stored item later and forward it to EvidenceItemViewListener. While the view is
 * attached, itemObserver is subscribed through Jackie.chan() for the bound item and rebinds on
 * each onNext. bind must run before the view is attached, because evidenceItem is lateinit.
 */
package cn.ixsarex.rights.viewer.evidence

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.EvidenceItem
import cn.ixsarex.rights.sdk.models.EvidenceType
import cn.ixsarex.utils.ToastUtil

import com.ixnoto.sdk.jackie.DataItem
import com.ixnoto.sdk.jackie.ItemObserver
import com.ixnoto.sdk.jackie.Jackie
import com.taldavo.tsa.R

import kotlinx.android.synthetic.main.evidence_item_view.view.*

class EvidenceItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    private val evidenceItemViewListener: EvidenceItemViewListener? = null,
    private val timeStampVerification: Boolean = false
) : LinearLayout(context, attrs, defStyleAttr), BindableView {

    // Set by bind and read by every click listener and by the attach and detach hooks, so reading
    // it before the first bind throws UninitializedPropertyAccessException.
    private lateinit var evidenceItem: EvidenceItem

    init {
        View.inflate(context, R.layout.evidence_item_view, this)

        orientation = VERTICAL

        // Full parent width and content height are set here because the adapter builds this view
        // in code with only a context and flags, no layout params.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Details button
        body_layout.setOnClickListener {
            // In verification mode the details click is gated when there is no local file. An item
            // in OSS of a platform web or record-screen type shows one dialog, an item not in OSS
            // shows another, and every other item reaches onDetailsClick.
            if (timeStampVerification) {
                val evidenceFile = evidenceItem.evidenceFile
                if (evidenceFile == null
                    && evidenceItem.isUploadOss
                    && (evidenceItem.evidenceType == EvidenceType.EVIDENCE_PLATFORM_WEB
                            || evidenceItem.evidenceType == EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN)
                ) {
                    ToastUtil.ShowDialog(" 网页端证据暂不支持在手机验证，请下载证据文件后在电脑端访问verify.example时间戳验证中心进行验证")
                    return@setOnClickListener
                } else if (evidenceFile == null && !evidenceItem.isUploadOss) {
                    ToastUtil.ShowDialog("未找到证据原文件")
                    return@setOnClickListener
                } else
                    evidenceItemViewListener?.onDetailsClick(evidenceItem)
            } else
                evidenceItemViewListener?.onDetailsClick(evidenceItem)
        }

        // Arrow image button
        arrow_image_button.setOnClickListener { expandBottomLayout(bottom_layout.visibility == View.GONE) }

        // Upload text view
        upload_text_view.setOnClickListener { evidenceItemViewListener?.onUploadClick(evidenceItem) }

        // Note text view
        note_text_view.setOnClickListener { evidenceItemViewListener?.onRenameEvidenceClick(evidenceItem) }

        // Details text view
        details_text_view.setOnClickListener { evidenceItemViewListener?.onDetailsClick(evidenceItem) }

        // Delete text view
        delete_text_view.setOnClickListener { evidenceItemViewListener?.onDeleteClick(evidenceItem) }

        //Share file text view
        share_text_view.setOnClickListener { evidenceItemViewListener?.onShareFileClick(evidenceItem) }
    }

    // Every callback receives the item stored by the latest bind, not the one present when the
    // listener was registered.
    interface EvidenceItemViewListener {
        // Open file click listener
        fun onOpenFileClick(evidenceItem: EvidenceItem)

        // Upload click listener
        fun onUploadClick(evidenceItem: EvidenceItem)

        // Details click listener
        fun onDetailsClick(evidenceItem: EvidenceItem)

        // Rename evidence click listener
        fun onRenameEvidenceClick(evidenceItem: EvidenceItem)

        // Delete click listener
        fun onDeleteClick(evidenceItem: EvidenceItem)

        // share file
        fun onShareFileClick(evidenceItem: EvidenceItem)
    }

    // true shows bottom_layout, hides line_view and sets the collapse icon; false does the
    // reverse. The arrow click passes true exactly when bottom_layout is GONE, so each click
    // toggles it.
    private fun expandBottomLayout(shouldExpand: Boolean) {
        arrow_image_button.setImageResource(if (shouldExpand) R.mipmap.shouqi else R.mipmap.xiala)
        line_view.visibility = if (shouldExpand) View.GONE else View.VISIBLE
        bottom_layout.visibility = if (shouldExpand) View.VISIBLE else View.GONE
    }

    // Refreshes every widget from the item. The adapter path passes false for expandBottomLayout,
    // while itemObserver passes the current open state.
    fun bind(evidenceItem: EvidenceItem, expandBottomLayout: Boolean) {
        this.evidenceItem = evidenceItem

        // Bottom layout
        expandBottomLayout(expandBottomLayout)

        val evidenceFile = evidenceItem.evidenceFile
        val evidenceType = evidenceItem.evidenceType

        // Cover image view
        cover_image_view.setImageResource(
            when (evidenceType) {
                // This when is an expression with no else branch, so it must cover every
                // EvidenceType, and adding a type needs a new icon here.
                EvidenceType.PHOTO -> R.mipmap.ic_camera
                EvidenceType.VIDEO -> R.mipmap.ic_video
                EvidenceType.RADIO -> R.mipmap.ic_radio
                EvidenceType.WEB -> R.mipmap.ic_phone_webpage
                EvidenceType.SCREEN -> R.mipmap.ic_phone_record_screen
                EvidenceType.EVIDENCE_PLATFORM_WEB -> R.mipmap.ic_web_page
                EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN -> R.mipmap.ic_web_record_screen
                EvidenceType.UNKNOWN -> R.mipmap.zhengju_tsa
            }
        )

        // Title text view
        title_text_view.text = evidenceItem.evidenceName

        // File size text view
        //兼容老版本权属数据
        if (evidenceItem.rightsSystemVersion.equals("old", false)) {
            // The comparison is case-sensitive, so only the exact string old shows a dash instead
            // of the file size.
            file_size_text_view.text = "-"
        } else {
            file_size_text_view.text = evidenceItem.fileSize
        }

        // Last time text view
        last_time_text_view.text = evidenceItem.evidenceTime

        // Cloud text view
        cloud_text_view.visibility = if (evidenceItem.isUploadOss) View.VISIBLE else View.GONE

        // Arrow image button
        arrow_image_button.visibility = if (timeStampVerification) View.GONE else View.VISIBLE

        // Upload text view
        upload_text_view.isEnabled = !evidenceItem.isUploadingOrUploaded && evidenceFile != null
        // Alpha mirrors isEnabled: the text is half transparent when the item is uploading or
        // uploaded, or has no local file.
        upload_text_view.alpha = if (evidenceItem.isUploadingOrUploaded || evidenceFile == null) 0.5f else 1.0f
        upload_text_view.text =
            when {
                // Order matters: an item still uploading shows the uploading text even if
                // isUploadOss is also true.
                evidenceItem.isUploading -> resources.getString(R.string.evidence_uploading)
                evidenceItem.isUploadOss -> resources.getString(R.string.evidence_uploaded)
                else -> resources.getString(R.string.upload_evidence)
            }

        // Only dims the row; the same conditions block the details click in init. For example,
        // evidenceFile null, isUploadOss true and type PHOTO leaves enabled true, and the click
        // opens details. Outside verification mode, body_layout.alpha is not touched here.
        if (timeStampVerification) {
            var enabled = true
            // Details button
            if (evidenceFile == null
                && (!evidenceItem.isUploadOss
                        || evidenceItem.evidenceType == EvidenceType.EVIDENCE_PLATFORM_WEB
                        || evidenceItem.evidenceType == EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN)

            ) {
                enabled = false
            }
            body_layout.alpha = if (enabled) 1.0f else 0.5f
        }
    }

    // Rebinds using the bottom bar's current visibility, so an update does not collapse a row the
    // user expanded.
    private val itemObserver = object : ItemObserver<EvidenceItem>() {
        override fun onNext(evidenceItem: EvidenceItem) {
            bind(evidenceItem, bottom_layout.visibility == View.VISIBLE)
        }
    }

    // Used by the list adapter. Any other DataItem subtype throws, and the bottom bar always
    // starts collapsed.
    override fun bind(dataItem: DataItem) {
        val evidenceItem = dataItem as? EvidenceItem
            ?: throw ClassCastException("The parameter is not of EvidenceItem type")
        bind(evidenceItem, false)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribes itemObserver for whichever item is bound at attach time. Pairs with
        // onDetachedFromWindow, which unsubscribes the same observer.
        Jackie.chan()
            .subscribe(itemObserver)
            .to(evidenceItem, false)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unsubscribes from the item bound at detach time.
        Jackie.chan()
            .unsubscribe(itemObserver)
            .from(evidenceItem)
    }

}
