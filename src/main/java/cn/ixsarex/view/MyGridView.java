package cn.ixsarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that, after setHaveScrollbar(false), measures itself tall enough for all its rows, so
 * it can sit inside a ScrollView without scrolling on its own.
 */
public class MyGridView extends GridView {
    private boolean haveScrollbar = true;

    public MyGridView(Context context) {
        super(context);
    }

    public MyGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @param haveScrollbar false lays out every row at full height; true is the normal GridView.
     */
    public void setHaveScrollbar(boolean haveScrollbar) {
        if (this.haveScrollbar != haveScrollbar) {
            this.haveScrollbar = haveScrollbar;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (haveScrollbar) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // The largest size a MeasureSpec can carry, so GridView sums the height of all rows.
            int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);
        }
    }
}
