package cn.ixsarex.utils;

import android.content.Context;
import android.content.res.Resources;

import java.util.regex.Pattern;

public class DisplayUtil {

    /**
     * dp to pixels, rounded to the nearest pixel. A null context uses the system density.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context != null ? context.getResources().getDisplayMetrics().density
                : Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Whether the text is made of the digits 0-9 only. Null is not numeric; "" is.
     */
    public static boolean isNumeric(String str) {
        return str != null && Pattern.matches("[0-9]*", str);
    }
}
