package cn.ixsarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that makes its full content height readable from outside, so a screenshot can be drawn
 * over the whole page rather than just the visible part.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public MyWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Height of the whole page content in pixels. Re-declared public, because View declares it
     * protected.
     */
    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }
}
