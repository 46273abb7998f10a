// Stand-in for Android-PickerView 4.1.9 com.bigkoo.pickerview.listener.OnOptionsSelectListener, which no registry
// serves. Written from this app's callers only.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {

    /** The confirmed indexes of the three levels; v is the view passed to OptionsPickerView.show(v), or null. */
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
