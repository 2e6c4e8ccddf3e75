/*
 * Shows a list of schools in a popup window: the inflated layout holds a RecyclerView that gets a
 * vertical FullyLinearLayoutManager and a SchoolAdapter built from the passed list, the
 * school-selection callback and this popup. Every call to dismiss on this popup also notifies the
 * dismiss callback.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.list.SchoolAdapter;
import com.norrorix.education.store.bean.SchoolInfo;
import com.norrorix.education.store.utils.filter.AccountSaveListener;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.manager.FullyLinearLayoutManager;

import java.util.ArrayList;

public class SchoolListPopup extends BasePopupWindow{

    private RecyclerView recyclerView;

    private Context context;

    private ArrayList<SchoolInfo> schools = new ArrayList<>();

    private CodeListener schoolCallback;

    private AccountSaveListener dismissCallback;

    public SchoolListPopup(Context context, CodeListener schoolCallback, AccountSaveListener dismissCallback, ArrayList<SchoolInfo> schools, int width, int height) {

        super(LayoutInflater.from(context).inflate(R.layout.popupwindow_recycleriew, null), width, height, 0x55000000);
        setAnimationStyle(R.style.Popup_Animation_Down);

        this.context = context;

        this.schoolCallback = schoolCallback;

        this.dismissCallback = dismissCallback;

        // Stores the caller's list reference in place of the empty default list, and the adapter
        // receives that same reference.
        this.schools = schools;

        // Must run after the fields above are set, because the adapter reads context and both the
        // list and the selection listener. It also needs recyclerView, which is assigned only in
        // initViews.
        setupAdapter();

    }

    @Override
    public void initViews() {

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);

        recyclerView.setLayoutManager(new FullyLinearLayoutManager(context, FullyLinearLayoutManager.VERTICAL, false));

    }

    @Override
    public void initEvents() {
        
    }

    private void setupAdapter(){

        SchoolAdapter schoolAdapter = new SchoolAdapter(context, schoolCallback, SchoolListPopup.this, schools);

        recyclerView.setAdapter(schoolAdapter);

    }

    @Override
    public void dismiss() {
        // The base dismiss runs first and the listener second, so the listener is told only after
        // the window has been asked to close.
        super.dismiss();
        dismissCallback.onPopupDismiss();
    }

}
