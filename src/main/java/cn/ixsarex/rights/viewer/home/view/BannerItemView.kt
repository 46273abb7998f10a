/*
 * Shows one banner picture and reports taps on it. The view inflates the local-image layout at
 * full width and routes clicks on body_layout to the optional listener, passing the BannerImage
 * stored by the most recent bind. bind must run before any tap, because the click handler reads
 * that lateinit field.
 */
package cn.ixsarex.rights.viewer.home.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import cn.ixsarex.rights.core.utils.BindableView
import cn.ixsarex.rights.sdk.models.BannerImage
import cn.ixsarex.utils.LoadImage

import com.ixnoto.sdk.jackie.DataItem
import com.taldavo.tsa.R

class BannerItemView @JvmOverloads constructor(context: Context,
                                               attributes: AttributeSet? = null,
                                               defStyleAttr: Int = 0,
                                               private val bannerItemListener: BannerItemListener? = null) :
    RelativeLayout(context, attributes, defStyleAttr), BindableView {

    /**
     * This is set only in bind, and a tap before the first bind throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var bannerImage: BannerImage

    init {
        inflate(context, R.layout.item_localimage, this)
        layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT)
        findViewById<LinearLayout>(R.id.body_layout).setOnClickListener {
            bannerItemListener?.onItemClick(bannerImage)
        }
    }

    override fun bind(dataItem: DataItem) {
        // Any other DataItem subtype throws here, before the field or the image changes, so the
        // previous banner stays on screen.
        bannerImage = dataItem as? BannerImage
            ?: throw ClassCastException("The parameter is not of Message type")
        // With a null imgUrl no load starts, and the ImageView is cleared.
        bannerImage.imgUrl?.let {
            LoadImage.displayImage(it, findViewById<ImageView>(R.id.ivPost))
        }
        // A reused view would otherwise keep showing the picture from its earlier binding.
        if (bannerImage.imgUrl == null) findViewById<ImageView>(R.id.ivPost).setImageDrawable(null)
    }

    interface BannerItemListener {
        fun onItemClick(bannerImage: BannerImage)
    }
}
