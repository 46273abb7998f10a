/*
 * Throttles clicks for a NoDoubleClick callback, forwarding one only after MIN_CLICK_DELAY_TIME ms
 * since the last forwarded click.
 */
package cn.ixsarex.utils;

import android.view.View;

public class NoDoubleClickListener implements View.OnClickListener {
	
	  public static final int MIN_CLICK_DELAY_TIME = 1000;
	  private long lastClickTime = 0;
	  private NoDoubleClick checkDoubleClick;
	  
	  public NoDoubleClickListener(NoDoubleClick call){
		  this.checkDoubleClick = call;
	  }
	  
	  @Override
	  public void onClick(View v) {
	    long currentTime = System.currentTimeMillis();
	    // With lastClickTime starting at 0 the first click passes. After a click forwarded at t,
	    // clicks at t+400 and t+900 are dropped and one at t+1000 goes through, since dropped
	    // clicks leave lastClickTime alone.
	    if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
	      lastClickTime = currentTime;
	      checkDoubleClick.onMultiClick(v);
	    }
	  }
}
