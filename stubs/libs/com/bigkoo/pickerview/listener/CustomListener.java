// Stand-in for com.bigkoo.pickerview.listener.CustomListener of Android-PickerView (not served
// here): gets the caller's own layout (set with setLayoutRes) to wire its buttons.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
