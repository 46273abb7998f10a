/*
 * Shows one file download as a fixed-height row with a title, type icon, size text, speed or
 * status text and a progress bar, and passes retry and remove taps to an optional DownListener.
 * bind stores the given FileDownState and redraws the widgets from it, ending in
 * setupCurrentUploadAndProgressBar for the size text and progress value. While the view is
 * attached to a window, an ItemObserver is subscribed through Jackie for the bound state, and each
 * onNext feeds the new state back through bind. bind must run before the view is attached or
 * tapped, because fileDownState is lateinit.
 */
package cn.ixsarex.rights.viewer.down

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.core.utils.MeasUtils
import cn.ixsarex.rights.sdk.down.FileDownState
import cn.ixsarex.rights.sdk.models.EvidenceType
import cn.ixsarex.utils.FileUtils

import com.ixnoto.sdk.jackie.DataItem
import com.ixnoto.sdk.jackie.ItemObservation
import com.ixnoto.sdk.jackie.ItemObserver
import com.ixnoto.sdk.jackie.Jackie
import com.taldavo.tsa.R

class DownItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, downListener: DownListener? = null)
    : RelativeLayout(context, attrs, defStyleAttr), BindableView {
    /**
     * Callbacks for the two row buttons; each receives the state bound when the tap happens.
     */
    interface DownListener {
        fun onReUploadClick(fileUploadState: FileDownState?)
        fun onDeleteUploadClick(fileUploadState: FileDownState?)
    }

    /**
     * Set only by bind; reading it earlier, from attach, detach or a click, throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var fileDownState: FileDownState
    /**
     * Turns each pushed update into a full rebind, so the row follows the download without outside
     * calls.
     */
    private val itemObserver = object : ItemObserver<FileDownState>() {
        override fun onNext(item: FileDownState) {
            bind(item)
        }
    }

    init {
        inflate(context, R.layout.down_item_view, this)
        // The row fills the parent's width and has a fixed height of 80f passed through
        // MeasUtils.dpToPx.
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, MeasUtils.dpToPx(80f))
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        findViewById<ImageButton>(R.id.redown_image_view).setOnClickListener {
            downListener?.onReUploadClick(this@DownItemView.fileDownState)
        }

        findViewById<ImageButton>(R.id.remove_button).setOnClickListener {
            downListener?.onDeleteUploadClick(this@DownItemView.fileDownState)
        }
    }

    override fun bind(dataItem: DataItem) {
        // Any other DataItem throws before assignment, so the previously bound state stays in
        // place.
        fileDownState = if (dataItem is FileDownState) {
            dataItem
        } else {
            throw ClassCastException("The parameter is not of FileUploadState type")
        }
        val item = fileDownState.evidenceItem

        findViewById<TextView>(R.id.title_text_view).text = item?.evidenceFileName ?: ""
        findViewById<TextView>(R.id.current_upload_text_name).text = item?.name ?: ""
        // A null item or an unlisted type falls through to the default icon.
        val resourceId = when (item?.evidenceType) {
            EvidenceType.PHOTO -> R.mipmap.ic_camera_blue
            EvidenceType.WEB -> R.mipmap.ic_web_blue
            EvidenceType.RADIO -> R.mipmap.ic_radio_blue
            EvidenceType.VIDEO -> R.mipmap.ic_video_blue
            EvidenceType.SCREEN -> R.mipmap.ic_screen_blue
            else -> R.mipmap.zhengju_tsa
        }
        findViewById<ImageView>(R.id.cover_image_view).setImageResource(resourceId)
        findViewById<TextView>(R.id.current_upload_size_text_view).text =
                String.format(resources.getString(R.string.current_size_and_total_size, FileUtils.FormetFileSize(fileDownState.currentSize), item?.fileSize))

        val state = "状态" + fileDownState.downState.toString()
        var resBg = R.drawable.bg_progress_bar
        // States not listed here leave the retry button and speed text as the last bind set them.
        when (fileDownState.downState) {
            // While downloading or after completion, the speed text comes from the state and the
            // retry button is hidden.
            FileDownState.DownState.DOWNING, FileDownState.DownState.COMPLETED -> {
                resBg = R.drawable.bg_progress_bar
                findViewById<ImageButton>(R.id.redown_image_view).visibility = View.GONE
                findViewById<TextView>(R.id.upload_speed_text_view).text = fileDownState.uploadSpeed
            }
            // Only a failure shows the retry button and switches the bar to the error drawable.
            FileDownState.DownState.FAILED -> {
                findViewById<ImageButton>(R.id.redown_image_view).visibility = View.VISIBLE
                resBg = R.drawable.bg_progress_bar_error
                findViewById<ImageButton>(R.id.redown_image_view).setImageResource(R.mipmap.ic_reload)
                findViewById<TextView>(R.id.upload_speed_text_view).text =
                        resources.getString(R.string.down_fail)
            }
            FileDownState.DownState.WAIT -> {
                findViewById<ImageButton>(R.id.redown_image_view).visibility = View.GONE
                resBg = R.drawable.bg_progress_bar
                findViewById<TextView>(R.id.upload_speed_text_view).text =
                        resources.getString(R.string.down_wait)
            }
        }
        findViewById<ImageButton>(R.id.remove_button).setImageResource(R.mipmap.ic_close)
        // Replaces the bar's drawable on every bind, so a row that leaves FAILED goes back to the
        // normal look.
        findViewById<ProgressBar>(R.id.upload_progress_bar).progressDrawable = ContextCompat.getDrawable(context, resBg)
        setupCurrentUploadAndProgressBar()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Observes whichever state is bound at attach time.
        val observation = Jackie.chan().subscribe(itemObserver)
        observation.to(fileDownState)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        val observation = Jackie.chan().unsubscribe(itemObserver)
        observation.from(fileDownState)
    }

    private fun setupCurrentUploadAndProgressBar() {
        findViewById<TextView>(R.id.current_upload_size_text_view).text =
                String.format(resources.getString(R.string.current_size_and_total_size, FileUtils.FormetFileSize(fileDownState.currentSize), fileDownState.evidenceItem?.fileSize))

        // Progress is taken directly from the state, within the ProgressBar's configured maximum.
        findViewById<ProgressBar>(R.id.upload_progress_bar).progress = fileDownState.progress
    }
}
