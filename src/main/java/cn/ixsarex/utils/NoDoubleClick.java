/*
 * Callback that NoDoubleClickListener invokes for each click it lets through.
 */
package cn.ixsarex.utils;

import android.view.View;

public interface NoDoubleClick {
	  void onMultiClick(View v);
}
