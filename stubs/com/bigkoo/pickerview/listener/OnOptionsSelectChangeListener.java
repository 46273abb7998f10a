// Stand-in for Android-PickerView 4.1.9 com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener, which no
// registry serves. Written from this app's callers only.
package com.bigkoo.pickerview.listener;

public interface OnOptionsSelectChangeListener {

    /** Called each time the choice of a level changes, with the indexes of the three levels. */
    void onOptionsSelectChanged(int options1, int options2, int options3);
}
