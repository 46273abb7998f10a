package cn.ixsarex.utils;

/**
 * Shows images cut to a circle (avatars), without a border. Universal Image Loader's own circle
 * displayer does the drawing.
 */
public class CircleBitmapDisplayer extends com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer {

    public CircleBitmapDisplayer() {
        super();
    }
}
