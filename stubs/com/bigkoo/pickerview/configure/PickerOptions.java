// Stand-in for Android-PickerView 4.1.9 com.bigkoo.pickerview.configure.PickerOptions, which no
// registry serves: the settings TimePickerBuilder and OptionsPickerBuilder collect for their views. Written from this
// app's callers only.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.view.View;

import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {

    public Context context;
    public OnTimeSelectListener timeSelectListener;
    public OnTimeSelectChangeListener timeSelectChangeListener;
    public View.OnClickListener cancelListener;
    /** Which of year, month, day, hour, minute, second are shown. */
    public boolean[] type = {true, true, true, false, false, false};
    /** Initially selected time; null means now. */
    public Calendar date;
    /** Selectable range; null ends mean 1900-01-01 00:00:00 and 2100-12-31 23:59:59. */
    public Calendar startDate;
    public Calendar endDate;
    /** Shown in a Dialog, else as a panel over the activity's content. */
    public boolean isDialog;

    public OnOptionsSelectListener optionsSelectListener;
    public OnOptionsSelectChangeListener optionsSelectChangeListener;
    public String titleText;
    /** Choosing in an options level resets the levels below it to their first item. */
    public boolean restoreItem;
}
