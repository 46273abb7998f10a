/*
 * Binds one carousel page for ConvenientBanner: initView finds the ivPost image view, and updateUI
 * passes each page's string to LoadImage.diaplayimage.
 */
package cn.ixsarex.view;

import android.view.View;
import android.widget.ImageView;

import cn.ixsarex.utils.LoadImage;

import com.bigkoo.convenientbanner.holder.Holder;
import com.taldavo.tsa.R;

//轮播图
public class LocalImageHolderView extends Holder<String> {
    private ImageView imageView;

    public LocalImageHolderView(View itemView) {
        super(itemView);
    }

    @Override
    protected void initView(View itemView) {
        imageView = (ImageView) itemView.findViewById(R.id.ivPost);
    }

    @Override
    public void updateUI(String data) {
        LoadImage.diaplayimage(data, imageView);
    }
}
