// Stand-in for com.bigkoo.pickerview.builder.OptionsPickerBuilder of Android-PickerView (not
// served here): builds the plain-widget OptionsPickerView.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {

    private final Context context;
    private final OnOptionsSelectListener listener;
    private String titleText;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public OptionsPickerBuilder setTitleText(String titleText) {
        this.titleText = titleText;
        return this;
    }

    /** Look only: the plain NumberPicker keeps its own divider. */
    public OptionsPickerBuilder setDividerColor(int dividerColor) {
        return this;
    }

    /** Look only: the plain NumberPicker keeps its own text colour. */
    public OptionsPickerBuilder setTextColorCenter(int textColorCenter) {
        return this;
    }

    /** Look only: the plain NumberPicker keeps its own text size. */
    public OptionsPickerBuilder setContentTextSize(int textSize) {
        return this;
    }

    public OptionsPickerView build() {
        return new OptionsPickerView(context, listener, titleText);
    }
}
