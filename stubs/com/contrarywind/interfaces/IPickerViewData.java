// Stand-in for wheelview 4.1.0 com.contrarywind.interfaces.IPickerViewData (used by Android-PickerView), which no
// registry serves. Written from this app's callers only.
package com.contrarywind.interfaces;

public interface IPickerViewData {

    /** The text a picker shows for this item. */
    String getPickerViewText();
}
