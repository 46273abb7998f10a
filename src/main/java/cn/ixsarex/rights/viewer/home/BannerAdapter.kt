package cn.ixsarex.rights.viewer.home

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import cn.ixsarex.rights.sdk.models.BannerImage
import cn.ixsarex.rights.viewer.home.view.BannerItemView

/**
 * 首页轮播图：每页一个 BannerItemView，点击交给 listener。
 */
class BannerAdapter(private val context: Context, private val listener: BannerItemListener) : PagerAdapter() {

    private var bannerImages: List<BannerImage> = emptyList()

    fun bind(list: List<BannerImage>) {
        bannerImages = list
        notifyDataSetChanged()
    }

    override fun getCount(): Int = bannerImages.size

    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val itemView = BannerItemView(context, bannerItemListener = object : BannerItemView.BannerItemListener {
            override fun onItemClick(bannerImage: BannerImage) {
                listener.onItemClick(bannerImage)
            }
        })
        itemView.bind(bannerImages[position])
        container.addView(itemView)
        return itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Pages are rebuilt after bind, since the list may have changed.
     */
    override fun getItemPosition(obj: Any): Int = POSITION_NONE

    interface BannerItemListener {
        fun onItemClick(bannerImage: BannerImage)
    }
}
