// Stand-in for ConvenientBanner 2.1.x com.bigkoo.convenientbanner.utils.ScreenUtil, which no
// registry serves. Written from this app's callers only: dip2px.
package com.bigkoo.convenientbanner.utils;

import android.content.Context;

public final class ScreenUtil {

    private ScreenUtil() {
    }

    /** dp to pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * density + 0.5f);
    }
}
