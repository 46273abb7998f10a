// Stand-in for Android-PickerView 4.1.9 com.bigkoo.pickerview.listener.OnTimeSelectListener, which
// no registry serves. Written from this app's callers only.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {

    /** The confirmed time; v is the view that was passed to TimePickerView.show(v). */
    void onTimeSelect(Date date, View v);
}
