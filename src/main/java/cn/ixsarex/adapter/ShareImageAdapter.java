/*
 * Shows a list of Base64-encoded images as pages in a ViewPager. Each page is created by inflating
 * a layout, decoding its string into a Bitmap and adding the view to the pager, and it is removed
 * again when the pager discards it. The inflated view itself serves as the page key, so
 * isViewFromObject compares by identity.
 */
package cn.ixsarex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.taldavo.tsa.R;

import java.util.ArrayList;

public class ShareImageAdapter extends PagerAdapter {
	ArrayList<String>  images=new ArrayList<String>();
	Context context;
	
	public ShareImageAdapter(Context context, ArrayList<String> images) {
		this.context = context;
		this.images = images;
	}
	
	@Override
	public void destroyItem(@NonNull ViewGroup container, int position,
			@NonNull Object object) {
		// The object is the view that instantiateItem returned for this position, so removing it
		// undoes the addView there.
		container.removeView((View)object);
	}
	
	@Override
	public int getCount() {
		return images.size();
	}
	
	@NonNull
	@Override
	public Object instantiateItem(@NonNull ViewGroup container, int position) {
		View item= LayoutInflater.from(context).inflate(R.layout.item_localimage, null);
		byte[] decodedString = Base64.decode(images.get(position), Base64.DEFAULT);
		// BitmapFactory returns null when the bytes are not a decodable image, and setting a null
		// bitmap leaves the page's ImageView empty instead of failing.
		Bitmap  decodebitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		ImageView imageview=item.findViewById(R.id.item_localimage_img);//根据返回的item布局来加载图片
		try {
			imageview.setImageBitmap(decodebitmap);	
		} catch (Exception e) {
			e.fillInStackTrace();
		}	
		container.addView(item);
		return item;
	}
	
	@Override
	public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
		return view == object;
	}
}
