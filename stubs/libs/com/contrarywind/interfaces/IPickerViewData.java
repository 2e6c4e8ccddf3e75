// Stand-in for com.contrarywind.interfaces.IPickerViewData of Android-PickerView (not served
// here): an item that gives the text its picker wheel shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
