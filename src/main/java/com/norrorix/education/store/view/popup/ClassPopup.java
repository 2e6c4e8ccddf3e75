/*
 * Builds a dimmed, focusable list popup of class names from the given ClassInfo list. The names go
 * to StringChooseAdapter with this popup as its CodeListener, and onItemSelected forwards the
 * tapped position with which, then closes.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.choose.StringChooseAdapter;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.listener.ScrollTopListener;

import java.util.ArrayList;

/**
 * 班级筛选: lists the class names; a tap sends twoIntFilter(which, index) and closes. Every close
 * is reported through dismissListener.onScrollTop.
 */
public class ClassPopup extends BasePopupWindow implements CodeListener {

    /**
     * Assigned from initViews while the base constructor runs; it has no initializer, which would
     * run after that call and reset it to null.
     */
    private RecyclerView recyclerView;
    private FilterListener callback;
    private ScrollTopListener dismissListener;
    /**
     * Passed back unchanged as the first twoIntFilter argument, so the caller can tell which
     * filter was used.
     */
    private int which;

    public ClassPopup(Context context, FilterListener callback, ScrollTopListener dismissListener,
                      ArrayList<ClassInfo> classes, int width, int height, int which) {
        super(LayoutInflater.from(context).inflate(R.layout.popupwindow_recycleriew, null), width, height, 0x55000000);
        setAnimationStyle(R.style.Popup_Animation_Down);
        this.callback = callback;
        this.dismissListener = dismissListener;
        this.which = which;
        // Names keep the order of classes, so the index sent back is the position in the caller's
        // list.
        ArrayList<String> names = new ArrayList<String>();
        for (ClassInfo info : classes) {
            names.add(info.mClassName);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        // no row starts marked: the caller does not say which class is chosen
        recyclerView.setAdapter(new StringChooseAdapter(context, this, -1, names));
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
    }

    @Override
    public void initEvents() {
    }

    @Override
    public void onItemSelected(int index) {
        callback.twoIntFilter(which, index);
        dismiss();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        dismissListener.onScrollTop();
    }
}
