// Stand-in for Android-PickerView 4.1.9 com.bigkoo.pickerview.listener.OnTimeSelectChangeListener,
// which no registry serves. Written from this app's callers only.
package com.bigkoo.pickerview.listener;

import java.util.Date;

public interface OnTimeSelectChangeListener {

    /** Called each time a wheel moves. */
    void onTimeSelectChanged(Date date);
}
