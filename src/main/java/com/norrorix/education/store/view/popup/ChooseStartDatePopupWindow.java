/*
 * Shows a full-screen dimmed popup that lists the given date strings in a three-column grid. It
 * reuses the coupon popup layout with a different title. The grid adapter gets this popup as its
 * OneIntFilter, together with the current position. When the adapter reports a choice,
 * oneIntFilter passes mType and that position to the FilterListener and closes the popup. The
 * constructor's order matters: inflate, find views, set listeners, then build the list.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.adapter.popupwindow.ChooseStartDateAdapter;
import com.norrorix.education.store.utils.Util;
import com.norrorix.education.store.utils.filter.OneIntFilter;
import com.norrorix.education.store.utils.filter.FilterListener;
import com.norrorix.education.store.utils.recyclerview.WrapperAdapter;
import com.norrorix.education.store.utils.recyclerview.itemdecoration.GridSpacesItemDecorationNoColor;

import java.util.ArrayList;

/**
 * 选择课程时间的类
 */

public class ChooseStartDatePopupWindow extends PopupWindow implements View.OnClickListener, OneIntFilter {

    private Context mContext;
    private TextView mType_Text;
    private RecyclerView mRecycler_View;
    private Button mCancel_Btn;
    private int mCurrentPosition;
    private GridLayoutManager mManager;
    private View mView;
    private WrapperAdapter mAdapter;
    /**
     * An opaque tag passed back unchanged with each choice, so one listener can tell its popups
     * apart.
     */
    private int mType;
    private FilterListener mFilter;
    /**
     * 10 dp converted to pixels, used for both the horizontal and vertical grid spacing.
     */
    private int mLineHeigh;
    private ArrayList<String> mDates = new ArrayList<>();

    public ChooseStartDatePopupWindow(Context context, FilterListener filter, int type, int currentPosition, ArrayList<String> dates) {
        super(context);
        mContext = context;
        mFilter = filter;
        mType = type;
        mLineHeigh = Util.dip2px(mContext, 10);
        mCurrentPosition = currentPosition;
        mDates = dates;
        // mView must be inflated before initUI looks up views, and initUI must run before showUI
        // uses mRecycler_View.
        setContentsView();
        initUI();
        addEventListener();
        showUI();
    }

    public void setContentsView() {
        // The shared layout provides the recycler view, the cancel button and the title text.
        mView = View.inflate(mContext, R.layout.popupwindow_choose_coupon, null);
        setContentView(mView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    private void initUI() {
        mRecycler_View = (RecyclerView) mView.findViewById(R.id.recycler_view);
        mCancel_Btn = (Button) mView.findViewById(R.id.cancel_btn);
        mType_Text = (TextView) mView.findViewById(R.id.type_text);
        mType_Text.setText(R.string.jm_please_choose_class_dete_str);
    }

    private void addEventListener() {
        mCancel_Btn.setOnClickListener(this);
    }

    private void showUI() {
        // Passing this as the callback is how item selections reach oneIntFilter below.
        mAdapter = new WrapperAdapter(new ChooseStartDateAdapter(mContext, this, mCurrentPosition, mDates));
        mManager = new GridLayoutManager(mContext, 3, LinearLayoutManager.VERTICAL, false);
        mRecycler_View.setAdapter(mAdapter);
        // Each call adds another decoration. It is safe here only because showUI runs once, from
        // the constructor.
        mRecycler_View.addItemDecoration(new GridSpacesItemDecorationNoColor(mLineHeigh, mLineHeigh));
        mRecycler_View.setLayoutManager(mManager);
    }

    @Override
    public void onClick(View v) {
        // A second tap that comes too soon is ignored, and the popup stays open.
        if (Util.isFastDoubleClick()) {
            return;
        }
        // Every branch dismisses. In this class only the cancel button is given this listener.
        switch (v.getId()) {
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.btn_sure:
                dismiss();
                break;
            default:
                dismiss();
                break;
        }
    }

    @Override
    public void oneIntFilter(int position) {
        // The position is the one the adapter reports, sent together with mType. The popup closes
        // after the listener returns.
        mFilter.twoIntFilter(mType, position);
        dismiss();
    }
}
