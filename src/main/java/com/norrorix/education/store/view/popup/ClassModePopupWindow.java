/*
 * Shows a dropdown list of class modes in a RecyclerView and reports the outcome through
 * ClassModeListener. The adapter gets this popup as its CodeListener, so a chosen row arrives in
 * onCode, which reports it and then closes the popup. The overridden dismiss reports a close on
 * every exit, so a selection produces two callbacks in a row.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.classes.ClassModeAdapter;
import com.norrorix.education.store.bean.ClassModeInfo;
import com.norrorix.education.store.utils.filter.ClassModeListener;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.manager.FullyLinearLayoutManager;

import java.util.ArrayList;

/**
 * 班级模式选择菜单
 */
public class ClassModePopupWindow extends BasePopupWindow implements CodeListener {

    private RecyclerView recyclerView;
    private ClassModeListener listener;
    private ArrayList<ClassModeInfo> classModes = new ArrayList<ClassModeInfo>();
    private Context context;
    /**
     * firstValue only goes back out in each onClassModeChanged call; secondValue only goes to the
     * adapter.
     */
    private int firstValue, secondValue;

    public ClassModePopupWindow(Context context, ClassModeListener listener, ArrayList<ClassModeInfo> classModes,
                                int width, int height, int firstValue, int secondValue) {
        super(LayoutInflater.from(context).inflate(R.layout.popupwindow_recycleriew, null), width, height, true);
        setAnimationStyle(R.style.Popup_Animation_Down);
        setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.bg_test));
        setFocusable(true);
        setOutsideTouchable(true);
        this.context = context;
        this.listener = listener;
        this.classModes = classModes;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        bindAdapter();
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(context, FullyLinearLayoutManager.VERTICAL, false));
    }

    @Override
    public void initEvents() {
    }

    private void bindAdapter() {
        // Passing this as the CodeListener routes a row choice back into onCode; recyclerView must
        // already have been set by initViews.
        ClassModeAdapter adapter = new ClassModeAdapter(context, this, classModes, secondValue);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 关闭时回调
     */
    @Override
    public void dismiss() {
        // Every close reports firstValue with 1 and 0, whether it came from a selection or from a
        // touch outside.
        super.dismiss();
        listener.onClassModeChanged(firstValue, 1, 0);
    }

    /**
     * 选中某一项后回调并关闭
     */
    @Override
    public void onCode(int arg0) {
        // Choosing code 3 gives two callbacks: (firstValue, 0, 3) here, then (firstValue, 1, 0)
        // from dismiss.
        listener.onClassModeChanged(firstValue, 0, arg0);
        dismiss();
    }

}
