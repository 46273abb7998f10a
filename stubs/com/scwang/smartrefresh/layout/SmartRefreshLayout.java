// Stand-in for SmartRefreshLayout 1.1.x com.scwang.smartrefresh.layout.SmartRefreshLayout, which no
// registry serves. Written from this app's callers only. It hosts one content child (ListView,
// RecyclerView, ScrollView...) and a ClassicsFooter (made if the layout has none) which, when
// shown, takes the bottom rows and shortens the content. When the user drags or flings the content
// to its end, the load-more listener is called once and the footer shows until finishLoadMore*;
// after finishLoadMoreWithNoMoreData the footer shows "no more data" on the next pull at the end.
// It has no pull-to-refresh header.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private final int touchSlop;
    private View content;
    private ClassicsFooter footer;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean noMoreData;
    /** The current or last gesture pulled the content up; cleared by the next touch-down. */
    private boolean pulledUp;
    private float downY;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener =
            new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (pulledUp) {
                        reachedEnd();
                    }
                }
            };

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        if (child instanceof ClassicsFooter) {
            footer = (ClassicsFooter) child;
            footer.setVisibility(GONE);
        } else if (content == null) {
            content = child;
        }
    }

    private ClassicsFooter footer() {
        if (footer == null) {
            addView(new ClassicsFooter(getContext()),
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        return footer;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int footerHeight = 0;
        if (footer != null && footer.getVisibility() != GONE) {
            footer.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST));
            footerHeight = footer.getMeasuredHeight();
        }
        if (content != null) {
            content.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - footerHeight), MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = r - l - getPaddingRight();
        int bottom = b - t - getPaddingBottom();
        if (footer != null && footer.getVisibility() != GONE) {
            bottom -= footer.getMeasuredHeight();
            footer.layout(left, bottom, right, bottom + footer.getMeasuredHeight());
        }
        if (content != null) {
            content.layout(left, top, right, bottom);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulledUp = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY - ev.getY() > touchSlop) {
                    pulledUp = true;
                    reachedEnd();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean contentCanScrollDown() {
        if (content instanceof AbsListView) {
            return ((AbsListView) content).canScrollList(1);
        }
        return content.canScrollVertically(1);
    }

    /** After a pull-up, the content at its end starts a load-more or shows "no more data". */
    private void reachedEnd() {
        if (content == null || loadMoreListener == null || loading || contentCanScrollDown()) {
            return;
        }
        pulledUp = false;
        if (noMoreData) {
            footer().showNoMoreData();
            footer().setVisibility(VISIBLE);
            return;
        }
        loading = true;
        footer().showLoading();
        footer().setVisibility(VISIBLE);
        loadMoreListener.onLoadMore(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(scrollListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        super.onDetachedFromWindow();
    }

    /** Nothing to switch: this stand-in has no pull-to-refresh header. */
    @Override
    public SmartRefreshLayout setEnableRefresh(boolean enabled) {
        return this;
    }

    @Override
    public SmartRefreshLayout setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMore() {
        loading = false;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
        return this;
    }

    @Override
    public SmartRefreshLayout finishLoadMoreWithNoMoreData() {
        loading = false;
        noMoreData = true;
        if (footer != null) {
            footer.setVisibility(GONE);
        }
        return this;
    }
}
