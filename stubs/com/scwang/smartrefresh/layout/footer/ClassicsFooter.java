// Stand-in for SmartRefreshLayout 1.1.x com.scwang.smartrefresh.layout.footer.ClassicsFooter, which
// no registry serves. Written from this app's callers only: the footer row SmartRefreshLayout
// shows at the bottom while loading more, or once there is no more data. It reads no XML attributes.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ClassicsFooter extends LinearLayout {

    private final ProgressBar progress;
    private final TextView title;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        int size = dp(20);
        setMinimumHeight(dp(60));
        progress = new ProgressBar(context);
        LayoutParams progressParams = new LayoutParams(size, size);
        progressParams.rightMargin = dp(10);
        addView(progress, progressParams);
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        title.setTextColor(Color.parseColor("#666666"));
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        showLoading();
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Shown while a load-more is running. */
    public void showLoading() {
        progress.setVisibility(VISIBLE);
        title.setText("正在加载...");
    }

    /** Shown once the list has no more data. */
    public void showNoMoreData() {
        progress.setVisibility(GONE);
        title.setText("没有更多数据了");
    }
}
