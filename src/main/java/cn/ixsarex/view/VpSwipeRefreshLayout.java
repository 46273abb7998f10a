/*
 * A SwipeRefreshLayout that lets sideways drags pass to child views such as a ViewPager. It keeps
 * normal pull-to-refresh for other gestures. Once a gesture is judged horizontal, interception
 * stays off until the finger lifts or the gesture is cancelled.
 */
package cn.ixsarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/*横向滑动时不拦截事件，其余情况保持原有的下拉刷新*/
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {

    private final int mTouchSlop; //最小识别滑动距离
    private float startX;
    private float startY;
    private boolean mIsVpDragger;

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The system's scaled touch slop, in pixels for this device, is the minimum movement that
        // counts as a drag.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    private float x, y;
    private float deltaX, deltaY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()){
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                startX = ev.getX();
                // Each new touch resets the horizontal decision and records where the finger
                // started.
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is judged horizontal, every later move is left to the child
                // without being measured again.
                if (mIsVpDragger) {
                    return false;
                }
                float endY = ev.getY();
                float endX = ev.getX();
                deltaX = Math.abs(endX - startX);//获取X轴滑动的距离
                deltaY = Math.abs(endY - startY);//获取Y轴滑动的距离
                //deltaX大于最小滑动距离且大于deltaY的时候认为用户是手指左右滑动viewpager就不拦截事件
                if (deltaX > mTouchSlop && deltaX > deltaY) {
                    mIsVpDragger = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Lifting or cancelling the gesture clears the horizontal decision so the next
                // gesture starts fresh.
                mIsVpDragger = false;
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsVpDragger = false;
                break;
        }
        //mIsVpDragger为false时我们也去检测SwipeRefreshLayout本身是否有拦截事件
        return super.onInterceptTouchEvent(ev);
    }
}
