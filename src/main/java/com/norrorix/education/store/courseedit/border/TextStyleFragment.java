/*
 * First tab of the text editor. Each button edits the TextData held by the current
 * TextEditActivity and at once applies the same change to its BorderEditText; refreshViews then
 * redraws every button from that TextData. TextEditActivity.getInstance() is the shared state.
 * initViews and the change methods call it without a null check, so they assume the activity is
 * alive, and all of them except refreshViews assume its TextData exists. The inflated view is
 * cached in rootView and reused when the pager recreates the fragment's view.
 */
package com.norrorix.education.store.courseedit.border;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.Ui.BorderEditText;
import com.norrorix.education.store.courseedit.Ui.CircleImgView;
import com.norrorix.education.store.courseedit.Ui.ColorChooseView;
import com.norrorix.education.store.courseedit.edit.TextEditActivity;
import com.norrorix.education.store.courseedit.model.TextData;

import java.util.ArrayList;

/**
 * 文字编辑的第一页：字体样式（粗体、删除线、斜体、下划线）、对齐、字号、行距、文字颜色和文字背景色。
 * 每次改动都马上用到 TextEditActivity 的编辑框上，并记进它的 TextData。
 */
public class TextStyleFragment extends Fragment implements View.OnClickListener {

    /** 字号未设置时编辑框用的字号，与 TextEditActivity 一致 */
    private static final int DEFAULT_SIZE = 12;
    /**
     * Bounds for changeSize; the new size is clamped into 8..72.
     */
    private static final int MIN_SIZE = 8;
    private static final int MAX_SIZE = 72;
    /** 行距倍数，点一下换下一个 */
    private static final float[] LINE_HEIGHTS = {1.0f, 1.2f, 1.5f, 2.0f};

    /**
     * Inflated once and kept, so the buttons and their listeners survive the fragment's view being
     * recreated.
     */
    View rootView;
    TextView boldText, strikeText, italicText, underlineText;
    TextView leftText, centerText, rightText;
    TextView sizeMinusText, sizeText, sizePlusText, lineText;
    ColorChooseView textColorChooser, textBgChooser;
    CircleImgView textColorImg, textBgImg;

    public TextStyleFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_text_style, container, false);
            initViews();
            initListeners();
            // TextEditActivity may create its TextData only after the pages are set up, so the
            // buttons are filled in once the current layout pass is over.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    refreshViews();
                }
            });
        } else {
            // 复用的视图先从旧的父布局上拿下来
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    void initViews() {
        boldText = (TextView) rootView.findViewById(R.id.text_bold);
        strikeText = (TextView) rootView.findViewById(R.id.text_strike);
        italicText = (TextView) rootView.findViewById(R.id.text_italic);
        underlineText = (TextView) rootView.findViewById(R.id.text_underline);
        leftText = (TextView) rootView.findViewById(R.id.text_align_left);
        centerText = (TextView) rootView.findViewById(R.id.text_align_center);
        rightText = (TextView) rootView.findViewById(R.id.text_align_right);
        sizeMinusText = (TextView) rootView.findViewById(R.id.text_size_minus);
        sizeText = (TextView) rootView.findViewById(R.id.text_size_value);
        sizePlusText = (TextView) rootView.findViewById(R.id.text_size_plus);
        lineText = (TextView) rootView.findViewById(R.id.text_line_height);
        textColorChooser = (ColorChooseView) rootView.findViewById(R.id.colorchoose_view_text);
        textColorImg = (CircleImgView) rootView.findViewById(R.id.img_text_color);
        textBgChooser = (ColorChooseView) rootView.findViewById(R.id.colorchoose_view_textbg);
        textBgImg = (CircleImgView) rootView.findViewById(R.id.img_text_bg);

        // Both color choosers are bound to the same editor view that the style methods restyle.
        BorderEditText editText = TextEditActivity.getInstance().getEditText();
        textColorChooser.setTargets(textColorImg, editText, 1, null);
        textBgChooser.setTargets(textBgImg, editText, 2, null);
    }

    void initListeners() {
        boldText.setOnClickListener(this);
        strikeText.setOnClickListener(this);
        italicText.setOnClickListener(this);
        underlineText.setOnClickListener(this);
        leftText.setOnClickListener(this);
        centerText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        sizeMinusText.setOnClickListener(this);
        sizePlusText.setOnClickListener(this);
        lineText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Style codes 1 to 4 are the same codes stored in TextData's list.
        switch (view.getId()) {
            case R.id.text_bold:
                toggleStyle(1);
                break;
            case R.id.text_strike:
                toggleStyle(2);
                break;
            case R.id.text_italic:
                toggleStyle(3);
                break;
            case R.id.text_underline:
                toggleStyle(4);
                break;
            case R.id.text_align_left:
                setAlign(Gravity.LEFT);
                break;
            case R.id.text_align_center:
                setAlign(Gravity.CENTER);
                break;
            case R.id.text_align_right:
                setAlign(Gravity.RIGHT);
                break;
            case R.id.text_size_minus:
                changeSize(-2);
                break;
            case R.id.text_size_plus:
                changeSize(2);
                break;
            case R.id.text_line_height:
                nextLineHeight();
                break;
        }
        // Runs after every click, so the highlighted buttons and the size and spacing labels
        // always show the updated TextData.
        refreshViews();
    }

    private TextData getTextData() {
        TextEditActivity activity = TextEditActivity.getInstance();
        // Null when no TextEditActivity instance exists; only refreshViews checks for that.
        return activity == null ? null : activity.getTextData();
    }

    /** 有这种样式就去掉，没有就加上 */
    void toggleStyle(int style) {
        ArrayList<Integer> list = getTextData().getList();
        // toggleStyle and setTextType add a code only when it is absent, so for lists built
        // through them one remove is enough.
        if (list.contains(style)) {
            // Integer.valueOf is required: remove(int) would delete by index, so removing style 3
            // from [1, 3] would throw instead of removing the 3.
            list.remove(Integer.valueOf(style));
        } else {
            list.add(style);
        }
        applyStyles();
    }

    /** 按 TextData 的样式列表和背景色重新给编辑框的文字上样式 */
    void applyStyles() {
        TextData data = getTextData();
        BorderEditText editText = TextEditActivity.getInstance().getEditText();
        // Taking the plain text drops every span already present, so styles are rebuilt from the
        // list alone and a removed style disappears.
        String content = editText.getText().toString();
        SpannableString ss = new SpannableString(content);
        ArrayList<Integer> list = data.getList();
        // 粗体用字体，其他用 span，与 TextEditActivity.applyTextData 一致
        editText.setTypeface(list.contains(1) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (list.contains(2)) {
            // Spans cover the whole text; the INCLUSIVE_INCLUSIVE ones also stretch over text
            // typed at either end, while the exclusive italic span does not grow.
            ss.setSpan(new StrikethroughSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        if (list.contains(3)) {
            ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (list.contains(4)) {
            ss.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        // The background applies only when a color is set and there is text; parseColor throws on
        // a string that is not a valid color.
        if (data.getTextBgColor() != null && !data.getTextBgColor().isEmpty() && content.length() > 0) {
            ss.setSpan(new BackgroundColorSpan(Color.parseColor(data.getTextBgColor())), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        }
        editText.setText(ss);
        // setText leaves the cursor at the start, so it is moved to the end of the text.
        editText.setSelection(content.length());
        // 背景色选择器重新从带样式的文字开始，换背景色时不丢样式
        textBgChooser.setTargets(textBgImg, editText, 2, null);
    }

    void setAlign(int gravity) {
        getTextData().setGravity(gravity);
        // The gravity is stored first, so the refreshViews that onClick runs right after
        // highlights the matching button.
        TextEditActivity.getInstance().getEditText().setGravity(gravity);
    }

    void changeSize(int step) {
        TextData data = getTextData();
        // An unset size counts as 12, so the first plus gives 14; at 8 a minus gives 6, which is
        // clamped to 8; at 72 a plus stays 72.
        int size = (data.getTextSize() == 0 ? DEFAULT_SIZE : data.getTextSize()) + step;
        if (size < MIN_SIZE) {
            size = MIN_SIZE;
        }
        if (size > MAX_SIZE) {
            size = MAX_SIZE;
        }
        data.setTextSize(size);
        // TextView.setTextSize(float) reads the value in sp.
        TextEditActivity.getInstance().getEditText().setTextSize(size);
    }

    void nextLineHeight() {
        TextData data = getTextData();
        // Unset spacing counts as 1.0. The loop picks the first table value above the current one,
        // so 1.0 goes to 1.2, 1.5 to 2.0, and an off-table 1.3 to 1.5. At 2.0 nothing is larger,
        // so it wraps to 1.0. The 0.01 margin skips values that differ from the current one only
        // by float rounding.
        float current = data.getLineHeight() == 0 ? 1.0f : data.getLineHeight();
        float next = LINE_HEIGHTS[0];
        for (int i = 0; i < LINE_HEIGHTS.length; i++) {
            if (LINE_HEIGHTS[i] > current + 0.01f) {
                next = LINE_HEIGHTS[i];
                break;
            }
        }
        data.setLineHeight(next);
        // Extra spacing 0 and multiplier next, so the gap scales with the font size.
        TextEditActivity.getInstance().getEditText().setLineSpacing(0, next);
    }

    /** 按 TextData 显示各按钮的选中状态和数值 */
    void refreshViews() {
        TextData data = getTextData();
        // Leaves the buttons as inflated while there is no TextData.
        if (data == null) {
            return;
        }
        ArrayList<Integer> list = data.getList();
        setSelected(boldText, list.contains(1));
        setSelected(strikeText, list.contains(2));
        setSelected(italicText, list.contains(3));
        setSelected(underlineText, list.contains(4));
        // A gravity of 0, or any other value, highlights none of the three alignment buttons.
        int gravity = data.getGravity();
        setSelected(leftText, gravity == Gravity.LEFT);
        setSelected(centerText, gravity == Gravity.CENTER);
        setSelected(rightText, gravity == Gravity.RIGHT);
        // The labels use the same fallbacks as changeSize and nextLineHeight, so unset values show
        // 12 and 1.0.
        sizeText.setText(String.valueOf(data.getTextSize() == 0 ? DEFAULT_SIZE : data.getTextSize()));
        lineText.setText(String.valueOf(data.getLineHeight() == 0 ? 1.0f : data.getLineHeight()));
    }

    /**
     * Selected buttons get white text on the blue drawable, the others gray text on the light
     * drawable; getResources needs the fragment to be attached.
     */
    void setSelected(TextView view, boolean selected) {
        if (selected) {
            view.setTextColor(getResources().getColor(R.color.white));
            view.setBackgroundResource(R.drawable.round_gray_solid_blue);
        } else {
            view.setTextColor(getResources().getColor(R.color.graytext));
            view.setBackgroundResource(R.drawable.round_gray_solid_f8f8f8);
        }
    }
}
