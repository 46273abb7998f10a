/*
 * Shows one file upload as a fixed-height row: it inflates its layout and, on bind, fills in the
 * title, name, type icon, size text, status text, progress drawable and a pause/resume button from
 * a FileUploadState. The resume and delete buttons change the bound state where needed and pass it
 * to the optional UploadListener. While the row is attached to a window, itemObserver is
 * subscribed through Jackie to the bound state, so each update it receives calls bind again. bind
 * must run before the view is attached or clicked, because fileUploadState is lateinit.
 */
package cn.ixsarex.rights.viewer.upload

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
import cn.ixsarex.rights.sdk.models.EvidenceType
import cn.ixsarex.rights.sdk.upload.FileUploadState
import cn.ixsarex.utils.FileUtils

import com.ixnoto.sdk.jackie.DataItem
import com.ixnoto.sdk.jackie.ItemObserver
import com.ixnoto.sdk.jackie.Jackie
import com.taldavo.tsa.R

class UploadItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0,
        uploadListener: UploadListener? = null
) :RelativeLayout(context, attrs, defStyleAttr), BindableView {

    /**
     * Set only in bind. The click handlers and the attach and detach callbacks read it, so using
     * them before the first bind throws UninitializedPropertyAccessException.
     */
    private lateinit var fileUploadState: FileUploadState

    /**
     * Every item delivered for the subscribed state redraws the whole row through bind. The
     * subscription lasts from onAttachedToWindow to onDetachedFromWindow.
     */
    private val itemObserver = object : ItemObserver<FileUploadState>() {
        override fun onNext(item: FileUploadState) {
            bind(item)
        }
    }

    init {
        View.inflate(context, R.layout.upload_item_view, this)
        // Full parent width and a fixed height of 80dp, converted to pixels.
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, MeasUtils.dpToPx(80F))
        setBackgroundColor(ContextCompat.getColor(context, R.color.white))

        // Toggles the upload between running and paused
        findViewById<ImageButton>(R.id.reupload_image_view).setOnClickListener {
            // The state is changed here before the listener is called, so the listener already
            // sees UPLOADING or PAUSE. The icon is swapped at once instead of waiting for a
            // rebind. A COMPLETED state matches neither branch, so the click does nothing.
            if (fileUploadState.uploadState == FileUploadState.UploadState.PAUSE || fileUploadState.uploadState == FileUploadState.UploadState.WAIT || fileUploadState.uploadState == FileUploadState.UploadState.FAILED) {
                fileUploadState.uploadState = FileUploadState.UploadState.UPLOADING
                uploadListener?.onReUploadClick(fileUploadState)
                findViewById<ImageButton>(R.id.reupload_image_view).setImageResource(R.mipmap.ic_start)
            } else if (fileUploadState.uploadState == FileUploadState.UploadState.UPLOADING) {
                fileUploadState.uploadState = FileUploadState.UploadState.PAUSE
                uploadListener?.onPauseUploadClick(fileUploadState)
                findViewById<ImageButton>(R.id.reupload_image_view).setImageResource(R.mipmap.ic_puse)
            }
        }
        // Only forwards the bound state. Removing the row is left to the listener.
        findViewById<ImageButton>(R.id.remove_button).setOnClickListener {
            uploadListener?.onDeleteUploadClick(fileUploadState)
        }
    }

    /**
     * Refreshes the size text and progress value from the bound state. It is called at the end of
     * bind.
     */
    private fun setupCurrentUploadAndProgressBar() {
        // The formatted current size and the evidence's fileSize fill the string resource. When
        // evidenceItem is null, the second argument is null.
        findViewById<TextView>(R.id.current_upload_size_text_view).text = String.format(resources.getString(R.string.current_size_and_total_size, FileUtils.FormetFileSize(fileUploadState.currentSize), fileUploadState.evidenceItem?.fileSize))
        findViewById<ProgressBar>(R.id.upload_progress_bar).progress = fileUploadState.progress
    }

    @Throws(ClassCastException::class)
    override fun bind(dataItem: DataItem) {
        // Any other DataItem type throws ClassCastException, which is declared with @Throws for
        // Java callers.
        fileUploadState = dataItem as? FileUploadState ?: throw ClassCastException("The parameter is not of FileUploadState type")
        val evidence = fileUploadState.evidenceItem


        findViewById<TextView>(R.id.title_text_view).text = evidence?.evidenceFileName ?: ""
        findViewById<TextView>(R.id.current_upload_text_name).text = evidence?.name ?: ""

        // This icon stays when evidence is null or its type matches none of the listed cases.
        var imageId = R.mipmap.zhengju_tsa
        when (evidence?.evidenceType) {
            EvidenceType.PHOTO -> imageId = R.mipmap.ic_camera_blue
            EvidenceType.WEB -> imageId = R.mipmap.ic_web_blue
            EvidenceType.RADIO -> imageId = R.mipmap.ic_radio_blue
            EvidenceType.VIDEO -> imageId = R.mipmap.ic_video_blue
            EvidenceType.SCREEN -> imageId = R.mipmap.ic_screen_blue
            EvidenceType.EVIDENCE_PLATFORM_WEB -> imageId = R.mipmap.ic_web_page_blue
            EvidenceType.EVIDENCE_PLATFORM_RECORD_SCREEN -> imageId = R.mipmap.ic_web_record_screen_blue
            else -> {}
        }
        findViewById<ImageView>(R.id.cover_image_view).setImageResource(imageId)
        findViewById<TextView>(R.id.current_upload_size_text_view).text = String.format(resources.getString(R.string.current_size_and_total_size, FileUtils.FormetFileSize(fileUploadState.currentSize), evidence?.fileSize))


        // This is used as an expression with no else branch, so it must cover every UploadState
        // value. ic_start shows only while uploading; every other state shows ic_puse.
        val uploadImageId = when(fileUploadState.uploadState) {
            FileUploadState.UploadState.PAUSE,
            FileUploadState.UploadState.WAIT,
            FileUploadState.UploadState.COMPLETED,
            FileUploadState.UploadState.FAILED -> R.mipmap.ic_puse
            FileUploadState.UploadState.UPLOADING -> R.mipmap.ic_start
        }
        findViewById<ImageButton>(R.id.reupload_image_view).setImageResource(uploadImageId)

        // The error drawable replaces the normal one only for FAILED. Because the drawable is
        // chosen again on each bind, a retried upload gets the normal look back.
        var progressImageId = R.drawable.bg_progress_bar
        when(fileUploadState.uploadState) {
            FileUploadState.UploadState.PAUSE -> {
                findViewById<TextView>(R.id.upload_speed_text_view).text = resources.getString(R.string.upload_pause)
            }
            FileUploadState.UploadState.WAIT -> {
                findViewById<TextView>(R.id.upload_speed_text_view).text = resources.getString(R.string.upload_wait)
            }
            FileUploadState.UploadState.UPLOADING,
            FileUploadState.UploadState.COMPLETED -> {
                // Uploading and completed rows show the speed text carried by the state, not a
                // fixed string.
                findViewById<TextView>(R.id.upload_speed_text_view).text = fileUploadState.uploadSpeed
            }
            FileUploadState.UploadState.FAILED -> {
                findViewById<TextView>(R.id.upload_speed_text_view).text = resources.getString(R.string.upload_fail)
                progressImageId = R.drawable.bg_progress_bar_error
            }
        }
        findViewById<ProgressBar>(R.id.upload_progress_bar).progressDrawable = ContextCompat.getDrawable(context, progressImageId)

        // Sets the size text again, then sets the progress value after the new drawable is in
        // place.
        setupCurrentUploadAndProgressBar()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Subscribing needs the bound state, so bind has to happen before the row is attached.
        Jackie.chan().subscribe(itemObserver).to(fileUploadState)

    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Matches the subscribe in onAttachedToWindow, so a detached row stops receiving updates.
        Jackie.chan().unsubscribe(itemObserver).from(fileUploadState)
    }

    /**
     * Callbacks fired by the row's buttons, each receiving the bound state. For pause and resume,
     * uploadState has already been changed when the callback runs.
     */
    interface UploadListener {
        fun onPauseUploadClick(fileUploadState: FileUploadState?)
        fun onDeleteUploadClick(fileUploadState: FileUploadState?)
        fun onReUploadClick(fileUploadState: FileUploadState?)
    }
}
