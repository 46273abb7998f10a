/*
 * Thin wrappers over Universal Image Loader's shared ImageLoader. Each method builds
 * DisplayImageOptions with memory and disk caching, RGB_565 decoding (two bytes per pixel instead
 * of four) and EXIF orientation, then starts an asynchronous load into the given ImageView. The
 * methods differ only in their placeholder images and whether the bitmap is drawn circular, with
 * rounded corners or plain. ImageLoader must be initialized before any of them is called.
 * getCharacterPosition is a separate string helper for URLs.
 */
package cn.ixsarex.utils;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.taldavo.tsa.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoadImage {

    public static void diaplayimagRoundImage(String url, ImageView diaplayimage) {
        // The default icon covers loading, an empty URL and failure, and CircleBitmapDisplayer
        // draws the result.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.mipmap.image_icon_default)
                .showImageForEmptyUri(R.mipmap.image_icon_default).showImageOnFail(R.mipmap.image_icon_default)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer()).build();
        ImageLoader.getInstance().displayImage(url, diaplayimage, options);
    }

    /**
     * 头像加载 displayimg.
     *
     * @param url           the url
     * @param diaplayimage the diaplayimage
     */
    public static void diaplayimagRoundImage(String url, ImageView diaplayimage, int imgId) {

        // Same as the two-argument overload, except the caller's resource is the placeholder and
        // corners are rounded with a 10px radius instead of using CircleBitmapDisplayer.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(imgId)
                .showImageForEmptyUri(imgId).showImageOnFail(imgId)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();


        ImageLoader.getInstance().displayImage(url, diaplayimage, options);
    }

    /** 头像用户端加载 */
    public static void diaplayimagRoundImageWithoutDefault(String url, ImageView diaplayimage) {

        // No placeholders are set: while loading, the view keeps whatever it showed before, and on
        // failure or an empty URL nothing replaces it.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .displayer(new CircleBitmapDisplayer())
                .build();


        ImageLoader.getInstance().displayImage(url, diaplayimage, options);
    }

    /**
     * 图片加载 displayimg.
     *
     * @param url           the url
     * @param diaplayimage the diaplayimage
     */
    public static void diaplayimage(String url, ImageView diaplayimage) {

        // The banner placeholder appears only for an empty URL or a failed load, not while
        // loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageForEmptyUri(R.mipmap.bannerplaceholder).showImageOnFail(R.mipmap.bannerplaceholder)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();

        ImageLoader.getInstance().displayImage(url, diaplayimage, options);
    }

    /**
     * 图片加载 displayimg.
     *
     * @param url           the url
     * @param diaplayimage the diaplayimage
     */
    public static void diaplayimageWithoutDefaultImg(String url, ImageView diaplayimage) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();

        ImageLoader.getInstance().displayImage(url, diaplayimage, options);
    }

    /**
     * mImageLoader.displayImage 图片加载
     */
    public static void displayImage(String url, ImageView imageView) {
        // Same placeholders as the first overload, but drawn with the library's default displayer,
        // so the image is not reshaped.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.mipmap.image_icon_default)
                .showImageForEmptyUri(R.mipmap.image_icon_default)
                .showImageOnFail(R.mipmap.image_icon_default)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * mImageLoader.displayImage 图片加载,并且带默认加载图
     */
    public static void displayImage(String url, ImageView imageView, int imgId) {
        // Options identical to displayimagesForNews.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(imgId)
                .showImageForEmptyUri(imgId)
                .showImageOnFail(imgId)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * mImageLoader.displayImage 图片加载
     */
    public static void displayimagesForNews(String url, ImageView imageView, int defaultPicResId) {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(defaultPicResId)
                .showImageForEmptyUri(defaultPicResId)
                .showImageOnFail(defaultPicResId)
                .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }


    public static int getCharacterPosition(String i) {
        //这里是获取"/"符号的位置
        Matcher slashMatcher = Pattern.compile("/").matcher(i);
        int mIdx = 0;
        while (slashMatcher.find()) {
            mIdx++;
            //当"/"符号第三次出现的位置
            if (mIdx == 3) {
                break;
            }
        }
        // start() still refers to the third match because the loop breaks right after finding it.
        return mIdx == 3 ? slashMatcher.start() : -1;
    }

}
