/*
 * Lets the user pick one student from a list for a given homework entry and reports the choice
 * back. The list adapter calls onItemSelected when a row is chosen, and that call only records the
 * index. Nothing reaches the caller until the confirm text is tapped; then twoIntFilter receives
 * the entry position and the chosen index. Closing with the close image drops the choice. The
 * dialog height is worked out from the list length before the views are bound.
 */
package com.norrorix.education.store.dialog.homework;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.homework.choose.ChooseStudentAdapter;
import com.norrorix.education.store.bean.WorkContentInfo;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.CodeListener;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.manager.FullyLinearLayoutManager;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;

import java.util.ArrayList;

public class HomeworkChangeStudentDialog implements View.OnClickListener, CodeListener {
    private Context context;
    private AlertDialog dialog;
    private TextView sureText;
    private ImageView closeImg;
    private RecyclerView recyclerView;

    private ArrayList<WorkContentInfo> array = new ArrayList<>();
    private FilterListener callback;
    /**
     * Index of the entry being changed; it is passed back unchanged so the caller knows which
     * entry the choice belongs to.
     */
    private int position;
    /**
     * Starts as the caller's current choice and is handed to the adapter so that row starts
     * selected; each selection replaces it.
     */
    private int selectedPosition;

    public HomeworkChangeStudentDialog(Context context, FilterListener callback,
                                       ArrayList<WorkContentInfo> array, int position, int selectedPosition) {
        this.context = context;
        this.callback = callback;
        this.array = array;
        this.position = position;
        this.selectedPosition = selectedPosition;
        dialog = new AlertDialog.Builder(context).create();
        dialog.show();
        initView();
    }

    private void initView() {
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_homework_change_student);
        LayoutParams params = window.getAttributes();
        // list height grows with the rows, up to four visible, plus the fixed header and footer
        params.height = StoreUtils.dpToPx(context, (array.size()>4?196:array.size() * 49) + 136);
        params.width = StoreUtils.dpToPx(context, 300.0F);
        window.setAttributes(params);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        sureText = (TextView) window.findViewById(R.id.sure_text);
        closeImg = (ImageView) window.findViewById(R.id.close_img);
        recyclerView = (RecyclerView) window.findViewById(R.id.recycler_view);
        sureText.setOnClickListener(this);
        closeImg.setOnClickListener(this);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        initAdapter();
    }

    private void initAdapter() {
        // The adapter gets this dialog as its CodeListener, which is how row taps arrive in
        // onItemSelected.
        recyclerView.setAdapter(new WrapperAdapter(new ChooseStudentAdapter(context, this, selectedPosition, array)));
    }

    @Override
    public void onItemSelected(int position) {
        selectedPosition = position;
    }

    @Override
    public void onClick(View v) {
        // Taps that StoreUtils.isFastDoubleClick flags fall through with no effect.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.sure_text:
                    // The callback gets the original entry position first and the chosen index
                    // second; only then does the dialog close.
                    callback.twoIntFilter(this.position, selectedPosition);
                    dismissDialog();
                    break;
                case R.id.close_img:
                    dismissDialog();
                    break;
            }
        }
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }
}
