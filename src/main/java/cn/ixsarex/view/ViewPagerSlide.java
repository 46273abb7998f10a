/*
 * Wraps ViewPager so that user swiping is off by default and turns on only after setSlide(true).
 * When off, the pager neither intercepts nor consumes touches, so child views receive them.
 */
package cn.ixsarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class ViewPagerSlide extends ViewPager {
    private boolean isSlide = false;
    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    //只有isSlide为true时才拦截触摸事件
    @Override
    public boolean onInterceptTouchEvent(MotionEvent paramMotionEvent) {
        return isSlide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        // Returns false while disabled so the event is not consumed and the pager does not scroll.
        return isSlide && super.onTouchEvent(paramMotionEvent);
    }

    public void setSlide(boolean isSlide) {
        this.isSlide = isSlide;
    }
}
