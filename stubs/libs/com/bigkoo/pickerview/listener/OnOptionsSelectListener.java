// Stand-in for com.bigkoo.pickerview.listener.OnOptionsSelectListener of Android-PickerView
// (not served here): the positions chosen in the option wheels.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
