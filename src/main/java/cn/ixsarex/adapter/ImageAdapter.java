/*
 * Feeds a banner widget with full-size, center-cropped images, one per DataBean, each taken from
 * the bean's local drawable resource id. The banner library calls onCreateHolder to build a bare
 * ImageView holder and onBindView to fill it. updateData replaces the contents of the adapter's
 * own list in place and asks the banner to redraw.
 */
package cn.ixsarex.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import cn.ixsarex.bean.DataBean;

import com.youth.banner.adapter.BannerAdapter;
import com.youth.banner.holder.BannerImageHolder;

import java.util.List;

public class ImageAdapter extends BannerAdapter<DataBean, BannerImageHolder> {

    public  ImageAdapter(List<DataBean> mDatas) {
        super(mDatas);
    }


    @Override
    public void onBindView(BannerImageHolder holder, DataBean data, int position, int size) {
        // Only imageRes is read, so each bean must carry a resource id; a bean built with the URL
        // constructor has a null imageRes, and unboxing it here throws NullPointerException.
        holder.imageView.setImageResource(data.imageRes);
    }

    @Override
    public BannerImageHolder onCreateHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new BannerImageHolder(imageView);
    }

    /**
     * 刷新banner数据
     * @param data 新的数据
     */
    public void updateData(List<DataBean> data){
        //清除原有数据
        this.mDatas.clear();
        //加入新的数据
        this.mDatas.addAll(data);
        //通知刷新数据
        notifyDataSetChanged();
    }
}
