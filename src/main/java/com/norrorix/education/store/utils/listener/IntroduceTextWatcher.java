/*
 * Keeps the text of an introduce list's rows in step with its data. The adapter points this one
 * shared watcher at the focused row and its type hint. Each later edit to that row's text is
 * copied into the matching IntroduceInfo.
 */
package com.norrorix.education.store.utils.listener;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import com.norrorix.education.store.bean.IntroduceInfo;

/**
 * One watcher shared by every text row of an introduce list. The row that gains focus is set
 * through setFocusedItem; typing is stored in that item's mContent, and its type hint row is
 * shown only while the text is empty. Only the text of the row that holds the focus is recorded,
 * so the setText calls of a rebind (into the other rows) don't write into the list; setChanged(false)
 * stops the recording until a row gains focus again.
 */
public class IntroduceTextWatcher implements TextWatcher {
    private ArrayList<IntroduceInfo> introduceList;
    /**
     * -1 until setFocusedItem is called; until then the range check makes afterTextChanged ignore
     * every edit.
     */
    private int position = -1;
    private LinearLayout typeLayout;
    private boolean changed = false;

    public IntroduceTextWatcher(ArrayList<IntroduceInfo> introduceList) {
        this.introduceList = introduceList;
    }

    public void setFocusedItem(int position, LinearLayout typeLayout) {
        this.position = position;
        this.typeLayout = typeLayout;
        this.changed = true;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Also drops edits for a position left over from a list that has since shrunk.
        if (!changed || position < 0 || position >= introduceList.size()) {
            return;
        }
        // The focus is looked up from the hint layout's root view, so with a null layout every
        // edit is dropped.
        View focused = typeLayout == null ? null : typeLayout.getRootView().findFocus();
        // The check is by identity: s is only recorded when it is the very Editable of the view
        // that holds focus.
        if (!(focused instanceof TextView) || ((TextView) focused).getText() != s) {
            return;
        }
        IntroduceInfo item = introduceList.get(position);
        // Image rows carry no text, so their content is never overwritten.
        if (item.mIsImage) {
            return;
        }
        item.mContent = s.toString();
        if (typeLayout != null) {
            typeLayout.setVisibility(item.mContent.length() > 0 ? View.GONE : View.VISIBLE);
        }
    }
}
